/*
 * Shows a web page in a WebView with JavaScript turned on, inside the about layout, loading the
 * URL passed in the starting intent's extra under the URL key.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class BookInfoActivity extends Activity{
	
	public static final String URL = "BOOK_INFO_URL";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		String url = this.getIntent().getExtras().getString(URL);
		Log.d(this, "BookInfoActivity.url=" + url);
		WebView mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
	}
}
