package com.tallelor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.cloud.CloudInitTask;
import com.tallelor.android.hub.HubInitTask;
import com.tallelor.android.hub.HubLoginTask;
import com.tallelor.android.util.RalnevanTagUtil;
import com.tallelor.rrsheth.R;

/**
 * The launcher. Loads the settings and the start flags, keeps a book link or file the app was
 * opened with for the tabs, brings up the Cloud and the Hub (logging in a stored Hub user), then
 * opens the tabs.
 */
public class SplashScreenActivity extends Activity {

	private static SplashScreenActivity instance;

	/** The cloud init and the hub init (with its login) still running. */
	private int running = 2;

	/** The showing splash screen; null once it has opened the tabs. */
	public static SplashScreenActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.splashscreen);

		// Must come first: the theme, Settings.user and the tasks started below all read the
		// loaded values.
		Settings.loadSettings(this);
		ThemeManager.initThemeBools(this);
		// Large and extra-large screen classes count as tablets.
		Settings.IS_TABLET = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		// The update notice shows on the first start after the installed version changed.
		SharedPreferences prefs = getSharedPreferences("version", MODE_PRIVATE);
		String version = ((DigiBooksApplication) getApplication()).getVersion();
		// With no stored version the default is the current one. A first install therefore shows
		// no notice, while "1.2" stored against "1.3" does.
		Settings.showUpdateInfo = !TextUtils.equals(prefs.getString("version", version), version);
		prefs.edit().putString("version", version).commit();
		Settings.startedNormally = true;

		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
			Settings.passedUri = getIntent().getData();
			// kept so that activating an Adobe ID resumes the download of a DRM book link
			Settings.passedUriForDrmResumeDld = getIntent().getData();
		}

		new CloudInitTask().execute();
		new HubInitTask().execute();
		RalnevanTagUtil.update(this, Settings.IS_TABLET);
	}

	public void doneWithCloudInit() {
		done();
	}

	/** The login waits for the init, which starts a new Hub session. */
	public void doneWithHubInit() {
		if (TextUtils.isEmpty(Settings.user)) {
			done();
		} else {
			new HubLoginTask().execute(Settings.user, Settings.password);
		}
	}

	/** A failed login leaves the store logged out; the tabs open either way. */
	public void doneWithLogin(Boolean result) {
		done();
	}

	private void done() {
		// Only the call that brings the count to zero opens the tabs.
		if (--running == 0) {
			// Cleared before starting the tabs, so callers of getInstance see that the splash
			// screen is gone.
			instance = null;
			startActivity(new Intent(this, TabControllerActivity.class));
			finish();
		}
	}
}
