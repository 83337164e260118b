/*
 * Runs the partner-store skin under Robolectric. setUp sets static Settings, sort and Hub state as
 * a fresh start for a signed-in user would, clears three static fields by reflection, and writes
 * three store books. Each book is an .acsm licence with an .EPUB copied beside it, and its
 * modification time fixes the date order. Tests open the tab controller with start, then follow
 * the screens by taking the next intent the tabs started and building that activity, through next,
 * popUp, fromSettings or edit. Tests that need purchases or a store choice start a local Hub
 * server; tearDown stops it and restores the standard skin for other classes.
 */
package com.tallelor.android.cosmobooks;

import static com.tallelor.android.Screens.centerTap;
import static com.tallelor.android.Screens.click;
import static com.tallelor.android.Screens.download;
import static com.tallelor.android.Screens.enter;
import static com.tallelor.android.Screens.idle;
import static com.tallelor.android.Screens.prefs;
import static com.tallelor.android.Screens.select;
import static com.tallelor.android.Screens.settle;
import static com.tallelor.android.Screens.startApp;
import static com.tallelor.android.Screens.take;
import static com.tallelor.android.Screens.text;
import static com.tallelor.android.Screens.titles;
import static com.tallelor.android.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.LibraryJobsTest;
import com.tallelor.android.Screens;
import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.HelpWizardActivity;
import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.activities.LoginActivity;
import com.tallelor.android.activities.SelectPublisherActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.slidemenu.MenuActivity;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.MultiDownloadController;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;
import com.tallelor.twitter.TwitterActivity;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.ReaderActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CloudServer;
import stubs.HubServer;

