/*
 * Holds process-wide state for the app: three shared Jersey clients, a lazily built Facebook
 * client, a cached background bitmap and the running instance. A static initializer configures
 * Jersey for Android before any instance exists, so the clients are ready as soon as the class
 * loads. onCreate then records the instance, restores the database link and relaxes the thread's
 * StrictMode policy. getBackground reads the Settings flags to decide whether to decode the user's
 * chosen image or fall back to the bundled drawable.
 */
package com.tallelor.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;

import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.cloud.client.AndroidServiceIteratorProvider;
import com.tallelor.hub.media.HubMediaTypeProvider;
import com.tallelor.rrsheth.R;
import com.facebook.android.Facebook;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.impl.provider.header.MediaTypeProvider;
import com.sun.jersey.core.spi.factory.AbstractRuntimeDelegate;
import com.sun.jersey.spi.HeaderDelegateProvider;
import com.sun.jersey.spi.service.ServiceFinder;

import java.lang.reflect.Field;
import java.util.Set;

import javax.ws.rs.ext.RuntimeDelegate;

public class DigiBooksApplication extends Application {

	private static Facebook facebook;

	private static Bitmap background;


	/**
	 * Shared Jersey clients
	 */
	public static Client client;
	public static Client cloudClient;
	public static Client secureCloudClient;

	/**
	 * Instance
	 */
	public static DigiBooksApplication instance;

	/**
	 * Null until onCreate runs and sets it.
	 */
	public static DigiBooksApplication getInstance() {
		return instance;
	}

	/**
	 * Get a facebook object to retrieve information
	 */
	public static Facebook getFacebook() {
		// Built on the first call; every later call returns the same stored object.
		if (DigiBooksApplication.facebook == null)
			DigiBooksApplication.facebook = new Facebook(
					"YOUR_FACEBOOK_APP_ID");
		return DigiBooksApplication.facebook;
	}

	/**
	 * Get the Main activity of the App
	 */
	public static Activity getMainActivity() {
		return TabControllerActivity.getInstance();
	}

	/**
	 * Load background images
	 */
	public Bitmap getBackground() {
		// A changed, non-null URI discards the cached bitmap and decodes the chosen image; a
		// failed decode leaves background null, so the block below loads the default.
		if (Settings.backgroundUriChanged && Settings.backgroundUri != null) {
			Settings.backgroundUriChanged = false;
			background = null;
			Bitmap back = null;
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Decodes at a quarter of each dimension with 2 bytes per pixel: a 2048x1536 image
				// becomes 512x384, about 384 KB.
				opt.inSampleSize = 4;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				back = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(Settings.backgroundUri), null, opt);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (back != null)
				background = back;
		}
		// Also covers a changed flag with a null URI: the flag is cleared and the bundled drawable
		// is used.
		if (background == null || Settings.backgroundUriChanged) {
			Settings.backgroundUriChanged = false;
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.libraryback);
		}
		return background;
	}

	public String getVersion() {
		// Stays null when the package lookup fails, so callers must handle null.
		String version = null;
		try {
			ComponentName comp = new ComponentName(this, getClass());
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ApplicationSettingsActivity.restoreDBLink(this);

		// StrictMode exists from API 9; permitAll lifts its thread restrictions, such as disk and
		// network access on this thread.
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(tp);
		}

		if (Build.VERSION.SDK_INT >= 16) {
			// Re-applies the same permissive policy in a message placed ahead of all others queued
			// on this thread's looper.
			new Handler().postAtFrontOfQueue(new Runnable() {

				@Override
				public void run() {
					StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(tp);
				}
			});
		}

	}

	static {
		// Runs once when the class loads, before onCreate, so the static clients exist before any
		// instance is created.
		DigiBooksApplication.androidInit();
	}

	/*
	 * Configures Jersey for Android: service lookup, the header delegate
	 * providers and the shared clients.
	 */
	@SuppressWarnings({ "unchecked" })
	private static void androidInit() {
		try {
			// Set first so Jersey's service lookups made while building the delegate and the
			// clients go through the Android provider.
			ServiceFinder.ServiceIteratorProvider sip = new AndroidServiceIteratorProvider<Object>();
			ServiceFinder.setIteratorProvider(sip);

			RuntimeDelegate rd = RuntimeDelegate.getInstance();
			// Reads the private header-provider set by reflection and leaves only
			// MediaTypeProvider in it.
			Field f = AbstractRuntimeDelegate.class.getDeclaredField("hps");
			f.setAccessible(true);
			Set<HeaderDelegateProvider> hps = (Set<HeaderDelegateProvider>) f
					.get(rd);
			hps.clear();
			hps.add(new MediaTypeProvider());
			// All three clients are built from this one config, which adds HubMediaTypeProvider to
			// the default providers.
			ClientConfig dcc = new DefaultClientConfig();
			dcc.getClasses().add(HubMediaTypeProvider.class);
			DigiBooksApplication.client = Client.create(dcc);

			DigiBooksApplication.cloudClient = Client.create(dcc);

			DigiBooksApplication.secureCloudClient = Client.create(dcc);

		} catch (Exception e) {
			// Wrapping makes class initialization fail, so the class cannot be used at all.
			throw new RuntimeException(e);
		}
	}
}
