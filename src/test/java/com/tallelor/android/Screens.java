package com.tallelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.activities.SplashScreenActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.hub.Hub;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.ReaderActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.HubServer;

/** What the job tests do on the app's screens alike: waiting, reading and typing text, dialogs, lists, the reader's page. */
public final class Screens {

	private Screens() {
	}

	public static void idle() {
		// Runs every task queued on the main looper that is due now, without moving its clock
		// forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks finish and their results reach the main thread. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 3000 rounds of 10 ms, about 30 seconds. Each round idles the main looper so
		// results posted by background threads get delivered.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Checks once more, so running out of rounds fails the test instead of letting it go on.
		assertTrue(done.getAsBoolean());
	}

	/** Starts the launcher as the system would and waits for it to open the tabs. */
	public static TabControllerActivity startApp(List<Intent> pending) throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The splash screen finishes once it has started the tabs, so the tabs' intent exists
		// after this wait.
		waitFor(splash::isFinishing);
		// Runs the tabs with the intent the splash screen sent. Any extras it carries reach the
		// activity.
		return Robolectric.buildActivity(TabControllerActivity.class, take(pending, TabControllerActivity.class)).setup().get();
	}

	/** Whether the app started an activity of this class that the test has not run yet (kept in pending). */
	public static boolean hasStarted(List<Intent> pending, Class<? extends Activity> type) {
		return started(pending, type) != null;
	}

	/** Takes the intent of the activity of this class that the app started. */
	public static Intent take(List<Intent> pending, Class<? extends Activity> type) {
		Intent started = started(pending, type);
		assertTrue("not started: " + type.getSimpleName(), started != null);
		// Removed so a later take cannot return the same start again.
		pending.remove(started);
		return started;
	}

	private static Intent started(List<Intent> pending, Class<? extends Activity> type) {
		// getNextStartedActivity hands out each start only once. Every start is kept in pending,
		// so starts of other classes are still there for later calls.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			pending.add(i);
		// Returns the first matching start in the order they were made. Intents without a
		// component are skipped.
		for (Intent i : pending)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return i;
		return null;
	}

	/** Runs the screen the activity started last, which must be of this class. */
	public static <T extends Activity> T nextScreen(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Throws a NullPointerException if the activity started nothing.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the text into the field and presses Enter there. */
	public static void enter(EditText field, String text) {
		field.setText(text);
		// Only the key-down event is sent, with no matching key-up.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The message of the latest alert dialog. */
	public static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Whether the latest alert dialog is showing this message. */
	public static boolean message(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null and showing checks let waitFor poll this before any dialog exists.
		return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
				&& text.equals(shadowOf(dialog).getMessage().toString());
	}

	/** Taps a button of the latest alert dialog. */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	public static boolean progressShowing() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof android.app.ProgressDialog && dialog.isShowing();
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static View row(ListActivity activity, int position) {
		ListView list = activity.getListView();
		// Builds a fresh row from the adapter with no view to recycle. This works without laying
		// out the list.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of each row: a plain text row, or its title. */
	public static List<String> rows(ListActivity activity) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = activity.getListView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = row(activity, i);
			// A row that is not a TextView must contain R.id.title, or this throws.
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString() : text(row, R.id.title));
		}
		return rows;
	}

	public static void click(ListActivity activity, String label) {
		int position = rows(activity).indexOf(label);
		assertTrue(label, position >= 0);
		// The position is passed as the row id too.
		activity.getListView().performItemClick(row(activity, position), position, position);
		idle();
	}

	/** The text each row shown by the list has in its view textId. */
	public static List<String> titles(AbsListView list, int textId) {
		// Lays out the rows, so the count covers only the rows that fit the list, not the whole
		// adapter.
		shadowOf(list).populateItems();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(text(list.getChildAt(i), textId));
		}
		return titles;
	}

	/** Taps the row shown at position. */
	public static void clickRow(ListView list, int position) {
		shadowOf(list).populateItems();
		// The position counts shown children, so it matches the adapter position only while the
		// list is scrolled to the top.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Taps the row whose view textId shows label. */
	public static void clickRow(ListView list, int textId, String label) {
		int position = titles(list, textId).indexOf(label);
		assertTrue(label, position >= 0);
		clickRow(list, position);
	}

	/** Off Wi-Fi the app asks first; yes downloads the book. */
	public static void download(Activity screen, File book) throws InterruptedException {
		// The question takes a moment to appear. The assertion below needs the test device to be
		// off Wi-Fi.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.download_connection_nowifi), shadowOf(mobile).getMessage().toString());
		mobile.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(book::exists);
	}

	/** A paid order of the store user "reader" for the first book found by each title, through the app's store facade. */
	public static void buy(HubServer hub, String... titles) {
		Hub.init();
		Hub.login("reader", "secret");
		for (String title : titles) {
			// Takes the first of up to 100 matches. If a title finds nothing, get(0) throws.
			Hub.getBasket().add(Hub.getBooks(Hub.getProducts("title", title, 0, 100)).get(0));
		}
		// The order is paid on the stub server, not through the app.
		hub.markPaid(Hub.checkOut().getId());
	}

	/**
	 * Runs what the main thread has to do, page turns included, and lets the open reader's page view
	 * draw its frames as the screen would (it takes touches again after the frame that ends a turn)
	 * and fetch the word boxes of its page. With no reader open it only runs the main thread.
	 */
	public static void settle() {
		// Two rounds, so work posted while the first frame is drawn runs and gets drawn in the
		// second.
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ReaderActivity r = ReaderActivity.getInstance();
			// A view that is not laid out has width 0, and createBitmap rejects a zero size.
			if (r != null && !r.isFinishing() && r.getPageProvider() != null && r.getPageView().getWidth() > 0) {
				View page = r.getPageView();
				page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
		CountDownLatch fetched = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order. When this runnable runs, every
		// task queued before it, such as the word-box fetch, has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		try {
			fetched.await();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Delivers what those tasks posted back to the main thread.
		idle();
	}

	/** Taps the view, then settles. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** One touch event (down, move, up) at x, y of the view. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The centre of the n-th word box of the reader's page, in page coordinates; null past the last. */
	public static int[] wordCenter(int n) {
		// Boxes come as "{(x,y,w,h)(x,y,w,h)}". Example: "{(10,20,30,40)(50,20,30,40)}" gives two
		// boxes; the first has centre 10+30/2=25, 20+40/2=40.
		String[] rects = NativeCalls.getNativeCalls().getPageRects().replace("{(", "").replace(")}", "").split("\\)\\(");
		// A page without words yields "{}".
		if (n >= rects.length || rects[0].equals("{}"))
			return null;
		String[] v = rects[n].split(",");
		return new int[] { Integer.parseInt(v[0]) + Integer.parseInt(v[2]) / 2, Integer.parseInt(v[1]) + Integer.parseInt(v[3]) / 2 };
	}

	/** Touches and holds the first word, drags to the last, lets go: returns the words selected. */
	public static String[] select(ReaderActivity reader, int first, int last) {
		View page = reader.getPageView();
		int[] a = wordCenter(first), b = wordCenter(last);
		int top = reader.getReadingInfo().getTopMargin();
		// Page coordinates are shifted down by the top margin to become view coordinates.
		touch(page, MotionEvent.ACTION_DOWN, a[0] + 10, a[1] + 10 + top);
		// The touch is held for 1.1 seconds before the drag, so it counts as a touch-and-hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		touch(page, MotionEvent.ACTION_MOVE, b[0], b[1] + top);
		touch(page, MotionEvent.ACTION_UP, b[0], b[1] + top);
		settle();
		// Asks for the text in page coordinates, without the margin.
		return NativeCalls.getNativeCalls().getText(a[0], a[1], b[0], b[1]).split(" ");
	}

	/** A tap in the page's centre: closes the note editor, which saves the note. */
	public static void centerTap(ReaderActivity reader) {
		View page = reader.getPageView();
		// Integer division: the centre is rounded down.
		touch(page, MotionEvent.ACTION_DOWN, page.getWidth() / 2, page.getHeight() / 2);
		touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2, page.getHeight() / 2);
		settle();
	}
}
