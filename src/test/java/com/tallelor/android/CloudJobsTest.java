/*
 * Drives the app under Robolectric through each Cloud job, from the app's launch each time,
 * against a HubServer and a CloudServer started fresh for every test. The cloud server gets the
 * hub's shop URL, so the stores it describes lead back to that hub. setUp puts back the static
 * Settings, Cloud and Hub state that outlives activities, and tearDown stops both servers.
 * Robolectric does not run the activities the app starts; their intents go into pending, and next
 * takes the matching one and builds that screen by hand, so each test moves screen by screen. The
 * Screens helpers type, click, poll and read dialogs.
 */
package com.tallelor.android;

import static com.tallelor.android.Screens.buy;
import static com.tallelor.android.Screens.click;
import static com.tallelor.android.Screens.enter;
import static com.tallelor.android.Screens.latestMessage;
import static com.tallelor.android.Screens.message;
import static com.tallelor.android.Screens.prefs;
import static com.tallelor.android.Screens.press;
import static com.tallelor.android.Screens.progressShowing;
import static com.tallelor.android.Screens.row;
import static com.tallelor.android.Screens.rows;
import static com.tallelor.android.Screens.startApp;
import static com.tallelor.android.Screens.take;
import static com.tallelor.android.Screens.text;
import static com.tallelor.android.Screens.type;
import static com.tallelor.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.BookInfoActivity;
import com.tallelor.android.activities.BooksCatalogActivity;
import com.tallelor.android.activities.BooksCloudActivity;
import com.tallelor.android.activities.CloudBookActivity;
import com.tallelor.android.activities.CloudLoginActivity;
import com.tallelor.android.activities.CloudRegisterActivity;
import com.tallelor.android.activities.CloudSearchFieldsActivity;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.activities.InfoActivity;
import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.activities.SelectPublisherActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.ReadingInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CloudServer;
import stubs.HubServer;

