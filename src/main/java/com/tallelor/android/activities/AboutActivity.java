/*
 * Shows the application name and version in a web view, with a button that closes the screen.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.rrsheth.R;

/**
 * The settings tab's about screen: the application name and version.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// The version text comes from the application object.
		String version = ((DigiBooksApplication) getApplication()).getVersion();
		((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null,
				"<h3>" + getString(R.string.app_name) + " " + version + "</h3>", "text/html", "utf-8", null);
		// Closing the screen returns to whatever screen is under it.
		findViewById(R.id.backToApp).setOnClickListener(v -> finish());
	}
}
