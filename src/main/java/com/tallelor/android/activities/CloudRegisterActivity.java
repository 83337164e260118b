/*
 * Collects sign-up data for a cloud account, checks it locally and starts CloudRegisterTask with
 * five strings in a fixed order: username, password, email, name, surname. The outcome arrives in
 * doneWithRegister, which on success stores and saves the new credentials in Settings and
 * otherwise shows a failure message. The static instance set in onCreate is how other code reaches
 * that method.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tallelor.android.Settings;
import com.tallelor.android.cloud.CloudRegisterTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.rrsheth.R;

public class CloudRegisterActivity extends Activity {

	/**
	 * Kept for the register task to report back through doneWithRegister; replaced on every
	 * onCreate and cleared when the screen goes.
	 */
	private static CloudRegisterActivity instance;

	private EditText username;

	private EditText password;

	private EditText retype;

	private EditText email;

	private EditText name;

	private EditText surname;

	private Button register;

	public static CloudRegisterActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cloud_register);

		instance = this;

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		retype = (EditText) findViewById(R.id.retype);
		email = (EditText) findViewById(R.id.email);
		name = (EditText) findViewById(R.id.name);
		surname = (EditText) findViewById(R.id.surname);
		register = (Button) findViewById(R.id.register_btn);

		register.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks run in order and only the first failing one is reported: a username under
				// 3 characters, then a password under 3 characters or unequal to the retyped one,
				// then the email.
				if (username.getText().toString().length() < 3) {
					DialogFactory.showInfo(CloudRegisterActivity.this, getString(R.string.app_name), getString(R.string.register_invalid_username));
				} else if (password.getText().toString().length() < 3 || !password.getText().toString().equals(retype.getText().toString())) {
					DialogFactory.showInfo(CloudRegisterActivity.this, getString(R.string.app_name), getString(R.string.register_invalid_password));
				} else if ((email.getText().toString().length() < 5) || !email.getText().toString().contains("@")
						|| !email.getText().toString().contains(".")) {
					DialogFactory.showInfo(CloudRegisterActivity.this, getString(R.string.app_name), getString(R.string.register_invalid_email));
				} else {
					if(Settings.isNetworkAvailable()){
						new CloudRegisterTask().execute(new String[] { username.getText().toString(), password.getText().toString(), email.getText().toString(),
								name.getText().toString(), surname.getText().toString() });
					}else {

						DialogFactory.showInfo(CloudRegisterActivity.this, getString(R.string.app_name), 
								getString(R.string.empty_hub_error_hint));
					}
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points at this screen, so a newer instance
		// created before this one is destroyed stays reachable.
		if (instance == this)
			instance = null;
	}

	/**
	 * Success copies the entered username and password into Settings and saves them before showing
	 * the success message through showInfoAndClose.
	 */
	public void doneWithRegister(boolean success) {
		if (success) {
			Settings.cloudUser = username.getText().toString();
			Settings.cloudPassword = password.getText().toString();
			Settings.saveSettings(this);
			DialogFactory.showInfoAndClose(CloudRegisterActivity.this, getString(R.string.app_name), getString(R.string.register_success));
		} else {
			DialogFactory.showInfo(CloudRegisterActivity.this, getString(R.string.app_name), getString(R.string.register_failure));
		}
	}

}
