/*
 * Drives the sharing features through Robolectric. Each test starts with the tab controller set up
 * on its settings tab, the static sharing state cleared by newProcess, and one EPUB written to the
 * Digital Editions folder of external storage. Facebook posts are read back from the posts list of
 * the application's Facebook object, filtered by their target key. Tweets are read from
 * TweetER.posted. The helpers replay the screens the app starts: choose sets a post policy through
 * a settings dialog, openBook builds the ReaderActivity from the intent the home tab started, and
 * selectionMenu taps an item of the menu that a text selection shows.
 */
package com.tallelor.android;

import static com.tallelor.android.Screens.clickRow;
import static com.tallelor.android.Screens.idle;
import static com.tallelor.android.Screens.latestMessage;
import static com.tallelor.android.Screens.nextScreen;
import static com.tallelor.android.Screens.select;
import static com.tallelor.android.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;
import com.tallelor.twitter.TwitterActivity;
import com.tallelor.twitter.TwitterHandler;
import com.tallelor.twitter.TwitterLoginActivityFinal;
import com.twitterapime.rest.TweetER;

import gr.alverix.android.reader.ReaderActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Facebook and Twitter (plain stand-ins that record what was posted), e-mail and SMS. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/**
	 * Kept so twitterLogin and backFrom-like steps can pause and resume the tabs, putting them
	 * back in the foreground after another screen was used.
	 */
	private ActivityController<TabControllerActivity> tabsController;
	/**
	 * Taken once in setUp and reused; choose reselects the settings tab before it clicks here,
	 * since home() switches tabs.
	 */
	private ApplicationSettingsActivity settings;
	/**
	 * openBook reads the started intent from this field, so a test must assign it through home()
	 * before calling openBook.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// Static state outlives a test in the same JVM, so it is cleared both here and in
		// tearDown.
		newProcess();
		// Tweets from an earlier test would otherwise count in the size checks.
		TweetER.posted.clear();
		// StartJobsTest shows the home tab finishing at creation when this is false, so it is set
		// as if the start screen had run.
		Settings.startedNormally = true;
		// An empty store keeps the standard skin, not the partner skin that CosmoJobsTest selects.
		Settings.store = "";
		Settings.currentFolder = null;
		ThemeManager.SIMPLETHEME = true;
		ReaderActivity.currentBook = null;
		// openBook and the share buttons act on row 0, which is the one book written here.
		File library = new File(Environment.getExternalStorageDirectory(), "Digital Editions");
		library.mkdirs();
		LibraryJobsTest.epub(library, "alpha.epub", "Alpha", 1);
		// the tabs as the start screen opens them; the settings tab first
		tabsController = Robolectric.buildActivity(TabControllerActivity.class).setup();
		tabsController.get().selectSettingsTab();
		// getCurrentActivity returns the selected tab's activity, so this cast holds only after
		// selectSettingsTab.
		settings = (ApplicationSettingsActivity) tabsController.get().getCurrentActivity();
	}

	@After
	public void tearDown() throws Exception {
		// Cleared again so later test classes do not inherit a Facebook or Twitter session.
		newProcess();
	}

	@Test
	public void facebookLoginAndLogoutInTheSettingsTab() {
		Button facebook = (Button) settings.findViewById(R.id.facebook_btn);
		assertEquals("Log in to Facebook", facebook.getText().toString());
		facebook.performClick();
		// The button text is read only after idle has let the login work finish.
		idle();
		assertEquals("Log out of Facebook", facebook.getText().toString());
		// Checks the session itself, not only the label.
		assertTrue(DigiBooksApplication.getFacebook().isSessionValid());

		// The same button logs out on its second click, and the label changes without an idle.
		facebook.performClick();
		assertEquals("Log in to Facebook", facebook.getText().toString());
		assertEquals("You have logged out of Facebook.", latestMessage());
	}

	@Test
	public void twitterLoginAndLogoutInTheSettingsTab() {
		Button twitter = (Button) settings.findViewById(R.id.Twitter);
		assertEquals("Log in to Twitter", twitter.getText().toString());
		// After twitterLogin the tabs have been paused and resumed, and only then is the button
		// label read.
		twitterLogin();
		assertEquals("Log out of Twitter", twitter.getText().toString());

		twitter.performClick();
		assertEquals("Log in to Twitter", twitter.getText().toString());
		assertEquals("You have logged out of Twitter.", latestMessage());
	}

	@Test
	public void thePostPoliciesAreChosenInTheSettingsAndKeptAcrossARestart() throws Exception {
		// Row positions map to policies as the asserts show: 0 is always, 1 is once, 2 is never.
		choose(R.id.fb_post_settings, 0);
		assertEquals("always", SocialSharing.fbPostOptionSelected);
		choose(R.id.fb_post_settings, 1);
		assertEquals("once", SocialSharing.fbPostOptionSelected);
		choose(R.id.twit_twit_settings, 2);
		assertEquals("never", SocialSharing.twitterOptionSelected);
		choose(R.id.twit_twit_settings, 0);
		assertEquals("always", SocialSharing.twitterOptionSelected);

		// newProcess nulls both policies, so the values asserted after loadSettings can only come
		// from what the dialogs stored.
		newProcess();
		Settings.loadSettings(RuntimeEnvironment.getApplication());
		assertEquals("once", SocialSharing.fbPostOptionSelected);
		assertEquals("always", SocialSharing.twitterOptionSelected);
	}

	@Test
	public void openingABookPostsAndTweetsByThePolicy() {
		settings.findViewById(R.id.facebook_btn).performClick();
		twitterLogin();
		choose(R.id.fb_post_settings, 1);
		choose(R.id.twit_twit_settings, 1);
		home = home();

		// With once for both services, two openings of the same book give one post and one tweet.
		openBook();
		openBook();
		assertEquals(1, posts("me/feed").size());
		assertEquals("I am reading ''Alpha, Ann'' e-book with DigiBooks", posts("me/feed").get(0).getString("message"));
		assertEquals(Arrays.asList("ann: I'm reading Alpha, Ann with DigiBooks http://books.example"), TweetER.posted);

		// Switching to always makes the next opening post and tweet again, so each count rises to
		// two.
		choose(R.id.fb_post_settings, 0);
		choose(R.id.twit_twit_settings, 0);
		openBook();
		assertEquals(2, posts("me/feed").size());
		assertEquals(2, TweetER.posted.size());

		// With never, a further opening leaves both counts at two.
		choose(R.id.fb_post_settings, 2);
		choose(R.id.twit_twit_settings, 2);
		openBook();
		assertEquals(2, posts("me/feed").size());
		assertEquals(2, TweetER.posted.size());
	}

	@Test
	public void sharesABookOnFacebookAndTwitter() {
		settings.findViewById(R.id.facebook_btn).performClick();
		home = home();
		ListView list = home.getListView();
		// populateItems lays out the rows so that getChildAt(0) returns the first book's row.
		shadowOf(list).populateItems();

		list.getChildAt(0).findViewById(R.id.facebook).performClick();
		List<Bundle> shared = posts("stream.publish");
		assertEquals(1, shared.size());
		// The attachment is a JSON string, and only its name field is checked.
		assertTrue(shared.get(0).getString("attachment").contains("\"name\":\"Alpha, Ann\""));

		list.getChildAt(0).findViewById(R.id.twitter).performClick();
		TwitterActivity tweet = Robolectric.buildActivity(TwitterActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("I am reading Alpha, Ann with DigiBooks.", ((EditText) tweet.findViewById(R.id.message)).getText().toString());
		// 101 is 140 minus the 39 characters of the prefilled message.
		assertEquals("101 characters left", ((TextView) tweet.findViewById(R.id.characters)).getText().toString());
		tweet.findViewById(R.id.send).performClick();
		// not logged in yet: the Twitter login comes first
		TwitterLoginActivityFinal login = Robolectric.buildActivity(TwitterLoginActivityFinal.class,
				shadowOf(tweet).getNextStartedActivity()).setup().get();
		enter(login, "ann", "secret");
		// The second send, made after the login screen finished, posts the tweet and closes the
		// tweet screen.
		tweet.findViewById(R.id.send).performClick();
		// Each recorded tweet is the user name, a colon and a space, then the text.
		assertEquals(Arrays.asList("ann: I am reading Alpha, Ann with DigiBooks."), TweetER.posted);
		assertTrue(tweet.isFinishing());
	}

	@Test
	public void sharesASelectionAndSendsItByEmailAndSms() {
		settings.findViewById(R.id.facebook_btn).performClick();
		home = home();
		ReaderActivity reader = openBook();

		// Menu item 4 posts the selection to Facebook, item 6 sends it by e-mail through a
		// chooser, and item 7 sends it by SMS.
		selectionMenu(reader, 4);
		assertTrue(posts("stream.publish").get(0).getString("attachment").contains("\"name\":\"Alpha text.\""));

		selectionMenu(reader, 6);
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual SEND intent in EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/html", email.getType());
		assertEquals("DigiBooks", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Alpha text.", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		selectionMenu(reader, 7);
		Intent sms = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Alpha text.", sms.getStringExtra("sms_body"));
	}

	@Test
	public void aReaderStartedForAnotherCommandPostsNothing() {
		settings.findViewById(R.id.facebook_btn).performClick();
		twitterLogin();
		choose(R.id.fb_post_settings, 0);
		choose(R.id.twit_twit_settings, 0);
		home = home();
		openBook();
		// The posts from the normal opening are dropped, so only what the second reader does is
		// counted.
		DigiBooksApplication.getFacebook().posts.clear();
		TweetER.posted.clear();
		// e.g. the Adobe ID deactivation, after a book was read in this process
		Robolectric.buildActivity(ReaderActivity.class, new Intent().putExtra("command", "deactivate")).create();
		assertEquals(0, DigiBooksApplication.getFacebook().posts.size());
		assertEquals(0, TweetER.posted.size());
	}

	// ---- helpers

	/** Logs in to Twitter from the settings tab as "ann". */
	private void twitterLogin() {
		settings.findViewById(R.id.Twitter).performClick();
		TwitterLoginActivityFinal login = nextScreen(settings, TwitterLoginActivityFinal.class);
		enter(login, "ann", "secret");
		// Pausing and resuming the tabs brings them back after the login screen, before callers
		// read the Twitter button.
		tabsController.pause().resume();
	}

	private static void enter(TwitterLoginActivityFinal login, String user, String password) {
		((EditText) login.findViewById(R.id.twitter_username)).setText(user);
		((EditText) login.findViewById(R.id.twitter_password)).setText(password);
		login.findViewById(R.id.twitter_login_btn).performClick();
		// The login screen finishes itself once the login goes through; otherwise the test stops
		// here.
		assertTrue(login.isFinishing());
	}

	/** Opens the settings' option dialog behind button and taps the row at position, then OK. */
	private void choose(int button, int position) {
		// home() may have switched to the home tab, and the policy buttons live in the settings
		// activity.
		tabsController.get().selectSettingsTab();
		settings.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		shadowOf(list).populateItems();
		View row = list.getChildAt(position);
		// The rows of the two dialogs use different ids for their text column.
		View text = row.findViewById(button == R.id.fb_post_settings ? R.id.fb_option_col : R.id.tweeter_option_col);
		// the Facebook rows act on touch, the tweet rows on click
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN at (1, 1) is sent, then a click, so each kind of row gets the event
		// it reacts to.
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		text.performClick();
		// OK commits the row chosen; idle then runs what the commit queued.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private HomeActivity home() {
		// Selecting first makes getCurrentActivity return the home activity; callers keep the
		// result in the home field.
		tabsController.get().selectHomeTab();
		return (HomeActivity) tabsController.get().getCurrentActivity();
	}

	/** Taps the first book on the home tab and starts the reader as the app does. */
	private ReaderActivity openBook() {
		// Calls home() again, so the home tab is selected even if choose left the settings tab
		// showing.
		clickRow(home().getListView(), 0);
		// The home tab starts the reader for a result; since Robolectric starts no activity
		// itself, that intent is replayed into a new ReaderActivity.
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ReaderActivity.class, started).setup().get();
	}

	/** Selects the first two words on the page (touch, hold, drag) and taps the item of the menu shown. */
	private static void selectionMenu(ReaderActivity reader, int item) {
		settle();
		// Words 0 and 1 of the page make up the selection.
		select(reader, 0, 1);
		// The item is picked by its position in the menu dialog that the selection opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * Keeps the recorded posts whose target matches, in order; the list is empty if none match, so
	 * a caller's get(0) fails when nothing was posted.
	 */
	private static List<Bundle> posts(String target) {
		Facebook fb = DigiBooksApplication.getFacebook();
		List<Bundle> posts = new java.util.ArrayList<Bundle>();
		for (Bundle post : fb.posts) {
			// Calling equals on target handles posts that have no target string.
			if (target.equals(post.getString("target"))) {
				posts.add(post);
			}
		}
		return posts;
	}

	/** The sharing state as a new process has it. */
	static void newProcess() throws Exception {
		SocialSharing.currentFb = null;
		SocialSharing.fbPostOptionSelected = null;
		SocialSharing.twitterOptionSelected = null;
		TwitterHandler.userAccountManager = null;
		// The Facebook object sits in a private static field; reflection clears it as a new
		// process would.
		Field facebook = DigiBooksApplication.class.getDeclaredField("facebook");
		facebook.setAccessible(true);
		facebook.set(null, null);
		// The Dropbox state is cleared as well, by that test class's own reset.
		DropboxJobsTest.newProcess();
	}
}
