/*
 * Sends the typed user name and password to TwitterHandler.login, which on success keeps the
 * account in the static field the tweet screen checks. This screen then closes; on failure it
 * shows the Twitter error dialog and stays open.
 */
package com.tallelor.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tallelor.android.util.DialogFactory;
import com.tallelor.rrsheth.R;

/**
 * Twitter sign-in: user name and password; on success the screen closes and the settings show
 * the logout label.
 */
public class TwitterLoginActivityFinal extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_login);
		final EditText username = (EditText) findViewById(R.id.twitter_username);
		final EditText password = (EditText) findViewById(R.id.twitter_password);
		findViewById(R.id.twitter_login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean ok;
				try {
					ok = TwitterHandler.login(username.getText().toString(), password.getText().toString());
				} catch (Exception e) {
					// Any exception from the sign-in, a network or limit error included, ends like
					// wrong credentials: in the error dialog.
					ok = false;
				}
				if (ok) {
					finish();
				} else {
					DialogFactory.showInfo(TwitterLoginActivityFinal.this, getString(R.string.app_name),
							getString(R.string.twitter_error));
				}
			}
		});
	}
}
