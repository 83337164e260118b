/*
 * Builds the settings activity under Robolectric, taps its buttons, and builds each screen a
 * button starts from the intent it sent. Language and theme choices are checked by reloading them
 * into the static Settings and ThemeManager fields. Feedback, about and the help wizard are
 * checked through the intents, web view and images they produce. The menu test serves an RSS feed
 * from a local HTTP server and follows it into the info screen's news list. tearDown restores the
 * static fields the tests change, because those fields outlive each test.
 */
package com.tallelor.android;

import static com.tallelor.android.Screens.nextScreen;
import static com.tallelor.android.Screens.press;
import static com.tallelor.android.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.tallelor.android.activities.AboutActivity;
import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.HelpWizardActivity;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.activities.InfoActivity;
import com.tallelor.android.activities.SelectLanguageActivity;
import com.tallelor.android.activities.SortActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.activities.ThemeActivity;
import com.tallelor.android.slidemenu.MenuActivity;
import com.sun.net.httpserver.HttpServer;
import com.tallelor.rrsheth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The settings tab and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Built fresh in setUp, after the static fields it reads are set.
	 */
	private ApplicationSettingsActivity settings;

	@Before
	public void setUp() {
		Settings.user = "reader";
		Settings.store = "";
		ThemeManager.SIMPLETHEME = true;
		ThemeManager.SPECIALTHEME = false;
		settings = Robolectric.setupActivity(ApplicationSettingsActivity.class);
	}

	@After
	public void tearDown() {
		// Restored because these static fields outlive the test.
		Settings.locale = Settings.language_code[0];
		Settings.newsRss = Settings.infoUrl = Settings.manualUrl = "";
		ThemeManager.SIMPLETHEME = true;
		ThemeManager.SPECIALTHEME = false;
	}

	@Test
	public void languageChoiceBecomesTheSavedLocale() {
		// Position 1 picks the second language; done saves it and closes the screen.
		SelectLanguageActivity language = open(R.id.language, SelectLanguageActivity.class);
		((Spinner) language.findViewById(R.id.language)).setSelection(1);
		language.findViewById(R.id.done).performClick();
		assertTrue(language.isFinishing());

		// Nulled so that the assert proves loadSettings read the saved value rather than the one
		// left in memory.
		Settings.locale = null;
		Settings.loadSettings(settings);
		assertEquals("el", Settings.locale);
	}

	@Test
	public void themeChoiceIsStoredAndUsedByTheScreensBuiltAfterIt() {
		// Before any theme is chosen, SortActivity's content root has no background.
		assertNull(background(Robolectric.setupActivity(SortActivity.class)));
		ThemeActivity theme = open(R.id.theme, ThemeActivity.class);
		ListView rows = theme.getListView();
		shadowOf(rows).populateItems();
		assertTrue(((RadioButton) rows.getChildAt(0)).isChecked());
		// Picking the second row asks for confirmation; the positive button stores the choice and
		// closes the screen.
		rows.getChildAt(1).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(theme.isFinishing());

		// the next start reads the stored choice
		ThemeManager.SPECIALTHEME = false;
		// The flag was reset to false just before, so only a reread of the stored choice can make
		// it true.
		ThemeManager.initThemeBools(theme);
		assertTrue(ThemeManager.SPECIALTHEME);
		assertNotNull(background(Robolectric.setupActivity(SortActivity.class)));
	}

	@Test
	public void helpWizardShowsItsFiveScreensInTurn() {
		HelpWizardActivity wizard = open(R.id.helpwizard, HelpWizardActivity.class);
		ImageView screen = wizard.findViewById(R.id.screenimage);
		// One image per Next tap; the fifth tap closes the wizard.
		int[] screens = { R.drawable.wizard_3a, R.drawable.wizard_3b, R.drawable.wizard_3c, R.drawable.wizard_3d,
				R.drawable.wizard_3e };
		for (int expected : screens) {
			// getCreatedFromResId names the drawable resource the shown bitmap was decoded from.
			assertEquals(expected, shadowOf(((BitmapDrawable) screen.getDrawable()).getBitmap()).getCreatedFromResId());
			assertFalse(wizard.isFinishing());
			wizard.findViewById(R.id.next).performClick();
		}
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutActivity about = open(R.id.about, AboutActivity.class);
		WebView page = about.findViewById(R.id.webview);
		// The page is loaded as data, so the check is on the last loadDataWithBaseURL call.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("DigiBooks 1.0"));
		about.findViewById(R.id.backToApp).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackOffersAnEmailToTheFeedbackAddress() {
		settings.findViewById(R.id.feedback).performClick();
		// Feedback starts a chooser that wraps a send intent to the configured address and
		// subject.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { Settings.feedbackEmail }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Settings.feedbackSubject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theMenuOpensInfoWhoseNewsTabListsTheFeed() throws Exception {
		// The first description is HTML escaped inside the XML, and the list must show it as plain
		// text.
		String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>DigiBooks</title>"
				+ "<item><title>New books this week</title><link>http://bookstore.example/new</link>"
				+ "<description>&lt;p&gt;Ten &lt;b&gt;new&lt;/b&gt; titles.&lt;/p&gt;</description></item>"
				+ "<item><title>Summer offers</title><link>http://bookstore.example/offers</link>"
				+ "<description>Half price.</description></item></channel></rss>";
		// serve answers /news.xml with the feed on a port the server picks.
		HttpServer server = LibraryJobsTest.serve("/news.xml", "application/rss+xml", feed.getBytes("UTF-8"));
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Settings.newsRss = base + "/news.xml";
		Settings.rssUrl = "";
		Settings.infoUrl = base + "/info.pdf";
		Settings.manualUrl = base + "/manual";
		Settings.startedNormally = true;
		// Runs the feed task's background part inline, so that idling the main looper delivers its
		// result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
			// The home tab's disclose button starts the menu, which is built from the intent the
			// tab controller recorded.
			HomeActivity.getInstance().findViewById(R.id.disclosebtn).performClick();
			MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf((Activity) tabs).getNextStartedActivity())
					.setup().get();
			ListView rows = menu.findViewById(android.R.id.list);
			assertEquals(5, rows.getCount());
			// The fifth of the menu's five rows opens info inside the tabs.
			shadowOf(rows).performItemClick(4);

			InfoActivity info = InfoActivity.getInstance();
			assertEquals(InfoActivity.class, tabs.getCurrentActivity().getClass());
			assertEquals(View.GONE, info.findViewById(R.id.latestbtn).getVisibility());
			// the info and manual documents are shown through the document viewer
			assertTrue(shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl().contains("url=" + base + "/info.pdf&"));
			// The manual URL gains an /en path part before it reaches the viewer.
			assertTrue(shadowOf((WebView) info.findViewById(R.id.webview3)).getLastLoadedUrl().contains("url=" + base + "/manual/en&"));
			info.findViewById(R.id.newsbtn).performClick();
			// Delivers the parsed feed before finally stops the server.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Stopped even when an assert fails.
			server.stop(0);
		}
		InfoActivity info = InfoActivity.getInstance();
		ListView articles = info.findViewById(android.R.id.list);
		shadowOf(articles).populateItems();
		assertEquals(2, articles.getChildCount());
		assertEquals("New books this week", text(articles.getChildAt(0), R.id.ArticleTitle));
		assertEquals("Ten new titles.", text(articles.getChildAt(0), R.id.ArticleDescription));
		// Tapping an article starts a chooser whose inner intent carries that article's link.
		articles.getChildAt(1).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals("http://bookstore.example/offers",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	/** Taps a settings button and builds the screen it starts. */
	private <T extends Activity> T open(int button, Class<T> screen) {
		// nextScreen builds the screen from the intent the button just started.
		settings.findViewById(button).performClick();
		return nextScreen(settings, screen);
	}

	private static Object background(Activity activity) {
		// The first child of the content frame is the layout root, and its background shows the
		// theme.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground();
	}
}
