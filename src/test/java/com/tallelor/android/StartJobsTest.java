package com.tallelor.android;

import static com.tallelor.android.Screens.clickRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.BooksCatalogActivity;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.activities.InfoActivity;
import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.activities.SplashScreenActivity;
import com.tallelor.android.activities.StoreBasketActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.slidemenu.MenuActivity;
import com.tallelor.rrsheth.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.CloudServer;
import stubs.HubServer;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private HubServer hub;
	private CloudServer cloud;

	@Before
	public void servers() throws Exception {
		// The Hub starts first because the Cloud server is given its shop URL.
		hub = HubServer.start();
		cloud = CloudServer.start(hub.shopUrl());
		Settings.base = hub.shopUrl();
		Settings.cloudUrl = cloud.baseUrl();
		// the plain skin and the app's own store screen, whatever tests before chose
		Settings.store = "";
		// An empty web store URL keeps the app's own store screen; the store button's basket check
		// depends on it.
		Settings.webStoreUrl = "";
	}

	@After
	public void stop() {
		cloud.stop();
		hub.stop();
	}

	/** The launcher opens the home tab; the slide menu's rows and the store's basket button reach every tab. */
	@Test
	public void launcherOpensHomeAndTheSlideMenuEachTab() throws Exception {
		TabControllerActivity tabs = start();
		// The launcher's first tab is the one tagged "home".
		assertEquals("home", tabs.getTabHost().getCurrentTabTag());
		assertTrue(tabs.getCurrentActivity() instanceof HomeActivity);

		choose(tabs, "Library", LibraryActivity.class);
		choose(tabs, "Store", BooksCatalogActivity.class);
		tabs.getCurrentActivity().findViewById(R.id.basketbtn).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof StoreBasketActivity);
		assertEquals(tabs.getString(R.string.empty_basket_hint),
				((TextView) tabs.getCurrentActivity().findViewById(android.R.id.empty)).getText().toString());
		choose(tabs, "Settings", ApplicationSettingsActivity.class);
		choose(tabs, "Info", InfoActivity.class);
		choose(tabs, "Home", HomeActivity.class);
	}

	/** On a tablet the tab bar shows and switches tabs; the MENU key hides and shows it. */
	@Test
	@Config(qualifiers = "xlarge")
	public void tabletTabBarSwitchesTabsAndMenuKeyTogglesIt() throws Exception {
		TabControllerActivity tabs = start();
		ViewFlipper bar = (ViewFlipper) tabs.findViewById(R.id.viewFlipper);
		// Child 1 of the flipper is the visible tab bar and child 0 the hidden one, as the MENU
		// key checks below show.
		assertEquals(1, bar.getDisplayedChild());
		tabs.findViewById(R.id.settings_tab).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof ApplicationSettingsActivity);
		tabs.findViewById(R.id.yourbooks_btn).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof LibraryActivity);

		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(0, bar.getDisplayedChild());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(1, bar.getDisplayedChild());
	}

	/** A book link the app is opened with goes from the start screen to the tabs, which download it. */
	@Test
	public void aBookLinkTheAppIsOpenedWithIsDownloaded() throws Exception {
		byte[] epub = Files.readAllBytes(Paths.get(getClass().getResource("/books/sample.epub").toURI()));
		HttpServer books = LibraryJobsTest.serve("/sample.epub", "application/epub+zip", epub);
		try {
			Uri link = Uri.parse("http://127.0.0.1:" + books.getAddress().getPort() + "/sample.epub");
			Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
			// The splash passes the link to the tabs; started() keeps the looper running and
			// sleeping until the tabs are started.
			Robolectric.buildActivity(TabControllerActivity.class, started(TabControllerActivity.class)).setup();
		} finally {
			// The server is stopped in finally even if a start fails. The file is read only after
			// that, so the download must have finished within the setup above.
			books.stop(0);
		}
		File book = new File(Environment.getExternalStorageDirectory(), "Digital Editions/sample.epub");
		assertArrayEquals(epub, Files.readAllBytes(book.toPath()));
	}

	/** Recreated after a crash without the start screen, the home tab closes instead of crashing again. */
	@Test
	public void homeRecreatedWithoutTheStartScreenCloses() {
		Settings.startedNormally = false;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		assertTrue(home.isFinishing());
		// Activity sets mCalled when super.onCreate runs; finishing without it would make the
		// system throw.
		assertTrue("super.onCreate ran, as the system requires", ReflectionHelpers.<Boolean>getField(home, "mCalled"));
	}

	/** The launcher as the system starts it, then the tabs it starts once the Hub and Cloud are up. */
	private TabControllerActivity start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent tabs = started(TabControllerActivity.class);
		assertTrue(splash.isFinishing());
		// The splash clears its static instance once it finishes.
		assertNull(SplashScreenActivity.getInstance());
		return Robolectric.buildActivity(TabControllerActivity.class, tabs).setup().get();
	}

	/** Opens the slide menu from the shown tab and taps the row titled {@code row}. */
	private void choose(TabControllerActivity tabs, String row, Class<? extends Activity> tab) throws Exception {
		tabs.getCurrentActivity().findViewById(R.id.disclosebtn).performClick();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, started(MenuActivity.class)).setup().get();
		// The looper is run so that the menu's rows are in the list before a row is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		clickRow((ListView) menu.findViewById(android.R.id.list), R.id.menuTitle, row);
		// One second of looper time runs the delayed work the tap posts, including the menu
		// closing and the tab switch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(menu.isFinishing());
		assertTrue(row, tab.isInstance(tabs.getCurrentActivity()));
	}

	/** Runs the app until it starts an activity of the given class (others it starts are left). */
	private Intent started(Class<? extends Activity> type) throws InterruptedException {
		// At most 3000 rounds, each sleeping 10 ms when nothing was started, gives about 30 s of
		// waiting for the Hub and Cloud replies. Intents of other classes are taken off the queue
		// and dropped.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(type.getName())) {
				return next;
			}
			if (next == null) {
				Thread.sleep(10);
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}
}
