/*
 * Shows the web page named by the intent's "url" extra in a WebView with JavaScript and plugins
 * turned on, and watches its navigation to end the flow. A link containing "cancel=true" closes
 * the activity, as does the back-to-app button. A finished page on the join-accounts submit
 * address with none of the error markers in its URL brings up a success dialog that closes the
 * screen.
 */
package gr.alverix.android.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class AdobeJoinWebview extends Activity {

	public String messageToBeHandled;
	/**
	 * Static, so it holds the last URL opened by any instance; inside UrlHandler the callbacks'
	 * own url parameters hide it, except in onReceivedHttpAuthRequest, which has none and so logs
	 * this field.
	 */
	public static String url;

	private class UrlHandler extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("shouldOverrideUrlLoading", "url=" + url);
			if (url.contains("cancel=true")) {
				finish();
			} else if (url.contains("adadadadaddadadada")) {

			}
			// Returning the default result lets the WebView load the link itself rather than
			// handing it to another app.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			Log.d("shouldOverrideUrlLoading", "url=" + url);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			Log.d("onFormResubmission", "onFormResubmission");
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.d("onLoadResource", "url=" + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("onPageFinished", "url=" + url);
			super.onPageFinished(view, url);
			// Success is judged only from the finished URL: it must be the submit address and
			// carry no wrong-id, auth-failure, other E_A error or cancel marker.
			if (url.contains("https://adeactivate.adobe.com/adept/JoinAccountsFormSubmit") 
					&& !url.contains("E_ADEPT_JOINACCOUNTS_WRONGID")
					&& !url.contains("E_AUTH_FAILED")
					&& !url.contains("E_A")
					&& !url.contains("cancel=true")) {
				Log.d("onPageFinished", "url=" + url);
				showDialog();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("onPageStarted", "url=" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d("onReceivedError", description + " : " + failingUrl + " : "
					+ errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adobe_join_webview);
		// getExtras() must be non-null, so the starting intent has to carry extras.
		url = this.getIntent().getExtras().getString("url");
		((Button) findViewById(R.id.backToApp))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((WebView) findViewById(R.id.webview)).getSettings()
				.setPluginsEnabled(true);
		((WebView) findViewById(R.id.webview)).getSettings()
				.setJavaScriptEnabled(true);
		((WebView) findViewById(R.id.webview))
				.setWebViewClient(new UrlHandler());
		((WebView) findViewById(R.id.webview)).loadUrl(url);
		if (url != null)
			Log.i("AdobeJoinWebview", "url!=null me url :" + url);
		else
			Log.i("AdobeJoinWebview", "url==null");
	}

	public void showDialog() {
		DialogFactory.showInfoAndClose(this, getString(R.string.app_name),
				getString(R.string.join_success));

	}

}