/** The reader Cloud against the replacement Cloud server (its stores point at the Hub replacement), each job from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

	private HubServer hub;
	private CloudServer cloud;
	/**
	 * Assigned by startApp in each test or helper; openFromHome reuses it when the app is already
	 * running, and the search tests read the current tab from it.
	 */
	private TabControllerActivity tabs;
	/** The activities the app started and the test has not run yet. */
	private final List<Intent> pending = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		// The hub starts first because the cloud server needs its shop URL.
		hub = HubServer.start();
		cloud = CloudServer.start(hub.shopUrl());
		// Settings fields are static and keep their values between tests in one run, so each one a
		// test may change is reset here before any app start.
		Settings.cloudUrl = cloud.baseUrl();
		Settings.cloudUser = Settings.cloudPassword = null;
		Settings.base = hub.shopUrl();
		Settings.store = "Digibooks";
		Settings.user = Settings.password = "";
		Settings.locale = "en";
		Settings.viewModeSelected = null;
		ThemeManager.SIMPLETHEME = true;
		// Put back to title, since the search test picks Author through the field picker.
		Cloud.searchField = Cloud.SEARCH_FIELD.TITLE;
		// Drops purchases cached by an earlier test, so the library shows only what this test
		// bought.
		Hub.cleanCachedClientPurchases();
		// The catalogue keeps a static instance across tests, and it is reset; in the first test
		// there is none yet.
		if (BooksCatalogActivity.getInstance() != null)
			BooksCatalogActivity.getInstance().reset();
	}

	@After
	public void tearDown() {
		// A progress dialog left by unfinished work is dismissed before the servers it waits on
		// are stopped.
		DialogFactory.dismissProgressDialog();
		cloud.stop();
		hub.stop();
	}

	@Test
	public void registerChecksTheFormThenCreatesTheAccountAndLogsIn() throws Exception {
		CloudLoginActivity login = openCloudLogin();
		login.findViewById(R.id.register_btn).performClick();
		CloudRegisterActivity form = next(CloudRegisterActivity.class);

		// Each bad form changes one field from the valid one: a two-letter user name, passwords
		// that differ, an e-mail with no @. Each gives its own message, read from the newest
		// dialog.
		fill(form, "ab", "pw12", "pw12", "nina@example.org");
		assertEquals(form.getString(R.string.register_invalid_username), submit(form));
		fill(form, "nina", "pw12", "pw13", "nina@example.org");
		assertEquals(form.getString(R.string.register_invalid_password), submit(form));
		fill(form, "nina", "pw12", "pw12", "nina-at-example");
		assertEquals(form.getString(R.string.register_invalid_email), submit(form));

		fill(form, "nina", "pw12", "pw12", "nina@example.org");
		form.findViewById(R.id.register_btn).performClick();
		// Registration runs in the background, so the test waits for the success dialog; pressing
		// its OK is what closes the form.
		waitFor(() -> message(form.getString(R.string.register_success)));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		// logged in as the new user, also for the next start
		assertEquals("nina", prefs().getString("cloudUser", null));
		// A non-null book list shows that the cloud client now sends the new account's login.
		assertNotNull(Cloud.getCloudBooks());
	}

	@Test
	public void loginRefusesAWrongPasswordThenAcceptsTheRightOne() throws Exception {
		CloudLoginActivity login = openCloudLogin();
		type(login, R.id.username, "reader");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// The refused login puts its error in the result text and stores no cloud user, so the
		// same screen can retry.
		waitFor(() -> text(login, R.id.login_result).equals(login.getString(R.string.login_error)));
		assertNull(Settings.cloudUser);

		type(login, R.id.password, "secret");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> message(login.getString(R.string.login_success)));
		assertEquals("reader", prefs().getString("cloudUser", null));
		// After success the button turns into logout, the state the logout test starts from.
		assertEquals(login.getString(R.string.logout_button), text(login, R.id.login_btn));
	}

	@Test
	public void logoutForgetsTheSavedLoginAndTheLoggedInClient() throws Exception {
		// Set before startApp, so the login screen opens already logged in.
		Settings.cloudUser = "reader";
		Settings.cloudPassword = "secret";
		CloudLoginActivity login = openCloudLogin();
		assertEquals(login.getString(R.string.logout_button), text(login, R.id.login_btn));

		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.login_button), text(login, R.id.login_btn));
		// Logging out also removes the saved preference, so the next start does not log in again.
		assertNull(prefs().getString("cloudUser", null));
		// the next cloud call goes out without the old credentials and is refused
		assertNull(Cloud.getCloudBooks());
	}

	@Test
	public void searchesTheCatalogueFromTheStoreTabByTheChosenFieldAndShowsABook() throws Exception {
		BooksCloudActivity search = openCloudSearch();
		search.findViewById(R.id.searchfieldbtn).performClick();
		// The field picker's intent is taken from pending and its screen built by hand; its rows
		// are the four offered fields.
		Intent pick = take(pending, CloudSearchFieldsActivity.class);
		CloudSearchFieldsActivity fields = Robolectric.buildActivity(CloudSearchFieldsActivity.class, pick).setup().get();
		assertEquals(List.of("ISBN", "Author", "Title", "Text"), rows(fields));
		click(fields, "Author");
		assertTrue(fields.isFinishing());
		// Robolectric delivers no result, so the test hands back a canceled one with no data. The
		// button still reads Author, so the choice reaches the search screen through shared state,
		// not through the result intent.
		shadowOf(search).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("Author", text(search, R.id.searchfieldbtn));

		// A partial query in Latin letters that must find a book whose title and author are Greek.
		enter(search.findViewById(R.id.searchfield), "kazantzak");
		waitFor(() -> rows(search).equals(List.of("Βίος και πολιτεία του Αλέξη Ζορμπά")));
		View row = row(search, 0);
		assertEquals("6.5 EUR", text(row, R.id.price));
		assertEquals(search.getString(R.string.browse) + " Digibooks", text(row, R.id.selectpublisher));
		row.findViewById(R.id.bookinfo).performClick();
		// The info button opens BookInfoActivity on the book's download document. The trailing &
		// requires the URL to end after 13, so an id such as 130 would not match.
		assertTrue(next(BookInfoActivity.class, cloud.baseUrl() + "/book/download/13&"));

		// A tap on the row itself opens the book's detail screen.
		click(search, "Βίος και πολιτεία του Αλέξη Ζορμπά");
		CloudBookActivity book = next(CloudBookActivity.class);
		assertEquals("Νίκος Καζαντζάκης", text(book, R.id.author));
		assertEquals("9789600000013", text(book, R.id.isbn));
		assertEquals("1946", text(book, R.id.year));
		assertEquals("6.5 EUR", text(book, R.id.price));
	}

	@Test
	public void showsTheOnlineLibraryWithThePurchasesOfEveryStore() throws Exception {
		// The Digibooks purchase is made on the hub and both logins are set before start. The
		// library first lists that purchase; the cloud button then adds the other stores' books.
		buy(hub, "moby");
		Settings.user = "reader";
		Settings.password = "secret";
		Settings.cloudUser = "reader";
		Settings.cloudPassword = "secret";
		tabs = startApp(pending);
		tabs.selectLibraryTab();
		LibraryActivity library = LibraryActivity.getInstance();
		waitFor(() -> rows(library).equals(List.of("Moby Dick")));

		library.findViewById(R.id.cloudbtn).performClick();
		waitFor(() -> rows(library).equals(List.of("The Voyage Out", "Under the Yoke", "Moby Dick")));
		assertEquals("Harbour Classics", text(row(library, 2), R.id.publisher));
		click(library, "Under the Yoke");
		// A cloud book from another store raises a not-a-Digibooks message, while one bought here
		// points to the current store's purchases.
		assertTrue(message(library.getString(R.string.cloud_download_login_nodigibooks)));
		click(library, "Moby Dick");
		assertTrue(message("Download this book from your purchases at Digibooks."));
	}

	@Test
	public void uploadsNotesBookmarksHighlightsAndPositionAndDownloadsThemOnAnotherDevice() throws Exception {
		// copyBook always copies sample.epub; the name sets only the file it becomes.
		File book = copyBook("sample.epub");
		Settings.cloudUser = "reader";
		Settings.cloudPassword = "secret";
		ReaderActivity reader = openFromHome();
		ReadingInfo marks = reader.getReadingInfo();
		// One mark of each kind and two page turns, so the uploaded position is not the first page
		// and can be checked after download.
		marks.setBookmark("/1/4/2:0", "2");
		marks.setNote("/1/4/4:0", "Check the tide");
		marks.setHighlight("/1/6/2:0", "/1/6/2:20", "Who keeps it?");
		reader.findViewById(R.id.next).performClick();
		reader.findViewById(R.id.next).performClick();
		String page = text(reader, R.id.page);
		// Upload is the cloud menu's negative button; after the progress dialog closes, the menu
		// dialog must be gone as well.
		cloud(reader, AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> !progressShowing());
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// another device: the same book without its marks
		for (String mark : new String[] { ".bmk", ".nts", ".hl2" })
			new File(book + mark).delete();
		// The mark files beside the book were deleted, so the reopened reader starts with no
		// marks, as a new device would.
		reader.finish();
		reader = openFromHome();
		assertTrue(reader.getReadingInfo().getBookmarks().isEmpty() && reader.getReadingInfo().getNotes().isEmpty());
		cloud(reader, AlertDialog.BUTTON_NEUTRAL);
		ReaderActivity again = reader;
		// Download also restores the position: the wait ends only when the page label matches the
		// one saved before upload. again is an effectively final copy of reader for the lambda,
		// because reader was assigned twice.
		waitFor(() -> !progressShowing() && page.equals(text(again, R.id.page)));
		marks = reader.getReadingInfo();
		assertEquals("2", marks.getBookmarks().get("/1/4/2:0"));
		assertEquals("Check the tide", marks.getNotes().get("/1/4/4:0"));
		// Highlights are keyed by start and end joined with |, as in /1/6/2:0|/1/6/2:20.
		assertTrue(marks.getHighlights().containsKey("/1/6/2:0|/1/6/2:20"));
	}

	@Test
	public void downloadsOtherReadersPublicNotesForAStoreBook() throws Exception {
		// a book of the Digibooks store, recorded as such when the app fulfilled it
		File book = copyBook("moby.epub");
		Files.write(new File(book.getParentFile(), "public.book.notes.info").toPath(), "moby;moby;Digibooks;\n".getBytes());
		Settings.cloudUser = "reader";
		Settings.cloudPassword = "secret";
		ReaderActivity reader = openFromHome();
		cloud(reader, AlertDialog.BUTTON_NEUTRAL);
		// Download also fetches other readers' public notes; the wait ends once exactly one is
		// there.
		waitFor(() -> !progressShowing() && reader.getReadingInfo().getPublicNotesArray().length == 1);
		String[] at = reader.getReadingInfo().getPublicNotesArray();
		assertEquals("/1/4/2:0", at[0]);
		// The note's text comes with its writer's name added on a new line in parentheses.
		assertEquals("Call me Ishmael: the famous first line.\n(maria)", reader.getReadingInfo().getPublicNotesTextArray(at)[0]);
	}

	@Test
	public void choosesAPublisherByCountryAndPointsTheAppAtItsStore() throws Exception {
		tabs = startApp(pending);
		tabs.selectSettingsTab();
		ApplicationSettingsActivity settings = (ApplicationSettingsActivity) tabs.getLocalActivityManager().getCurrentActivity();
		settings.findViewById(R.id.publisher).performClick();
		SelectPublisherActivity choose = next(SelectPublisherActivity.class);
		Spinner country = choose.findViewById(R.id.country);
		Spinner publisher = choose.findViewById(R.id.publisher);
		assertEquals("Greece", country.getSelectedItem());
		assertEquals("Digibooks", publisher.getSelectedItem());
		// Greece offers two publishers with Digibooks first; choosing the country at index 1 must
		// change that list.
		assertEquals(2, publisher.getCount());

		country.setSelection(1);
		// The spinner's selection callback goes through the main looper, which is idled before the
		// new publisher is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Globul", publisher.getSelectedItem());
		choose.findViewById(R.id.done).performClick();
		// Done puts the chosen store's number into the shop URL, here ?store=3, and builds the
		// info, manual and feed URLs from the cloud server's /store/3 paths.
		assertEquals(hub.shopUrl() + "?store=3", prefs().getString("base", null));
		assertEquals("Globul", prefs().getString("store", null));
		assertEquals(cloud.baseUrl() + "/store/3/info", prefs().getString("infoUrl", null));
		assertEquals(cloud.baseUrl() + "/store/3/manual/android", prefs().getString("manualUrl", null));
		assertEquals(cloud.baseUrl() + "/store/3/feed/newsrss", prefs().getString("newsRss", null));
		assertEquals(cloud.baseUrl() + "/store/3/feed/rssurl", prefs().getString("rssUrl", null));
	}

	@Test
	public void thePublisherScreenOpensOnTheStoredPublisherAndDoneKeepsTheLogin() throws Exception {
		tabs = startApp(pending);
		// Set after start, so the publisher screen must find the stored store from ?store=2 in the
		// URL, expected to be Cosmobooks.
		Settings.base = hub.shopUrl() + "?store=2";
		Settings.user = "reader";
		tabs.selectSettingsTab();
		ApplicationSettingsActivity settings = (ApplicationSettingsActivity) tabs.getLocalActivityManager().getCurrentActivity();
		settings.findViewById(R.id.publisher).performClick();
		SelectPublisherActivity choose = next(SelectPublisherActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Cosmobooks", ((Spinner) choose.findViewById(R.id.publisher)).getSelectedItem());
		choose.findViewById(R.id.done).performClick();
		// Done on the publisher already stored keeps the shop login.
		assertEquals("reader", Settings.user);
	}

	@Test
	public void showsTheStoreInfoAndTheManualInTheUsersLanguageOrInEnglish() throws Exception {
		Settings.infoUrl = cloud.baseUrl() + "/store/1/info";
		Settings.manualUrl = cloud.baseUrl() + "/store/1/manual/android";
		// With el the manual URL ends in /el; with de it falls back to /en. The info URL carries
		// no language.
		Settings.locale = "el";
		tabs = startApp(pending);
		tabs.selectInfoTab();
		InfoActivity info = (InfoActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// Each web view loads a viewer URL that holds the document after url=; the & requires the
		// document to end there.
		assertTrue(shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl().contains("url=" + Settings.infoUrl + "&"));
		assertTrue(shadowOf((WebView) info.findViewById(R.id.webview3)).getLastLoadedUrl().contains("url=" + Settings.manualUrl + "/el&"));

		Settings.locale = "de";
		// Leaving the tab and selecting it again makes the info screen reload with the new locale.
		tabs.selectHomeTab();
		tabs.selectInfoTab();
		assertTrue(shadowOf((WebView) info.findViewById(R.id.webview3)).getLastLoadedUrl().contains("url=" + Settings.manualUrl + "/en&"));
	}

	@Test
	public void showsThePublishersInfoForAStoreBookThatHasOne() throws Exception {
		BooksCatalogActivity store = openStore();
		click(store, "Fiction");
		waitFor(() -> rows(store).contains("Classics"));
		click(store, "Classics");
		waitFor(() -> rows(store).contains("Moby Dick"));
		row(store, rows(store).indexOf("Moby Dick")).findViewById(R.id.bookinfo).performClick();
		// Moby Dick's info opens the publisher document by ISBN; Pride and Prejudice has none, so
		// a message shows instead.
		assertTrue(next(BookInfoActivity.class, cloud.baseUrl() + "/book/publisherinfo/9780000000011&"));
		row(store, rows(store).indexOf("Pride and Prejudice")).findViewById(R.id.bookinfo).performClick();
		assertTrue(message(store.getString(R.string.book_no_info)));
	}

	// ----- faults

	@Test
	public void browsingASearchResultsPublisherSwitchesTheWholeStoreSetting() throws Exception {
		Settings.store = "Cosmobooks";
		// The app starts on store 2. Browsing a result's publisher must move the whole setting to
		// that book's store, Digibooks, whose shop URL carries no store parameter.
		Settings.base = hub.shopUrl() + "?store=2";
		BooksCloudActivity search = openCloudSearch();
		enter(search.findViewById(R.id.searchfield), "moby");
		waitFor(() -> rows(search).equals(List.of("Moby Dick")));
		// The row's browse button switches to the store tab and rewrites base, store name and
		// manual URL together.
		row(search, 0).findViewById(R.id.selectpublisher).performClick();
		assertEquals("store", tabs.getTabHost().getCurrentTabTag());
		assertEquals(hub.shopUrl(), Settings.base);
		// the cloud library and note hashes go by the store name, the manual by its URL
		assertEquals("Digibooks", Settings.store);
		assertEquals(cloud.baseUrl() + "/store/1/manual/android", Settings.manualUrl);
	}

	@Test
	public void aFailedSearchSaysSoInsteadOfCrashingOrFindingNothing() throws Exception {
		BooksCloudActivity search = openCloudSearch();
		// The cloud server stops after the search screen is open, so the next search fails on the
		// network. The screen must show the hub error hint and set no adapter.
		cloud.stop();
		enter(search.findViewById(R.id.searchfield), "moby");
		waitFor(() -> !progressShowing());
		assertEquals(search.getString(R.string.empty_hub_error_hint), text(search, android.R.id.empty));
		assertNull(search.getListView().getAdapter());
	}

	// ----- helpers

	/** Settings tab, "Cloud account". */
	private CloudLoginActivity openCloudLogin() throws Exception {
		tabs = startApp(pending);
		tabs.selectSettingsTab();
		// The settings tab's cloud account button starts the login screen, which next then builds.
		tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.cloud).performClick();
		return next(CloudLoginActivity.class);
	}

	private BooksCatalogActivity openStore() throws Exception {
		tabs = startApp(pending);
		tabs.selectStoreTab();
		BooksCatalogActivity store = BooksCatalogActivity.getInstance();
		// Waits for the first listing from the hub before a test taps into it.
		waitFor(() -> !rows(store).isEmpty());
		return store;
	}

	/** The store tab's "all catalogues" box. */
	private BooksCloudActivity openCloudSearch() throws Exception {
		BooksCatalogActivity store = openStore();
		((CheckBox) store.findViewById(R.id.allcatalogs)).setChecked(true);
		return (BooksCloudActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** The home tab lists the books in Digital Editions; a tap opens the first in the reader. */
	private ReaderActivity openFromHome() throws Exception {
		// Starts the app only if the test has not already, so a second call reopens the book in
		// the running app.
		if (tabs == null)
			tabs = startApp(pending);
		tabs.selectHomeTab();
		HomeActivity home = HomeActivity.getInstance();
		// Taps the first listed book; each test that calls this copies exactly one book.
		shadowOf(home.getListView()).performItemClick(0);
		ReaderActivity reader = next(ReaderActivity.class);
		// Idled so the work queued while opening the book finishes before the test uses the
		// reader.
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}

	/** The sample EPUB under this name in Digital Editions. */
	private File copyBook(String name) throws Exception {
		File book = new File(Environment.getExternalStorageDirectory(), "Digital Editions/" + name);
		book.getParentFile().mkdirs();
		// Files.copy refuses an existing target, so a test can copy a given name only once.
		try (InputStream in = getClass().getResourceAsStream("/books/sample.epub")) {
			Files.copy(in, book.toPath());
		}
		return book;
	}

	/** The reader's cloud menu: upload (negative) or download (neutral), then yes. */
	private static void cloud(ReaderActivity reader, int which) {
		reader.findViewById(R.id.cloud_btn).performClick();
		// which picks upload or download in the cloud menu; the positive button then confirms it.
		press(which);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private <T extends Activity> T next(Class<T> type) {
		// Builds the screen from the matching intent the app asked to start, taken to create,
		// start and resume as setup does.
		return Robolectric.buildActivity(type, take(pending, type)).setup().get();
	}

	/** Whether the info screen was started on the Google Docs view of this document. */
	private boolean next(Class<BookInfoActivity> type, String document) {
		// Checks only the BOOK_INFO_URL extra for url= followed by the document; the activity
		// itself is never built.
		return take(pending, type).getStringExtra("BOOK_INFO_URL").contains("url=" + document);
	}

	private static void fill(Activity form, String user, String password, String retype, String email) {
		type(form, R.id.username, user);
		type(form, R.id.password, password);
		type(form, R.id.retype, retype);
		type(form, R.id.email, email);
		// Name and surname stay fixed; only the four checked fields vary between calls.
		type(form, R.id.name, "Nina");
		type(form, R.id.surname, "Novak");
	}

	private static String submit(Activity form) {
		form.findViewById(R.id.register_btn).performClick();
		// The newest dialog's message, so the caller sees what this click raised.
		return latestMessage();
	}
}