/**
 * The Cosmo skin, which the app shows for the partner store "cosmobooks": its home grid of the
 * books in <external storage>/Digital Editions, its purchases grid, its settings screens and the
 * reader's pop-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class CosmoJobsTest {

	/**
	 * The folder the home grid lists; acsm writes into it, and tests check files in it after
	 * opens, deletes and downloads.
	 */
	private File books;
	/**
	 * JUnit makes a new instance for each test, so this is null unless buy or the store-choice
	 * test started a server.
	 */
	private HubServer hub;
	/**
	 * Kept so backFrom can pause and resume the tabs after a pop-up closes.
	 */
	private ActivityController<TabControllerActivity> tabsController;
	private TabControllerActivity tabs;
	/**
	 * Set by start to the home tab's grid activity; tile, grid, list and lastRead all read from
	 * it.
	 */
	private HomeGridActivity home;

	@Before
	public void setUp() throws Exception {
		// what the start screen loads for a signed-in user of the partner store, on a fresh install
		Settings.store = "cosmobooks";
		// A non-empty user counts as signed in; onlyTheHomeTabAsksANewUserToLogIn empties it to
		// reach the login screen.
		Settings.user = "reader";
		// With empty last-book fields the last-read strip starts hidden, which
		// lastReadStripKeepsTheLastThreeBooksOpened checks first.
		Settings.lastBookTitle = Settings.lastBookFile = Settings.lastBookThumb = "";
		Settings.lastBookTitle1 = Settings.lastBookFile1 = Settings.lastBookTitle2 = Settings.lastBookFile2 = "";
		// This static index is reset so that a strip position from an earlier test does not carry
		// over.
		CosmoGridActivity.currentLstBookIndex = -1;
		// Date descending, newest first, is the start order that the grid tests expect.
		DocumentsOrganization.sortField = DocumentsOrganization.SORT_FIELD.DATE;
		DocumentsOrganization.sortOrder = DocumentsOrganization.SORT_ORDER.DESC;
		// With both policies null, the Facebook screen starts with its third radio chosen, as
		// facebookAndTwitterPostPoliciesAreChosen asserts.
		SocialSharing.fbPostOptionSelected = SocialSharing.twitterOptionSelected = null;
		Settings.hubNeedsReload = false;
		// The first language code is the start value; the language test expects radio 1 to be
		// chosen before it changes it.
		Settings.locale = Settings.language_code[0];
		ThemeManager.SIMPLETHEME = true;
		// Hub state and its cached purchases are static, so purchases from an earlier test would
		// otherwise reach the purchases grid.
		Hub.reset();
		Hub.cleanCachedClientPurchases();
		// as in a new process: no Facebook session, no library folder looked up by the downloads yet,
		// no purchases screen of the standard skin
		SocialSharing.currentFb = null;
		// Each private static field listed is made accessible and set to null.
		for (Field field : new Field[] { DigiBooksApplication.class.getDeclaredField("facebook"),
				MultiDownloadController.class.getDeclaredField("singleton"),
				LibraryActivity.class.getDeclaredField("instance") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		books = new File(Environment.getExternalStorageDirectory(), "Digital Editions");
		books.mkdirs();
		// three books bought in the store: title, author, age in minutes
		acsm("Atlas", "Amy", 2);
		acsm("Borders", "Zed", 3);
		// Ages of 2, 3 and 1 minutes give the date order Borders, Atlas, Coasts, since a larger
		// age means a later modification time.
		acsm("Coasts", "Max", 1);
	}

	@After
	public void tearDown() {
		// Only buy and the store-choice test start a server.
		if (hub != null)
			hub.stop();
		// the other tests run the standard skin
		Settings.store = Settings.password = "";
		// The language test changes the locale, so it is restored for the classes that run later.
		Settings.locale = Settings.language_code[0];
	}

	@Test
	public void choosingThePartnerStoreInTheSettingsShowsItsSkinFromTheNextStart() throws Exception {
		hub = HubServer.start();
		// This server is local to the test and is stopped in its finally block.
		CloudServer cloud = CloudServer.start(hub.shopUrl());
		try {
			Settings.cloudUrl = cloud.baseUrl();
			Settings.base = hub.shopUrl();
			// Digibooks is the store on the first start, so the standard settings screen with its
			// publisher button shows.
			Settings.store = "Digibooks";
			List<Intent> pending = new ArrayList<Intent>();
			// startApp collects the intents the app starts into pending, and take pulls out the
			// publisher screen's intent.
			tabs = startApp(pending);
			tabs.selectSettingsTab();
			tabs.getCurrentActivity().findViewById(R.id.publisher).performClick();
			SelectPublisherActivity choose = Robolectric.buildActivity(SelectPublisherActivity.class,
					take(pending, SelectPublisherActivity.class)).setup().get();
			((Spinner) choose.findViewById(R.id.publisher)).setSelection(1); // Greece: Digibooks, Cosmobooks
			choose.findViewById(R.id.done).performClick();
			// Done returns to the settings screen; the skin does not change in this process.
			assertTrue(tabs.getCurrentActivity() instanceof ApplicationSettingsActivity);

			Settings.store = ""; // a new process
			// Settings.store was just emptied, yet the grid home shows, so the choice must have
			// been kept outside that static field.
			tabs = startApp(pending);
			assertTrue(tabs.getCurrentActivity() instanceof HomeGridActivity);
			tabs.selectLibraryTab();
			assertTrue(tabs.getCurrentActivity() instanceof CloudGridActivity);
		} finally {
			// Only the cloud server stops here; the hub is left to tearDown through its field.
			cloud.stop();
		}
	}

	@Test
	public void homeTabShowsTheBooksAsGridOrList() {
		start();
		// Newest first: Borders (3 minutes), Atlas (2), Coasts (1).
		assertEquals(Arrays.asList("Borders", "Atlas", "Coasts"), titles(grid(), R.id.book_title));
		assertEquals("Zed", text(tile(0), R.id.book_author));

		home.findViewById(R.id.list_btn).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.gridviewlayout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.listviewlayout).getVisibility());
		// In list mode the toggle label offers the grid.
		assertEquals(home.getString(R.string.cosmo_grid), text(home, R.id.grid_btn_string));
		assertEquals(Arrays.asList("Borders", "Atlas", "Coasts"), titles(list(), R.id.book_title));
		// Row 1 in the same order is Atlas, so the reader receives Atlas.EPUB's path.
		list().getChildAt(1).findViewById(R.id.book_title).performClick();
		assertEquals(new File(books, "Atlas.EPUB").getPath(), readerStarted());
		// the menu button opens the slide menu, the way to the other tabs
		home.findViewById(R.id.menu_btn).performClick();
		// next asserts that the class started is the slide menu.
		next(MenuActivity.class);
	}

	@Test
	public void searchShowsTheMatchesAndATapOpensTheBookFound() {
		start();
		home.findViewById(R.id.search_btn).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_popup).getVisibility());
		// The match ignores case: COA finds Coasts.
		enter(home.findViewById(R.id.search_string), "COA");
		assertEquals(Arrays.asList("Coasts"), titles(grid(), R.id.book_title));

		tile(0).findViewById(R.id.book_cover).performClick();
		assertEquals(new File(books, "Coasts.EPUB").getPath(), readerStarted());

		// clear: the first tap empties the field, the second closes the search
		home.findViewById(R.id.clear_search_btn).performClick();
		// The first tap empties the field, and all three books return while the pop-up stays open.
		assertEquals(3, grid().getCount());
		home.findViewById(R.id.clear_search_btn).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.search_popup).getVisibility());
	}

	@Test
	public void sortOrdersByEachField() throws Exception {
		// beside the store books, a book added as a file, whose author only its own metadata names
		LibraryJobsTest.epub(books, "deltas.epub", "Deltas", "Lind", 0);
		start();
		// the start order: newest first
		assertEquals(Arrays.asList("Borders", "Atlas", "Coasts", "Deltas, Lind"), titles(grid(), R.id.book_title));
		sortBy(R.id.sort_by_title_linear);
		// Title order, ascending.
		assertEquals(Arrays.asList("Atlas", "Borders", "Coasts", "Deltas, Lind"), titles(grid(), R.id.book_title));
		sortBy(R.id.sort_by_author_linear);
		// By author: Amy, Lind, Max, Zed, which gives Atlas, Deltas, Coasts, Borders.
		assertEquals(Arrays.asList("Atlas", "Deltas, Lind", "Coasts", "Borders"), titles(grid(), R.id.book_title));
		// Tile 1 is Deltas, so its author comes from the book's own metadata, not from an .acsm.
		assertEquals("Lind", text(tile(1), R.id.book_author));
		sortBy(R.id.sort_by_date_linear);
		// Date sorting after the other sorts runs oldest first, the reverse of the start order.
		assertEquals(Arrays.asList("Deltas, Lind", "Coasts", "Atlas", "Borders"), titles(grid(), R.id.book_title));
	}

	@Test
	public void editModeOpensDeletesAndSharesABook() {
		start();
		home.findViewById(R.id.edit_btn).performClick();
		// Tile 1 in the start order is Atlas.
		View atlas = tile(1);
		assertEquals(View.VISIBLE, atlas.findViewById(R.id.book_cover_edit).getVisibility());

		edit(atlas).findViewById(R.id.book_open).performClick();
		assertEquals(new File(books, "Atlas.EPUB").getPath(), readerStarted());

		edit(atlas).findViewById(R.id.cosmo_tw_share).performClick();
		Intent tweet = next(TwitterActivity.class);
		assertEquals("I am reading Atlas with " + home.getString(R.string.app_name) + ".", tweet.getStringExtra("TWITTERMSG"));
		edit(atlas).findViewById(R.id.cosmo_email_share).performClick();
		// next(null) expects a chooser, and the mail intent is inside its EXTRA_INTENT.
		Intent mail = next(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Atlas", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Facebook sharing needs a session, so the test logs in from the settings tab and returns
		// home before sharing.
		tabs.selectSettingsTab();
		tabs.getCurrentActivity().findViewById(R.id.facebook_btn).performClick(); // log in
		tabs.selectHomeTab();
		edit(atlas).findViewById(R.id.cosmo_fb_share).performClick();
		List<Bundle> posts = DigiBooksApplication.getFacebook().posts;
		assertEquals("stream.publish", posts.get(0).getString("target"));
		assertTrue(posts.get(0).getString("attachment").startsWith("{\"name\":\"Atlas\""));

		// Atlas, opened above, is the last book read: deleting it also takes it off the strip
		edit(atlas).findViewById(R.id.book_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The file stays until the confirmation is accepted.
		assertTrue(new File(books, "Atlas.EPUB").exists());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(books, "Atlas.EPUB").exists());
		// Both the EPUB and its licence file are removed.
		assertFalse(new File(books, "Atlas.acsm").exists());
		assertEquals(Arrays.asList("Borders", "Coasts"), titles(grid(), R.id.book_title));
		assertEquals("", Settings.lastBookFile);
		// With no last book, the strip shows the placeholder title.
		assertEquals(home.getString(R.string.last_opened), lastRead());
	}

	@Test
	public void lastReadStripKeepsTheLastThreeBooksOpened() {
		start();
		// No book has been opened yet, so the strip is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.last_section).getVisibility());
		// Tile 1 is Atlas and tile 2 is Coasts; opening them in that order makes Coasts the newest
		// entry.
		tile(1).findViewById(R.id.book_cover).performClick();
		readerStarted();
		tile(2).findViewById(R.id.book_cover).performClick();
		readerStarted();
		assertEquals(View.VISIBLE, home.findViewById(R.id.last_section).getVisibility());
		assertEquals("Coasts", lastRead());

		// previous steps back one book, from Coasts to Atlas.
		home.findViewById(R.id.previous_read_btn).performClick();
		assertEquals("Atlas", lastRead());
		home.findViewById(R.id.last_read_book_cover).performClick();
		assertEquals(new File(books, "Atlas.EPUB").getPath(), readerStarted());
		// next steps forward again, from Atlas to Coasts.
		home.findViewById(R.id.next_read_btn).performClick();
		assertEquals("Coasts", lastRead());
		// kept for the next start
		assertEquals(new File(books, "Coasts.EPUB").getPath(), prefs().getString("lastBookFile1", null));
	}

	// ---- the purchases tab ----

	@Test
	public void purchasesTabListsTheBooksBoughtAndATapDownloadsOne() throws Exception {
		// The Hub server must be running before start, so the tabs load the purchases from it.
		buy("moby", "pride");
		start();
		CloudGridActivity cloud = purchasesTab();
		// The author line shows the author with the publisher in parentheses.
		assertEquals("Herman Melville(Harbour Classics)", text(tile(cloud, 0), R.id.book_author));
		// Tile 1 is Pride and Prejudice, in the order purchasesTab waited for.
		tile(cloud, 1).findViewById(R.id.book_cover).performClick();
		download(cloud, new File(books, "pride.epub"));
	}

	// ---- settings screens ----

	@Test
	public void languageChoiceIsSavedAndShownNextTime() {
		start();
		CosmoSelectLanguageActivity language = fromSettings(R.id.language, CosmoSelectLanguageActivity.class);
		// The start locale shows as radio 1.
		assertChosen(language, 1);
		language.findViewById(R.id.radio_button_2_textview).performClick();
		assertTrue(language.isFinishing());
		// Choosing the second row stores el and flags the Hub for a reload.
		assertEquals("el", prefs().getString("locale", null));
		assertTrue(Settings.hubNeedsReload);
		// A fresh screen reads the stored choice back as radio 2.
		assertChosen(fromSettings(R.id.language, CosmoSelectLanguageActivity.class), 2);
	}

	@Test
	public void facebookAndTwitterPostPoliciesAreChosen() {
		start();
		CosmoSettingsFacebook facebook = fromSettings(R.id.fb_post_settings, CosmoSettingsFacebook.class);
		// With the policy null, radio 3 is on.
		assertChosen(facebook, 3);
		// Radio 2 is once, and the choice is both set in the static field and stored.
		facebook.findViewById(R.id.radio_button_2).performClick();
		assertEquals(SocialSharing.POST_ONCE, SocialSharing.fbPostOptionSelected);
		assertEquals(SocialSharing.POST_ONCE, prefs().getString("fbPostOptionSelected", null)); // kept for the next start
		assertChosen(fromSettings(R.id.fb_post_settings, CosmoSettingsFacebook.class), 2);

		CosmoSettingsTwitter twitter = fromSettings(R.id.twit_twit_settings, CosmoSettingsTwitter.class);
		// Radio 1 of the tweet screen is always.
		twitter.findViewById(R.id.radio_button_1_textview).performClick();
		assertEquals(SocialSharing.POST_ALWAYS, SocialSharing.twitterOptionSelected);
		assertEquals(SocialSharing.POST_ALWAYS, prefs().getString("twitterOptionSelected", null));
		// The back button closes the screen; the choice made before it is kept.
		twitter.findViewById(R.id.back_btn).performClick();
		assertTrue(twitter.isFinishing());
		assertChosen(fromSettings(R.id.twit_twit_settings, CosmoSettingsTwitter.class), 1);
	}

	@Test
	public void otherScreenSendsFeedbackAndOpensTheManualAndAbout() {
		start();
		CosmoOtherActivity other = fromSettings(R.id.about, CosmoOtherActivity.class);
		other.findViewById(R.id.cosmofeedbackRelative).performClick();
		Intent mail = next(null).getParcelableExtra(Intent.EXTRA_INTENT);
		// The feedback mail goes to Settings.feedbackEmail with Settings.feedbackSubject as its
		// subject.
		assertArrayEquals(new String[] { Settings.feedbackEmail }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Settings.feedbackSubject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		other.findViewById(R.id.cosmoManualRelative).performClick();
		next(HelpWizardActivity.class);
		other.findViewById(R.id.cosmoAboutRelative).performClick();
		CosmoSettingsAbout about = Robolectric.buildActivity(CosmoSettingsAbout.class, next(CosmoSettingsAbout.class))
				.setup().get();
		// The version line is the app name followed by 1.0.
		assertEquals(about.getString(R.string.app_name) + " 1.0", text(about, R.id.app_name_version));
	}

	// ---- the reader's pop-ups ----

	@Test
	public void viewPopUpZoomsAndTurnsNightModeOn() {
		ReaderActivity reader = openReader();
		// The page count before zooming; larger text spreads the same book over more pages.
		int pages = reader.getPageProvider().getPages();
		click(reader, R.id.format_btn);
		ReaderView view = popUp(ReaderView.class);
		view.findViewById(R.id.zoomin).performClick();
		assertTrue(reader.getPageProvider().getPages() > pages);
		view.findViewById(R.id.night).performClick();
		assertTrue(reader.getPageProvider().nighMode());
		// In night mode the pixel at (2, 2) of the current page is opaque black.
		assertEquals(0xff000000, reader.getPageProvider().getCurrent().getPixel(2, 2));
		view.findViewById(R.id.view_close_btn).performClick();
		assertTrue(view.isFinishing());
	}

	@Test
	public void goToPopUpListsJumpToTheirPages() {
		ReaderActivity reader = openReader();
		// Selects words 3 to 5 of page 1 and returns the words shown.
		String[] words = select(reader, 3, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // highlight, on page 1
		click(reader, R.id.next);
		click(reader, R.id.bookmark); // page 2
		click(reader, R.id.next);
		goTo(reader, R.id.notes_view);
		popUp(ReaderNotesPopUp.class).findViewById(R.id.add_note_btn).performClick();
		((EditText) reader.findViewById(R.id.note_editor)).setText("Check the tide");
		centerTap(reader); // saves the note, on page 3
		click(reader, R.id.next);
		// Three next taps lead to page 4; the first two characters of the page label are the
		// number and its slash.
		assertEquals("4/", text(reader, R.id.page).substring(0, 2));

		goTo(reader, R.id.bookmarks_view);
		assertEquals("2", clickRow(popUp(ReaderBookmarksPopUp.class), 0, R.id.content));
		assertEquals("2/", text(reader, R.id.page).substring(0, 2));
		goTo(reader, R.id.notes_view);
		assertEquals("Check the tide", clickRow(popUp(ReaderNotesPopUp.class), 0, R.id.content));
		assertEquals("3/", text(reader, R.id.page).substring(0, 2));
		goTo(reader, R.id.highlights_view);
		// A highlight is titled by its three selected words joined with spaces.
		assertEquals(words[0] + " " + words[1] + " " + words[2],
				clickRow(popUp(ReaderHighlightsPopUp.class), 0, R.id.highlightTitle));
		assertEquals("1/", text(reader, R.id.page).substring(0, 2));
		goTo(reader, R.id.toc_view);
		// Row 2 of the contents list is the chapter named.
		assertEquals("2. The Storm", clickRow(popUp(ReaderToCPopUp.class), 2, R.id.content));
		// After the jump, the page text begins with that chapter's title.
		assertTrue(NativeCalls.getNativeCalls().getText(0, 0, 9999, 9999).startsWith("The Storm"));
	}

	@Test
	public void highlightsListJumpsToTheHighlightShownWhenAnotherHasANote() {
		ReaderActivity reader = openReader();
		select(reader, 3, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // with a note: listed with the notes
		((EditText) reader.findViewById(R.id.highlight_editor)).setText("Who keeps it?");
		centerTap(reader);
		click(reader, R.id.next);
		click(reader, R.id.next);
		// A plain highlight two pages on, on page 3.
		String[] words = select(reader, 3, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Going back to page 1 means the jump below must cross pages to land.
		click(reader, R.id.previous);
		click(reader, R.id.previous);

		goTo(reader, R.id.highlights_view);
		// Row 0 is the plain highlight on page 3; the one with a note is listed with the notes
		// instead.
		assertEquals(words[0] + " " + words[1] + " " + words[2],
				clickRow(popUp(ReaderHighlightsPopUp.class), 0, R.id.highlightTitle));
		assertEquals("3/", text(reader, R.id.page).substring(0, 2));
	}

	@Test
	public void purchasesFoundBySearchDownloadTheBookTapped() throws Exception {
		buy("moby", "pride");
		start();
		CloudGridActivity cloud = purchasesTab();
		cloud.findViewById(R.id.search_btn).performClick();
		enter(cloud.findViewById(R.id.search_string), "pride");
		assertEquals(Arrays.asList("Pride and Prejudice"), titles(cloud.findViewById(R.id.grid), R.id.book_title));
		tile(cloud, 0).findViewById(R.id.book_cover).performClick();
		download(cloud, new File(books, "pride.epub"));
		// Only the book tapped is downloaded.
		assertFalse(new File(books, "moby.epub").exists());
	}

	@Test
	public void onlyTheHomeTabAsksANewUserToLogIn() {
		Settings.user = "";
		start();
		// The home tab starts the login screen in wizard mode.
		assertTrue(next(LoginActivity.class).getBooleanExtra("ISWIZARD", false));
		tabs.selectLibraryTab();
		CloudGridActivity cloud = (CloudGridActivity) tabs.getCurrentActivity();
		// The purchases tab shows its not-connected panel and starts no screen.
		assertEquals(View.VISIBLE, cloud.findViewById(R.id.cosmo_not_connected_linear).getVisibility());
		assertNull(shadowOf((Activity) tabs).getNextStartedActivity());
	}

	@Test
	public void postPolicyScreensShowAChoiceEqualInValue() {
		start();
		// values built at run time, not the literals the screens compare with
		SocialSharing.fbPostOptionSelected = new String(SocialSharing.POST_ONCE);
		// new String gives an equal but distinct object, so the chosen radio still shows only when
		// the screen compares by value.
		assertChosen(fromSettings(R.id.fb_post_settings, CosmoSettingsFacebook.class), 2);
		SocialSharing.twitterOptionSelected = new String(SocialSharing.POST_ALWAYS);
		assertChosen(fromSettings(R.id.twit_twit_settings, CosmoSettingsTwitter.class), 1);
	}

	// ---- helpers ----

	/** A paid order of the user "reader" for the catalogue books named, on a replacement Hub server. */
	private void buy(String... ids) throws Exception {
		// Each call starts a fresh server; Settings.base points the app at it, and the password
		// lets the user "reader" fetch the order.
		hub = HubServer.start();
		Settings.base = hub.shopUrl();
		Settings.password = "secret";
		Screens.buy(hub, ids);
		// Hub state is reset after the order, so the app reads it from the new server.
		Hub.reset();
	}

	/** The purchases tab, once the user's purchases have come. */
	private CloudGridActivity purchasesTab() throws Exception {
		tabs.selectLibraryTab();
		CloudGridActivity cloud = (CloudGridActivity) tabs.getCurrentActivity();
		// Waits until the grid shows exactly the two bought titles in this order; tile positions
		// in the purchase tests depend on it.
		waitFor(() -> titles(cloud.findViewById(R.id.grid), R.id.book_title).equals(Arrays.asList("Moby Dick", "Pride and Prejudice")));
		return cloud;
	}

	private static View tile(Activity screen, int position) {
		AbsListView grid = screen.findViewById(R.id.grid);
		// populateItems lays out the grid's children so that getChildAt returns a view.
		shadowOf(grid).populateItems();
		return grid.getChildAt(position);
	}

	/** Opens the tabs as the start screen does; the home tab shows first. */
	private void start() {
		// setup runs the activity through create, start and resume; idle then lets the home tab
		// finish its first load before the activity is taken.
		tabsController = Robolectric.buildActivity(TabControllerActivity.class).setup();
		tabs = tabsController.get();
		idle();
		// This cast holds only while the partner skin is in effect.
		home = (HomeGridActivity) tabs.getCurrentActivity();
	}

	/** Opens the settings tab, taps the button and runs the screen it starts. */
	private <T extends Activity> T fromSettings(int button, Class<T> screen) {
		tabs.selectSettingsTab();
		tabs.getCurrentActivity().findViewById(button).performClick();
		// next asserts the screen class before the intent is replayed into it.
		return Robolectric.buildActivity(screen, next(screen)).setup().get();
	}

	/** The radio images of a settings screen: only the chosen one (1 to 3) is on. */
	private static void assertChosen(Activity screen, int chosen) {
		int[] radios = { R.id.radio_button_1, R.id.radio_button_2, R.id.radio_button_3 };
		for (int i = 0; i < 3; i++) {
			BitmapDrawable image = (BitmapDrawable) ((ImageView) screen.findViewById(radios[i])).getDrawable();
			// Tells on from off by the drawable resource the bitmap was made from; for chosen 2,
			// only index 1 expects the on image.
			assertEquals(i + 1 == chosen ? R.drawable.cosmo_radio_btn_on : R.drawable.cosmo_radio_btn_off,
					shadowOf(image.getBitmap()).getCreatedFromResId());
		}
	}

	/** Starts the app, taps the first book and runs the reader it starts. */
	private ReaderActivity openReader() {
		start();
		// Tile 0 is Borders, the newest book.
		tile(0).findViewById(R.id.book_cover).performClick();
		idle();
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, next(ReaderActivity.class)).setup().get();
		// The reader opens with its first page settled before any selection or tap.
		settle();
		return reader;
	}

	/** The reader's info button opens the go-to pop-up; a tap there opens the list named. */
	private void goTo(ReaderActivity reader, int list) {
		click(reader, R.id.info_btn);
		ReaderGoToPopUp goTo = popUp(ReaderGoToPopUp.class);
		goTo.findViewById(list).performClick();
		// The go-to pop-up closes on its own after the tap.
		assertTrue(goTo.isFinishing());
	}

	private <T extends Activity> T popUp(Class<T> popUp) {
		T started = Robolectric.buildActivity(popUp, next(popUp)).setup().get();
		idle();
		return started;
	}

	/** Taps a row of a list pop-up, which closes it: returns the row's text. */
	private static String clickRow(ListActivity popUp, int row, int textId) {
		ListView list = popUp.getListView();
		shadowOf(list).populateItems();
		// The row text is read before the click, since the pop-up finishes on it.
		String text = text(list.getChildAt(row), textId);
		shadowOf(list).performItemClick(row);
		assertTrue(popUp.isFinishing());
		idle();
		return text;
	}

	/** Taps the sort button, then a row of the sort pop-up, which closes and the home tab returns. */
	private void sortBy(int row) {
		home.findViewById(R.id.sort_btn).performClick();
		SortPopUp sort = Robolectric.buildActivity(SortPopUp.class, next(SortPopUp.class)).setup().get();
		sort.findViewById(row).performClick();
		// The sort pop-up must have closed, and the tabs are resumed so the home grid shows the
		// new order.
		backFrom(sort);
	}

	/** The edit button of a tile opens the edit pop-up for its book. */
	private EditPopUp edit(View tile) {
		tile.findViewById(R.id.book_cover_edit).performClick();
		// The edit pop-up is replayed from the intent the tile's edit button started.
		return Robolectric.buildActivity(EditPopUp.class, next(EditPopUp.class)).setup().get();
	}

	private void backFrom(Activity popUp) {
		assertTrue(popUp.isFinishing());
		// Pausing and resuming the tabs stands for the return from the pop-up.
		tabsController.pause().resume();
	}

	private String readerStarted() {
		idle(); // the progress dialog shown meanwhile draws
		Intent intent = next(ReaderActivity.class);
		// Every book opening here uses the showfile command, with the path in filename.
		assertEquals("showfile", intent.getStringExtra("command"));
		return intent.getStringExtra("filename");
	}

	/** The next activity started; of the given class unless null (a chooser). */
	private Intent next(Class<?> activity) {
		// Started activities are read from the tabs activity's shadow and taken one at a time in
		// order.
		Intent intent = shadowOf((Activity) tabs).getNextStartedActivity();
		// With null, the intent's action must be the chooser; otherwise its component class must
		// match.
		assertEquals(activity == null ? Intent.ACTION_CHOOSER : activity.getName(),
				activity == null ? intent.getAction() : intent.getComponent().getClassName());
		return intent;
	}

	private String lastRead() {
		return text(home.findViewById(R.id.last_section), R.id.book_title);
	}

	private View tile(int position) {
		return tile(home, position);
	}

	private AbsListView grid() {
		return home.findViewById(R.id.grid);
	}

	private AbsListView list() {
		return home.findViewById(R.id.home_list);
	}

	/** A store book: its licence file (.acsm) and the EPUB fulfilled next to it, as the reader left them. */
	private void acsm(String title, String author, int age) throws Exception {
		// The licence XML holds only title, creator and format.
		Files.write(new File(books, title + ".acsm").toPath(), ("<fulfillmentToken><resourceItemInfo><metadata><title>"
				+ title + "</title><creator>" + author + "</creator><format>application/epub+zip</format>"
				+ "</metadata></resourceItemInfo></fulfillmentToken>").getBytes(StandardCharsets.UTF_8));
		File book = new File(books, title + ".EPUB");
		try (InputStream in = getClass().getResourceAsStream("/books/sample.epub")) {
			Files.copy(in, book.toPath());
		}
		// Each book gets the same base time plus its age in minutes: age 3 gives base + 180000 ms,
		// later than age 2 (base + 120000), so Borders sorts newest.
		book.setLastModified(1000000000000L + age * 60000L);
	}
}
