/*
 * Lets the user log into the cloud or log out, with one button whose label decides which action
 * runs. onCreate fills and locks the fields when Settings already holds a cloud user. A login
 * click hides the keyboard and starts CloudLoginTask with username and password, and doneWithLogin
 * applies the outcome. Success stores and saves the credentials in Settings, failure clears them,
 * and logout clears them, saves and calls Cloud.logout.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.cloud.CloudLoginTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class CloudLoginActivity extends Activity {

	/**
	 * Set to the newest screen on every onCreate; getInstance hands it out so code outside the
	 * activity can reach doneWithLogin.
	 */
	private static CloudLoginActivity instance;

	private EditText username;

	private EditText password;

	private Button login;

	private Button register;

	private TextView result;

	public static CloudLoginActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ThemeManager.SIMPLETHEME ? R.layout.cloud_login : R.layout.fst_cloud_login);

		instance = this;

		result = (TextView) findViewById(R.id.login_result);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login_btn);
		register = (Button) findViewById(R.id.register_btn);

		if (Settings.cloudUser != null) {
			username.setText(Settings.cloudUser);
			password.setText(Settings.cloudPassword);
			username.setEnabled(false);
			password.setEnabled(false);
			login.setText(getString(R.string.logout_button));
		}

		login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d(this, "username=" + username.getText().toString());
				// The button label is the state: it shows the login text only while no user is
				// logged in, so comparing it chooses between login and logout.
				if (login.getText().toString().equals(getString(R.string.login_button))) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

					// Without a network the task is not started and an info dialog is shown
					// instead.
					if(Settings.isNetworkAvailable()){
						new CloudLoginTask().execute(new String[] { username.getText().toString(),
								password.getText().toString() });
					}else {

						DialogFactory.showInfo(CloudLoginActivity.this, getString(R.string.app_name), 
								getString(R.string.empty_hub_error_hint));
					}
				} else {
					// Logout forgets the saved credentials and the logged-in client.
					Settings.cloudUser = null;
					Settings.cloudPassword = null;
					Settings.saveSettings(CloudLoginActivity.this);
					Cloud.logout();
					username.setText("");
					password.setText("");
					username.setEnabled(true);
					password.setEnabled(true);
					login.setText(getString(R.string.login_button));
				}
			}

		});

		register.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent().setClass(CloudLoginActivity.this, CloudRegisterActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * On success copies the field text into Settings, locks the fields, switches the button to
	 * logout, saves and shows the success message through showInfoAndClose.
	 */
	public void doneWithLogin(boolean success) {
		if (success) {
			result.setText(getString(R.string.login_success));

			Settings.cloudUser = username.getText().toString();
			Settings.cloudPassword = password.getText().toString();

			username.setEnabled(false);
			password.setEnabled(false);

			login.setText(getString(R.string.logout_button));

			Settings.saveSettings(CloudLoginActivity.this);
			DialogFactory.showInfoAndClose(CloudLoginActivity.this, getString(R.string.app_name), getString(R.string.login_success));
		} else {
			result.setText(getString(R.string.login_error));

			// Cleared in Settings only; unlike the logout branch, saveSettings is not called here.
			Settings.cloudUser = null;
			Settings.cloudPassword = null;
			username.setEnabled(true);
			password.setEnabled(true);

			login.setText(getString(R.string.login_button));
		}

	}

}
