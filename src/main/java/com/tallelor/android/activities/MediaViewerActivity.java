/*
 * Loads the address passed under the URL extra into the layout's web view, with plugins turned on
 * before loading.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.tallelor.rrsheth.R;

public class MediaViewerActivity extends Activity {
	
/**
 * Intent extra key whose string value is the address loaded.
 */
public static final String URL = "file_name";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediaviewer);
		((WebView) findViewById(R.id.webview)).getSettings().setPluginsEnabled(true);
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra(URL));				
	}

}
