/*
 * Shows a checkout page in a WebView and turns that page's navigation into a result for the
 * calling activity. onCreate reads the page address from the launching intent, remembers its host
 * and loads it. CheckoutResultHandler watches each navigation for a hub or paypal result address,
 * and it supplies stored credentials when that same host asks for HTTP authentication. A result
 * address, the on-screen back button and the device back key all go through exitWithResult, which
 * returns the string under CHECKOUT_RESULT with result code RESULT and finishes.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class CheckoutActivity extends Activity {

	// extras key of the url to load
	public static final String URL = "BOOK_INFO_URL";

	// constant representing cancel button press 
	public static final String BACK_BTN_CANCEL = "-99";

	// request and expected result
	public static final int REQUEST = 243;
	/**
	 * Every exit, cancels included, uses this one result code, so callers tell outcomes apart by
	 * the CHECKOUT_RESULT string rather than by the code.
	 */
	public static final int RESULT = 245;
	public static final String CHECKOUT_RESULT = "CHECKOUT_RESULT";

	// host of the checkout page that the http auth credentials belong to
	private String checkoutHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		Bundle extras = getIntent().getExtras();

		String url = extras.getString(URL);

		Log.d(this, "CheckoutActivity.url=" +url);

		// Only the host part is kept, because credentials are later given only to auth requests
		// from this host; a null url leaves it null, which sends every auth request to the default
		// handling.
		checkoutHost = (url != null) ? Uri.parse(url).getHost() : null;


		WebView mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);


		mWebView.setWebViewClient(new CheckoutResultHandler());	

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		mWebView.loadUrl(url);

		Button backBtnButton = (Button)findViewById(R.id.backToApp);
		backBtnButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d(getClass().getName(), "back button pressed");
				String res = "dgb4a:hub:CANCELED;id=" +BACK_BTN_CANCEL;
				exitWithResult(res);

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(this.getClass().getName(), "back button pressed");

			String res = "dgb4a:hub:CANCELED;id=" +BACK_BTN_CANCEL;
			exitWithResult(res);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Packs the result string into a fresh intent, sets it as this activity's result and closes
	 * the screen, so the caller receives it in its activity-result callback.
	 */
	private void exitWithResult(String result) {
		Intent intent = new Intent();
		intent.putExtra(CHECKOUT_RESULT, result);

		setResult(RESULT, intent);
		finish();
	}

	// catches the checkout result urls and answers http auth requests
	private class CheckoutResultHandler extends WebViewClient {


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)  {
			// on a hub or paypal result url return it to the caller
			Log.d(this, "url=" + url);



			// Matching uses contains, so the marker counts anywhere in the url, not only as its
			// scheme.
			if (url.contains("dgb4a:hub:") || url.contains("urn:paypal:")) {
				exitWithResult(url);

			}

			return super.shouldOverrideUrlLoading(view, url);
		}


		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

			// Host comparison ignores case; a request from any other host, or one where either
			// host is null, falls through to the default WebViewClient handling.
			if (host != null && checkoutHost != null && host.equalsIgnoreCase(checkoutHost)) {
				handler.proceed(Settings.getCheckoutUser(), Settings.getCheckoutPassword());
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

		} // onReceivedHttpAuthRequest ends

	}; // CheckoutResultHandler ends

}
