/*
 * Drives the app's Hub book store end to end under Robolectric, from the tab controller's start to
 * catalogue browsing, the basket, checkout, login and the library. setUp starts a HubServer and a
 * CloudServer from the stubs package, points Settings at both, and clears static state so each
 * test begins logged out at the store's top list. startApp records in pending every activity the
 * app asks to start. next and take remove one intent of a given class from that list and build the
 * activity. finishTo then hands the finished activity's result to its caller, reusing the intent
 * that take last stored in started, so each take must come right before its own finishTo.
 */
package com.tallelor.android;

import static com.tallelor.android.Screens.buy;
import static com.tallelor.android.Screens.click;
import static com.tallelor.android.Screens.download;
import static com.tallelor.android.Screens.enter;
import static com.tallelor.android.Screens.hasStarted;
import static com.tallelor.android.Screens.idle;
import static com.tallelor.android.Screens.message;
import static com.tallelor.android.Screens.press;
import static com.tallelor.android.Screens.progressShowing;
import static com.tallelor.android.Screens.row;
import static com.tallelor.android.Screens.rows;
import static com.tallelor.android.Screens.startApp;
import static com.tallelor.android.Screens.text;
import static com.tallelor.android.Screens.type;
import static com.tallelor.android.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.activities.BooksCatalogActivity;
import com.tallelor.android.activities.CheckoutActivity;
import com.tallelor.android.activities.DepartmentsActivity;
import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.activities.LoginActivity;
import com.tallelor.android.activities.SearchFieldsActivity;
import com.tallelor.android.activities.StoreBasketActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.activities.TagsActivity;
import com.tallelor.android.activities.WebStoreActivity;
import com.tallelor.android.hub.Hub;
import com.tallelor.rrsheth.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.CloudServer;
import stubs.HubServer;

