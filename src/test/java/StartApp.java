import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallelor.android.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.CloudServer;
import stubs.HubServer;
import stubs.LicenceServer;

/**
 * Starts the app as a device would, with Robolectric as the device: the Hub, Cloud and licence
 * stand-in servers on 127.0.0.1, the settings pointed at them, the manifest's launcher activity,
 * then each activity the app starts, until its tabs show one. Prints the texts on the screen and
 * saves it to target/startapp.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HubServer hub = HubServer.start();
		CloudServer cloud = CloudServer.start(hub.shopUrl());
		LicenceServer licence = new LicenceServer();
		// Settings are set before the launcher activity is built, so the app's first requests go
		// to the local servers.
		Settings.base = hub.shopUrl();
		Settings.store = "Digibooks";
		Settings.cloudUrl = cloud.baseUrl();
		Settings.vendorListUrl = licence.url("/vendors");
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// The launcher activity is looked up in the manifest rather than named here.
			ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			Activity screen = launch(intent);
			// The app has 60 seconds to reach a tab before the test fails.
			long end = System.currentTimeMillis() + 60000;
			// Follows every activity the app starts until a TabActivity has a current tab.
			while (!(screen instanceof TabActivity && ((TabActivity) screen).getCurrentActivity() != null)) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the app shows no tab; it is at " + screen);
				}
				// Runs queued main-thread work, which may start the next activity.
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null) {
					screen = launch(next);
				} else {
					// Gives background work time to finish before the looper is idled again.
					Thread.sleep(20);
				}
			}
			// a few frames, so that the screen is laid out and drawn as it is now
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			TabActivity tabs = (TabActivity) screen;
			System.out.println("The app shows its \"" + tabs.getTabHost().getCurrentTabTag() + "\" tab ("
					+ tabs.getCurrentActivity().getClass().getSimpleName() + "):");
			print(screen.getWindow().getDecorView());
			// Activities started after the tab showed are only listed, not launched.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				System.out.println("and asks to show next: " + next.getComponent().getShortClassName());
			}
			View root = screen.getWindow().getDecorView();
			// The size comes from the layout done above; createBitmap throws on a zero width or
			// height.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File png = new File("target/startapp.png");
			png.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			licence.close();
			cloud.stop();
			hub.stop();
		}
	}

	/** Creates, starts and resumes the intent's activity, as the system brings it to the front. */
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Started " + type.getSimpleName());
		// setup() runs create, start, postCreate, resume and visible in that order.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		// Each view prints at most one line: its text, else its hint in parentheses, else its
		// content description in brackets.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			System.out.println("  (" + ((TextView) view).getHint() + ")");
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
