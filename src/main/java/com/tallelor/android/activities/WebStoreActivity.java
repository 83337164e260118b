/*
 * Shows the web store inside a WebView and connects it to the rest of the app. Each create and
 * resume clears the cache and loads the store URL. DigibooksClient catches checkout-result links
 * ("dgb4a:hub:" and "urn:paypal:"), loads an empty URL, and keeps a clearCart script in
 * checkoutStatus. onPageFinished runs that script once the empty page finishes. currentPage holds
 * the last finished URL and drives back navigation and dismissal of the progress dialog, while
 * DigibooksInterface lets page script ask for credentials, the menu and sharing.
 */
package com.tallelor.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallelor.android.Settings;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;

public class WebStoreActivity extends ActivityWithTabs {
	private WebView mWebView;
	/**
	 * Read once per instance from Settings.webStoreUrl; its host also decides which pages count as
	 * the store.
	 */
	private final String URL = Settings.webStoreUrl;
	/**
	 * A pending javascript: URL written by shouldOverrideUrlLoading, then run once and set back to
	 * null by onPageFinished.
	 */
	private String checkoutStatus = null;
	/**
	 * Empty until the first page finishes; after an intercepted checkout link it is the empty URL
	 * of the blank page.
	 */
	private String currentPage = "";
	/**
	 * Static, so it outlives this activity; onResume reads it and resets it before logging the
	 * page out.
	 */
	public static boolean changedUser = false;