/** The Hub book store against the replacement Hub server, each job from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {

	/**
	 * The stub shop server whose URL the app and the cloud server are both given; tests also read
	 * and change its order state.
	 */
	private HubServer hub;
	private CloudServer cloud;
	/**
	 * The tab controller of the latest start, replaced each time openStore or startApp runs.
	 */
	private TabControllerActivity tabs;
	/** The activities the app started and the test has not run yet. */
	private final List<Intent> pending = new ArrayList<Intent>();
	/** The intent of the activity last taken from them. */
	private Intent started;
	/**
	 * Controller of the last login screen built, kept so tearDown can close it if a test leaves it
	 * open.
	 */
	private ActivityController<LoginActivity> login;

	@Before
	public void setUp() throws Exception {
		hub = HubServer.start();
		// The cloud server is told the hub's shop URL, so the hub has to be started first.
		cloud = CloudServer.start(hub.shopUrl());
		Settings.base = hub.shopUrl();
		Settings.cloudUrl = cloud.baseUrl();
		// Empty credentials mean no stored login, so checkout and the library ask to log in; tests
		// that need a stored user set these before starting the app.
		Settings.user = Settings.password = "";
		Settings.webStoreUrl = "";
		Settings.viewModeSelected = null;
		WebStoreActivity.changedUser = false;
		// Purchases cached by Hub and the catalogue's position are held in statics, so both are
		// cleared here to keep an earlier test's basket or category from showing up.
		Hub.cleanCachedClientPurchases();
		if (BooksCatalogActivity.getInstance() != null)
			BooksCatalogActivity.getInstance().reset();
	}

	@After
	public void tearDown() {
		// a login screen left open would take the next start's login result
		if (login != null)
			login.pause().stop().destroy();
		// Stopped in the reverse order of starting, cloud first, since the cloud server was
		// created with the hub's URL.
		cloud.stop();
		hub.stop();
	}

	@Test
	public void browsesCategoriesSubCategoriesBooksAndABooksDetail() throws Exception {
		BooksCatalogActivity store = openStore();
		// The three top categories, in the order the hub server lists them.
		assertEquals(List.of("Fiction", "Science", "Almanacs"), rows(store));
		click(store, "Fiction");
		waitFor(() -> rows(store).equals(List.of("Classics", "Poems")));
		click(store, "Classics");
		// The Greek title checks that non-ASCII names come through the server and the list
		// unchanged.
		waitFor(() -> rows(store).equals(List.of("Moby Dick", "Pride and Prejudice", "Βίος και πολιτεία του Αλέξη Ζορμπά")));
		click(store, "Moby Dick");

		// After a book is clicked the list holds a single detail row, so position 0 is that book's
		// detail.
		View detail = row(store, 0);
		assertEquals("Herman Melville", text(detail, R.id.author));
		assertEquals("EPUB(Watermarking)", text(detail, R.id.protection));
		// The price button's label joins the action and the price with its currency.
		assertEquals("Add to basket / 3.99 EUR", text(detail, R.id.price));
		ImageView cover = detail.findViewById(R.id.icon);
		// The cover is set later than the row's text, so this polls until the image view holds a
		// bitmap 60 pixels high rather than asserting at once.
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 60);
		// Back from the detail returns one level, to the Classics list, which holds the three
		// books seen above.
		store.onBackPressed();
		assertEquals(3, rows(store).size());
	}

	@Test
	public void picksADepartmentAndLeavesTheOldDepartmentsLists() throws Exception {
		BooksCatalogActivity store = openStore();
		// Author is chosen first so that the later check can show the department change replaced
		// it.
		store.findViewById(R.id.field_btn).performClick();
		SearchFieldsActivity fields = next(SearchFieldsActivity.class);
		click(fields, "Author");
		finishTo(store, fields);
		click(store, "Fiction");
		waitFor(() -> rows(store).contains("Classics"));

		store.findViewById(R.id.departmentbtn).performClick();
		DepartmentsActivity departments = next(DepartmentsActivity.class);
		assertEquals(List.of("E-books", "Textbooks"), rows(departments));
		// The first department is the current one, so its row starts checked.
		assertTrue(((CheckedTextView) row(departments, 0)).isChecked());
		click(departments, "Textbooks");
		finishTo(store, departments);
		// Textbooks has its own top list, here a single Mathematics category.
		waitFor(() -> rows(store).equals(List.of("Mathematics")));
		// The back button is hidden because the new department opens at its top level, leaving the
		// Fiction sublist behind.
		assertEquals(View.GONE, store.findViewById(R.id.back).getVisibility());
		// the new department searches by its own first field
		assertEquals("Title", text(store, R.id.field_btn));
	}

	@Test
	public void picksASearchFieldAndSearchesByIt() throws Exception {
		BooksCatalogActivity store = openStore();
		Button field = store.findViewById(R.id.field_btn);
		assertEquals("Title", field.getText().toString());
		field.performClick();
		SearchFieldsActivity fields = next(SearchFieldsActivity.class);
		assertEquals(List.of("Title", "Author", "ISBN"), rows(fields));
		click(fields, "Author");
		finishTo(store, fields);
		assertEquals("Author", field.getText().toString());

		// A lowercase part of the author's name, Herman Melville, is enough to find the book once
		// Author is the search field.
		search(store, "melville");
		waitFor(() -> rows(store).equals(List.of("Moby Dick")));
	}

	@Test
	public void filtersACategoryByTagsCheckingAndUncheckingOne() throws Exception {
		BooksCatalogActivity store = openStore();
		click(store, "Fiction");
		waitFor(() -> rows(store).contains("Classics"));
		click(store, "Classics");
		waitFor(() -> rows(store).size() == 3);

		// Checking Greek narrows the three Classics to the single Greek title; the second toggle
		// unchecks it and the three come back.
		toggleTag(store, "Language", "Greek");
		waitFor(() -> rows(store).equals(List.of("Βίος και πολιτεία του Αλέξη Ζορμπά")));
		toggleTag(store, "Language", "Greek");
		waitFor(() -> rows(store).size() == 3);
		// Checks that the tag selection held by Hub is also empty, not only that the list looks as
		// before.
		assertTrue(Hub.getTags().getSelected().isEmpty());
	}

	@Test
	public void searchesByKeywordAndHintsAtAnEmptyTerm() throws Exception {
		BooksCatalogActivity store = openStore();
		// An unaccented, lowercase term finds the accented Greek title.
		search(store, "ζορμπα");
		waitFor(() -> rows(store).equals(List.of("Βίος και πολιτεία του Αλέξη Ζορμπά")));

		// An empty term sends no query; the app shows a hint message instead.
		search(store, "");
		assertTrue(message(store.getString(R.string.empty_hub_search_hint)));
		search(store, "no such book");
		// When a search finds nothing, the list's empty view carries the no-results hint.
		TextView empty = store.findViewById(android.R.id.empty);
		waitFor(() -> empty.getText().toString().equals(store.getString(R.string.empty_hub_search_hint_no_results)));
	}

	@Test
	public void loadsMoreBooksAfterTheFirstHundred() throws Exception {
		BooksCatalogActivity store = openStore();
		click(store, "Almanacs");
		// The first page holds 100 books, and a load-more row sits at index 100, making 101 rows.
		waitFor(() -> rows(store).size() == 101);
		assertEquals(store.getString(R.string.load_more), rows(store).get(100));
		click(store, store.getString(R.string.load_more));
		// The Almanacs category holds 130 books: after the second page there are 130 rows, the
		// load-more row is gone, and the last row is book 130.
		waitFor(() -> rows(store).size() == 130);
		assertEquals("Almanac No. 130", rows(store).get(129));
		// 130 distinct titles show that the second page was appended after the first instead of
		// repeating it.
		assertEquals(130, new HashSet<String>(rows(store)).size());
	}

	@Test
	public void addsABookToTheBasketAndCountsIt() throws Exception {
		BooksCatalogActivity store = openStore();
		openBook(store, "Pride and Prejudice");
		Button price = row(store, 0).findViewById(R.id.price);
		// This book's price label carries a second amount in parentheses after the first.
		assertEquals("Add to basket / 1.99(2.99) EUR", price.getText().toString());
		price.performClick();
		assertTrue(message(store.getString(R.string.added_to_basket)));
		// Once added, the book's button is disabled and the basket button shows a count of 1.
		assertFalse(price.isEnabled());
		assertEquals("1", ((Button) store.findViewById(R.id.basketbtn)).getText().toString());
	}

	@Test
	public void checksOutAfterLoginAndGetsTheBooksOnlyOncePaid() throws Exception {
		BooksCatalogActivity store = openStore();
		openBook(store, "Moby Dick");
		// Puts Moby Dick into the basket from its detail row.
		row(store, 0).findViewById(R.id.price).performClick();
		tabs.selectBasketTab();
		StoreBasketActivity basket = StoreBasketActivity.getInstance();
		assertEquals(List.of("Moby Dick"), rows(basket));
		// The total is looked up through the window's decor view and must match the single book's
		// price.
		assertEquals("Total: 3.99 EUR", text(basket.getWindow().getDecorView(), R.id.total));

		basket.findViewById(R.id.checkout).performClick();
		// With no stored login, checkout only shows this message and starts the login screen,
		// which logIn then takes from pending.
		assertTrue(message(basket.getString(R.string.need_login)));
		logIn("reader", "secret");

		basket.findViewById(R.id.checkout).performClick();
		// Checkout starts the payment screen only after talking to the shop, so the test waits for
		// its intent to appear in pending.
		waitFor(() -> hasStarted(pending, CheckoutActivity.class));
		CheckoutActivity payment = next(CheckoutActivity.class);
		WebView page = payment.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The order number is cut out of the payment page's address; a URL ending in
		// /orders/42/payment gives 42.
		long order = Long.parseLong(url.replaceAll(".*/orders/(\\d+)/payment", "$1"));
		String result = "dgb4a:hub:COMPLETED;id=" + order;
		// Hands the app's own completion link to the page's WebViewClient, the way the payment
		// page would navigate to it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result);
		finishTo(basket, payment);
		assertTrue(message(basket.getString(R.string.checkout_success)));
		// A successful checkout empties the basket.
		assertEquals(0, basket.getListView().getAdapter().getCount());
		// Waits until the hub server has recorded this same link for the order, showing that the
		// app passed it on.
		waitFor(() -> result.equals(hub.claimedStatus(order)));

		tabs.selectLibraryTab();
		LibraryActivity library = LibraryActivity.getInstance();
		library.findViewById(R.id.refreshbtn).performClick();
		waitFor(() -> !progressShowing());
		// Before the order is marked paid the library stays empty, so unpaid books are not handed
		// out.
		assertEquals(List.of(), rows(library));
		// Once the hub marks the order paid, a second refresh lists the book.
		hub.markPaid(order);
		library.findViewById(R.id.refreshbtn).performClick();
		waitFor(() -> library.getListView().getAdapter() != null && rows(library).equals(List.of("Moby Dick")));
	}

	@Test
	public void logsInWithTheRightPasswordAndLogsOutForgettingTheSession() throws Exception {
		openStore();
		tabs.selectLibraryTab();
		LibraryActivity library = LibraryActivity.getInstance();
		library.findViewById(R.id.mybooks).performClick();
		// The My Books button starts a login screen when no one is logged in; its controller is
		// kept in the field so tearDown can close it.
		LoginActivity login = (this.login = Robolectric.buildActivity(LoginActivity.class, take(LoginActivity.class)).setup()).get();
		type(login, R.id.username, "reader");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password shows the error text and leaves the screen open for another try.
		waitFor(() -> text(login, R.id.login_result).equals(login.getString(R.string.login_error)));
		type(login, R.id.password, "secret");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> text(login, R.id.login_result).equals(login.getString(R.string.login_success)));
		assertEquals("reader", Settings.user);
		assertTrue(Hub.hasSession());

		// Once logged in, the same button reads as log out, and pressing it clears the stored user
		// and the Hub session.
		assertEquals(login.getString(R.string.logout_button), text(login, R.id.login_btn));
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Settings.user == null || Settings.user.isEmpty());
		assertFalse(Hub.hasSession());
	}

	@Test
	public void listsThePurchasesAndDownloadsOneIntoTheLibrary() throws Exception {
		// a paid order of the stored user, made through the app's store facade
		buy(hub, "moby");
		// A stored login whose paid order the library should list without any checkout in this
		// test.
		Settings.user = "reader";
		Settings.password = "secret";

		openStore();
		tabs.selectLibraryTab();
		LibraryActivity library = LibraryActivity.getInstance();
		waitFor(() -> library.getListView().getAdapter() != null && rows(library).equals(List.of("Moby Dick")));
		ListView list = library.getListView();
		// Tapping the purchase starts the download that download then waits for.
		list.performItemClick(row(library, 0), 0, 0);
		// The book is saved under Digital Editions in external storage, named after the book's id
		// on the server.
		File book = new File(Environment.getExternalStorageDirectory(), "Digital Editions/moby.epub");
		download(library, book);
		// The saved file must match the sample EPUB resource byte for byte.
		assertArrayEquals(getClass().getResourceAsStream("/books/sample.epub").readAllBytes(), Files.readAllBytes(book.toPath()));
	}

	@Test
	public void showsTheWebStoreInTheStoreTabWhenItsAddressIsSet() throws Exception {
		// A web store address makes the store tab show this page instead of the Hub catalogue.
		Settings.webStoreUrl = "https://webstore.example/mobile/";
		tabs = startApp(pending);
		tabs.selectStoreTab();
		WebStoreActivity web = (WebStoreActivity) tabs.getLocalActivityManager().getCurrentActivity();
		WebView page = web.findViewById(R.id.webview);
		assertEquals(Settings.webStoreUrl, shadowOf(page).getLastLoadedUrl());

		WebViewClient client = shadowOf(page).getWebViewClient();
		// Returning true means the app handles its own link and the WebView does not load it.
		assertTrue("the app's own link is not loaded", client.shouldOverrideUrlLoading(page, "dgb4a:hub:COMPLETED;id=7"));
		// The next page finish reports the outcome by running the page's clearCart script with the
		// status and the order id 7.
		client.onPageFinished(page, "");
		assertEquals("javascript:clearCart('success','7')", shadowOf(page).getLastLoadedUrl());

		// the page asks the app for the store login, which the user has not given yet; the WebView
		// calls the bridge on a thread of its own
		Object bridge = shadowOf(page).getJavascriptInterface("storeapp");
		// The bridge is reached by reflection, since the test only knows it by the name it is
		// registered under; setAccessible allows the call even when its class is not public.
		java.lang.reflect.Method getUserPass = bridge.getClass().getMethod("getUserPass");
		getUserPass.setAccessible(true);
		Throwable[] failure = new Throwable[1];
		// Any exception from the bridge call is kept in the array and checked after join, since an
		// exception thrown on the other thread would not fail the test.
		Thread bridgeThread = new Thread(() -> {
			try {
				getUserPass.invoke(bridge);
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		assertNull(failure[0]);
		// The message and the login start are checked only after the main thread has run its
		// queued work.
		idle();
		assertTrue(message(web.getString(R.string.need_login)));
		assertTrue(hasStarted(pending, LoginActivity.class));

		// the login goes to the store's own pages only
		Settings.user = "reader";
		Settings.password = "secret";
		// On a page under the web store address, the bridge answers by running setUserPass with
		// the stored login.
		page.loadUrl(Settings.webStoreUrl + "account");
		getUserPass.invoke(bridge);
		assertEquals("javascript:setUserPass('reader','secret')", shadowOf(page).getLastLoadedUrl());
		// On a page elsewhere, the last loaded URL stays the page itself, so no credentials are
		// passed to it.
		page.loadUrl("https://elsewhere.example/page");
		getUserPass.invoke(bridge);
		assertEquals("https://elsewhere.example/page", shadowOf(page).getLastLoadedUrl());
	}

	// ----- faults

	@Test
	public void tagsChosenOnTheTopListKeepItAndFilterTheNextCategory() throws Exception {
		BooksCatalogActivity store = openStore();
		// Tags can be picked on the top list: the categories stay as they are, but Classics then
		// shows only the Greek book.
		toggleTag(store, "Language", "Greek");
		assertEquals(List.of("Fiction", "Science", "Almanacs"), rows(store));
		click(store, "Fiction");
		waitFor(() -> rows(store).contains("Classics"));
		click(store, "Classics");
		waitFor(() -> rows(store).equals(List.of("Βίος και πολιτεία του Αλέξη Ζορμπά")));
	}

	@Test
	public void backFromTagsAfterTheStoreWasResetKeepsTheStore() throws Exception {
		BooksCatalogActivity store = openStore();
		store.findViewById(R.id.tagbtn).performClick();
		TagsActivity tags = next(TagsActivity.class);
		// Done finishes the tags screen, and the store is reset before its result is delivered.
		tags.findViewById(R.id.done).performClick();
		store.reset(); // as a publisher chosen in the settings meanwhile does
		finishTo(store, tags);
		// Once the late result arrives, the store still shows its top list.
		assertEquals(List.of("Fiction", "Science", "Almanacs"), rows(store));
	}

	@Test
	public void checkoutWithALoginTheShopRefusesSaysSoAndKeepsTheBasket() throws Exception {
		Settings.user = "reader";
		// A password the shop refuses, stored ahead of time, so checkout tries at once without a
		// login screen.
		Settings.password = "stale";
		BooksCatalogActivity store = openStore();
		openBook(store, "Moby Dick");
		row(store, 0).findViewById(R.id.price).performClick();
		tabs.selectBasketTab();
		StoreBasketActivity basket = StoreBasketActivity.getInstance();
		basket.findViewById(R.id.checkout).performClick();
		waitFor(() -> message(basket.getString(R.string.check_out_error)));
		// After the error the book stays in the basket and no payment screen is started.
		assertEquals(List.of("Moby Dick"), rows(basket));
		assertFalse(hasStarted(pending, CheckoutActivity.class));
	}

	@Test
	public void paypalCancelReachesTheWebStoreAsTwoArguments() throws Exception {
		Settings.webStoreUrl = "https://webstore.example/mobile/";
		tabs = startApp(pending);
		tabs.selectStoreTab();
		WebView page = tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.shouldOverrideUrlLoading(page, "urn:paypal:cancel:7");
		client.onPageFinished(page, "");
		// The cancel link must reach the page as two arguments, a status and an order id of '0'.
		assertEquals("javascript:clearCart('canceled','0')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aStartAfterTheLoginScreenClosedStillLogsInAndOpensTheTabs() throws Exception {
		openStore();
		tabs.selectLibraryTab();
		LibraryActivity.getInstance().findViewById(R.id.mybooks).performClick();
		logIn("reader", "secret");
		// Closed here and cleared so tearDown does not close the same login screen a second time.
		login.pause().stop().destroy();
		login = null;

		tabs = startApp(pending);
		// A fresh start must find the session created by the login screen that has already closed.
		assertTrue(Hub.hasSession());
	}

	// ----- helpers

	private BooksCatalogActivity openStore() throws Exception {
		// Starts the tabs and waits until the catalogue's adapter has rows, meaning the top
		// categories have loaded.
		tabs = startApp(pending);
		tabs.selectStoreTab();
		BooksCatalogActivity store = BooksCatalogActivity.getInstance();
		waitFor(() -> store.getListView().getAdapter() != null && !store.getListView().getAdapter().isEmpty());
		return store;
	}

	private void openBook(BooksCatalogActivity store, String title) throws Exception {
		// Searches by the title, waits for it to be listed and opens it, so its detail becomes row
		// 0.
		search(store, title);
		waitFor(() -> rows(store).contains(title));
		click(store, title);
	}

	/** Opens the tags screen, flips one tag of a tag category and closes it with Done. */
	private void toggleTag(BooksCatalogActivity store, String category, String tag) throws Exception {
		store.findViewById(R.id.tagbtn).performClick();
		TagsActivity tags = next(TagsActivity.class);
		click(tags, category);
		click(tags, tag);
		tags.findViewById(R.id.done).performClick();
		finishTo(store, tags);
	}

	/** Logs in on the login screen the app just started, which closes itself on success. */
	private void logIn(String user, String password) throws Exception {
		// Builds the login screen from the intent the app queued, keeping its controller for
		// tearDown; pressing the positive button of the success message must finish the screen.
		LoginActivity login = (this.login = Robolectric.buildActivity(LoginActivity.class, take(LoginActivity.class)).setup()).get();
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> message(login.getString(R.string.login_success)));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
	}

	private static void search(BooksCatalogActivity store, String term) {
		enter(store.findViewById(R.id.search_field), term);
	}

	/** Takes the intent of the activity of this class that the app started. */
	private Intent take(Class<? extends Activity> type) {
		// Keeps the intent in started, so finishTo can give it back as the request the result
		// answers.
		return started = Screens.take(pending, type);
	}

	private <T extends Activity> T next(Class<T> type) {
		// setup runs the activity through create, start and resume, so its views are ready on
		// return.
		return Robolectric.buildActivity(type, take(type)).setup().get();
	}

	/** Hands the finished activity's result back to the one that started it. */
	private void finishTo(Activity caller, Activity callee) {
		// The callee must have finished itself; its result code and intent go to the caller along
		// with the intent last taken.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}
}