	/** Escapes a value for use inside a single-quoted JavaScript string. */
	private static String jsEscape(String value) {
		if (value == null)
			return "null";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webstore);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView
				.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new DigibooksClient());
		// Page script reaches the methods of DigibooksInterface under the name "storeapp".
		mWebView.addJavascriptInterface(new DigibooksInterface(),
				"storeapp");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.clearCache(true);
		mWebView.loadUrl(URL);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the store from its start URL, and onBackPressed also calls this to
		// get back to the store.
		mWebView.clearCache(true);
		mWebView.loadUrl(URL);
		if (changedUser) {
			changedUser = false;
			// These scripts are queued after the reload; setUserPass is sent only when a user name
			// is set.
			mWebView.loadUrl("javascript:Logout()");
			if (Settings.user != null && Settings.user.length() > 0)
				mWebView.loadUrl("javascript:setUserPass('" + jsEscape(Settings.user)
						+ "','" + jsEscape(Settings.password) + "')");
		}
	}

	private class DigibooksClient extends WebViewClient {
		public void onPageStarted(final WebView view, String url,
				android.graphics.Bitmap favicon) {
			Log.d("onPageStarted", "url=" + url);
			// The progress dialog is shown for these pages but is dismissed only when a finished
			// page is off the store host and lacks the store name.
			if (url.contains("&controller=opc"))
				DialogFactory.showProgressDialog(WebStoreActivity.this,
						getString(R.string.app_name),
						getString(R.string.wait));
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("shouldOverrideUrlLoading", "url=" + url);
			if (url.contains("dgb4a:hub:")) {
				// onPageFinished runs checkoutStatus only when the finished URL equals the empty
				// string.
				mWebView.loadUrl("");
				String orderId = "";
				try {
					// For "dgb4a:hub:COMPLETED;order=42", splitting on ";" gives "order=42" and
					// then "=" gives "42"; if either part is missing the exception is swallowed
					// and orderId stays "".
					orderId = url.split(";")[1].split("=")[1];
				} catch (Exception e) {

				}
				// A hub link matching none of the four statuses leaves checkoutStatus unchanged
				// yet is still handled here.
				if (url.contains("dgb4a:hub:COMPLETED"))
					checkoutStatus = "javascript:clearCart('success'," + "'"
							+ jsEscape(orderId) + "')";
				else if (url.contains("dgb4a:hub:FAILED"))
					checkoutStatus = "javascript:clearCart('failed'," + "'"
							+ jsEscape(orderId) + "')";
				else if (url.contains("dgb4a:hub:CANCELED"))
					checkoutStatus = "javascript:clearCart('canceled'," + "'"
							+ jsEscape(orderId) + "')";
				else if (url.contains("dgb4a:hub:PENDING"))
					checkoutStatus = "javascript:clearCart('pending'," + "'"
							+ jsEscape(orderId) + "')";
			} else if (url.contains("urn:paypal:")) {
				mWebView.loadUrl("");
				if (url.contains("success:")) {
					// Takes the last colon-separated segment; "urn:paypal:success:77" gives "77".
					String orderId = url.split(":")[url.split(":").length - 1];
					checkoutStatus = "javascript:clearCart('success'," + "'"
							+ jsEscape(orderId) + "')";
				} else if (url.contains("error:")) {
					String orderId = url.split(":")[url.split(":").length - 1];
					checkoutStatus = "javascript:clearCart('failed'," + "'"
							+ jsEscape(orderId) + "')";
				} else if (url.contains("cancel:")) {
					// A cancel carries no order id, so '0' is sent.
					checkoutStatus = "javascript:clearCart('canceled','0')";
				}
			} else {
				// Any other link drops a pending status and gets default loading.
				checkoutStatus = null;
				return super.shouldOverrideUrlLoading(view, url);
			}
			// handled here: the WebView must not load the app's own link
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("onPageFinished", "url=" + url);
			currentPage = url;
			if (checkoutStatus != null && url.equals("")) {
				Log.d("onPageFinished", "checkoutStatus=" + checkoutStatus);
				mWebView.loadUrl(checkoutStatus);
				// Cleared so the status script runs only once.
				checkoutStatus = null;
			}
			if (!currentPage.contains(Uri.parse(URL).getHost())
					&& !currentPage
							.contains(Settings.store.toLowerCase()))
				DialogFactory.dismissProgressDialog();
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(this, "onBackPressed");
		// On store pages Back walks the WebView history or returns to the home tab; on any other
		// page it reloads the store through onResume.
		if (currentPage.contains(Uri.parse(URL).getHost())
				|| currentPage
						.contains(Settings.store.toLowerCase())) {
			// An empty currentPage means the blank checkout page, where going back would leave the
			// store flow.
			if (mWebView.canGoBack() && !currentPage.equals(""))
				mWebView.goBack();
			else
				TabControllerActivity.getInstance().selectHomeTab();
		} else {
			Log.d(this, "onBackPressed->onResume");
			onResume();
		}
	}

	/*
	 * Bridge called from the store page; launches the email, twitter,
	 * facebook posts
	 */
	final class DigibooksInterface {
		@JavascriptInterface
		public void log(String log) {
			Log.d("Javascript:DigibooksInterface.log", "LOG: " + log);
		}

		@JavascriptInterface
		public void getUserPass() {
			Log.d("Javascript:DigibooksInterface.getUserPass", "getUserPass");
			// The bridge runs on a thread of the WebView's own; dialogs and the WebView need the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					// Without a stored user, the page gets no credentials and the login screen
					// opens instead.
					if (Settings.user == null || Settings.user.length() == 0) {
						DialogFactory
								.showInfo(
										WebStoreActivity.this,
										getString(R.string.app_name),
										getString(R.string.need_login));
						Intent intent = new Intent().setClass(
								WebStoreActivity.this, LoginActivity.class);
						startActivity(intent);
					} else if (Uri.parse(URL).getHost().equals(Uri.parse(mWebView.getUrl()).getHost()))
						// only the store's own pages get the login
						mWebView.loadUrl("javascript:setUserPass('"
								+ jsEscape(Settings.user) + "','"
								+ jsEscape(Settings.password) + "')");
				}
			});
		}

		@JavascriptInterface
		public void menuButtonPressed() {
			Log.d("Javascript:DigibooksInterface.menuButtonPressed",
					"DigibooksInterface.menuButtonPressed");
			TabControllerActivity.getInstance()
					.menuButtonPressed();
		}

		// Email
		@JavascriptInterface
		public void shareMail(String title, String messageHTML) {
			Log.d("Javascript:DigibooksInterface.shareMail",
					"DigibooksInterface.shareMail");
			SocialSharing.email(title, messageHTML,
					WebStoreActivity.this);
		}
		// Twitter
		@JavascriptInterface
		public void shareTweet(String messagePlainText) {
			Log.d("Javascript:DigibooksInterface.shareTweet",
					"DigibooksInterface.shareTweet");
			SocialSharing.twitter(messagePlainText,
					WebStoreActivity.this);
		}
	    // Facebook
	    @JavascriptInterface
	    public void shareFacebook(String title, String message, String thumbURL, String link) {
	        Log.d("Javascript:DigibooksInterface.shareFacebook", "DigibooksInterface.shareFacebook");
	        // The attachment is JSON built by string concatenation: name, href, caption, an image
	        // media entry, and two link properties whose first key is the localized download
	        // string.
	        String attachment="{\"name\":\"" + title + "\",\"href\":\"" + link + "\",\"caption\":\"" + message + "\",\"description\":\"\",\"media\":[{\"type\":\"image\",\"src\":\"" + thumbURL + "\",\"href\":\""+link+"\"}],\"properties\":{\"" + getString(R.string.download) + "\":{\"text\":\"" + getString(R.string.app_name) + "\",\"href\":\"http://bookstore.example\"},\" \":{\"text\":\"Android Market\",\"href\":\"https://market.android.com/details?id=com.tallelor.rrsheth\"}}}";
	        Log.d(this, "shareFacebook.attachment=" + attachment);
	        runOnUiThread(new Runnable() {
	            public void run() {
	                // Posting runs on the UI thread, like the dialogs in getUserPass.
	                SocialSharing.fbCheckIfYouCanPostAndPost(attachment, WebStoreActivity.this);
	            }
	        });
	    }
	}
}
