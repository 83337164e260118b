/*
 * Shows the login form for the selected store and switches between logging in and logging out,
 * depending on whether credentials are already stored in Settings. Logging in starts a
 * HubLoginTask with the typed name and password. doneWithLogin applies the outcome: it stores or
 * clears the credentials, and on success it may create a cloud account and open Adobe ID
 * activation. Logging out clears the stored credentials and the hub session in place.
 * onActivityResult copies the current credentials into the vendor credentials after a result that
 * reports activation.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.cloud.CloudRegisterTask;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.hub.HubLoginTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReaderActivity;

public class LoginActivity extends Activity {
	/**
	 * Set by each onCreate and cleared in onDestroy only while it still points at the screen being
	 * destroyed, so an older screen's teardown cannot clear a newer one.
	 */
	private static LoginActivity instance;
	private TextView result;
	private EditText username;
	private EditText password;
	private Button login;
	private Button register;

	/**
	 * Intent extra key: when true, the screen runs as a wizard step and shows the later button;
	 * doneWithLogin also passes it to the Adobe ID activation screen.
	 */
	public static final String ISWIZARD = "ISWIZARD";

	private boolean isWizard = false;		

	public static LoginActivity getInstance() {
		return instance;
	}
	public static boolean comesFromNotLoggedInCloudScreen = false; 
	
	public boolean loginTaskCalledFromLoginActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ThemeManager.SIMPLETHEME?R.layout.alverix_login:R.layout.fst_alverix_login);
		instance = this;
		Bundle extras = getIntent().getExtras(); 
		// Missing extras count as not being a wizard.
		isWizard = (extras != null && extras.getBoolean(ISWIZARD));
		
		if(isWizard)
			findViewById(R.id.later).setVisibility(View.VISIBLE);

		// The listener is attached even while the button stays hidden; only wizard mode makes it
		// visible.
		findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				finish();
			}
		});
		register = (Button) findViewById(R.id.register_btn);
		
		result = (TextView) findViewById(R.id.login_result);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login_btn);

		// check in settings if user state is logged in and change button to
		// logout
		if (Settings.user != null && Settings.user.length() > 0) {
			// The fields are locked while logged in so the shown credentials match the stored
			// ones, and the logout label tells the login listener which branch to take.
			username.setText(Settings.user);
			password.setText(Settings.password);
			username.setEnabled(false);
			password.setEnabled(false);
			login.setText(getString(R.string.logout_button));
		}
		register.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// By default the store's registration URL from Cloud opens in a browser; two
				// stores, matched by name without regard to case, use fixed mobile registration
				// pages instead.
				String registerUrl = Cloud.getUrlForStore(Settings.store);
				Intent browserIntent;
				if(Settings.store.equalsIgnoreCase("cosmobooks")){
					registerUrl = "http://www.store-one.example/index.php?option=com_users&view=registration&lang=en&template=mobile&to=mobile";
					 browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl));
						startActivity(browserIntent);
				}
				else if(Settings.store.equalsIgnoreCase("globul")) {
					registerUrl = "http://www.store-two.example/index.php/bg/?option=com_users&view=registration&lang=bg&template=mobile&to=mobile";
					 browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl));
						startActivity(browserIntent);
				} else {
				 browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl));
					startActivity(browserIntent);
				}
			}			
		});
		setRegisterButton();
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("AlveRixLoginActivity","username="+username.getText().toString());
				// The button label is the mode flag: the login text means log in and any other
				// text means log out, so every label change in this class keeps the mode in step.
				if (login.getText().toString().equals(
						getString(R.string.login_button))) {
					// login
					Log.d("AlveRixLoginActivity","login.setOnClickL 1");
					
					// The keyboard is hidden for both fields before any work starts.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(username.getWindowToken(), 0);					
					imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
					
					// Without a network no task starts; an info dialog appears and the fields stay
					// editable.
					if (Settings.isNetworkAvailable())
					{
						Log.d("AlveRixLoginActivity","login.setOnClickL 1.1");
						// The task runs asynchronously; this handler does not write the typed
						// credentials into Settings.
						new HubLoginTask().execute(username.getText().toString(),
								password.getText().toString());
					}
					else
					{
						Log.d("AlveRixLoginActivity","login.setOnClickL 1.2");
						DialogFactory.showInfo(LoginActivity.this, getString(R.string.app_name),
								getString(R.string.empty_hub_error_hint));
					}
				} else {
					// logout
					Log.d("AlveRixLoginActivity","login.setOnClickL 2");
					// Logout only changes the in-memory Settings; no saveSettings call follows in
					// this branch.
					Settings.hubNeedsReload = true;
					Settings.user = null;
					Settings.password = null;
					Settings.ssoid = null;
					Hub.login(null, null); // forgets the store session and its credentials
					username.setText("");
					password.setText("");
						
					username.setEnabled(true);
					password.setEnabled(true);
					
					login.setText(getString(R.string.login_button));
					// Refreshes the settings screen's hints only when that screen currently
					// exists.
					if(ApplicationSettingsActivity.getInstance() != null) ApplicationSettingsActivity.getInstance().setListHints();
				}
			}
		});
	}
	/** A closed login screen no longer takes the login results the start screen waits for. */
	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * Enabled only when Cloud has a registration URL for the current store; the label joins the
	 * prefix string, a space and the store name, e.g. store "abc" gives "<prefix> abc", with one
	 * store shown as PartnerStore.
	 */
	private void setRegisterButton() {
		if(Cloud.getUrlForStore(Settings.store) != null){
			register.setEnabled(true);
			String storeStr = (Settings.store.equalsIgnoreCase("cosmobooks"))?"PartnerStore":Settings.store;
			register.setText(""+getString(R.string.register_button_prefix)+" "+storeStr);
		} else {
			register.setEnabled(false);
			register.setText(getString(R.string.register_button));
		}
	}
	
	/**
	 * Applies a login outcome to the form and to Settings; it updates views, so it must run on the
	 * UI thread.
	 */
	public void doneWithLogin(boolean success) {
		Log.d("AlveRixLoginActivity","donewithlogin");
		if (success) {
			Log.d("AlveRixLoginActivity","donewithlogin success");
			result.setText(getString(R.string.login_success));
			// On this branch Settings.vendorid and Settings.vendorpass must be non-null, since
			// toString is called on them.
			if(username.getText().toString() == null
					|| username.getText().toString().length() <=0){
				// means user doesnt have an account but the vendorid/pass is used
				Settings.user = Settings.vendorid.toString();
				Settings.password = Settings.vendorpass.toString();
			} else {
				Settings.user = username.getText().toString();
				Settings.password = password.getText().toString();
			}
			username.setEnabled(false);
			password.setEnabled(false);
			login.setText(getString(R.string.logout_button));
			Settings.saveSettings(this);
			Settings.hubNeedsReload = true;
			DialogFactory.showInfoAndClose(this, getString(R.string.app_name),
					getString(R.string.login_success));
			
			// import existing cloud account or even auto create it
				if(Settings.cloudUser == null
						|| Settings.cloudUser.length() == 0){
					// A missing cloud account comes from the hub user: user "reader1" gives cloud
					// user "digi_reader1" with the same password, saved before the register task
					// starts.
					Settings.cloudUser = "digi_" + Settings.user;
					Settings.cloudPassword = Settings.password;
					Settings.saveSettings(this);
					
					new CloudRegisterTask().execute(Settings.cloudUser,
							Settings.cloudPassword, "AUTOMATIC", "AUTOMATIC","AUTOMATIC");
					}
			
			// Skipped once AdobeIdActivationActivity.shownOnce is set or an Adobe ID is stored;
			// the extra opens that screen as a wizard step.
			if(!AdobeIdActivationActivity.shownOnce
					&& (Settings.adobeid==null
					|| Settings.adobeid.length() == 0)){
				Bundle bundle = new Bundle();
				bundle.putBoolean(ISWIZARD, true);		
				Intent i = new Intent().setClass(LoginActivity.this, AdobeIdActivationActivity.class).putExtras(bundle);
				startActivity(i);
			}
		} else {
			Log.d("AlveRixLoginActivity","donewithlogin error");
			// Failure clears the in-memory credentials, unlocks the form and sets
			// WebStoreActivity.changedUser.
			result.setText(getString(R.string.login_error));
			Settings.user = null;
			Settings.password = null;
			Settings.ssoid = null;
			username.setEnabled(true);
			password.setEnabled(true);
			login.setText(getString(R.string.login_button));
			WebStoreActivity.changedUser = true;
		}
	}		
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	    	Log.d("loginActivity","onActivityResult resultcode : "+resultCode);
	    	Log.d("loginActivity","onActivityResult resultstring : "+data.getExtras().getString("result"));
	    	// Only results with ReaderActivity.RESULT_CODE whose result string contains Activated
	    	// go on to store credentials; all other results return here.
	    	if(resultCode != ReaderActivity.RESULT_CODE) return;
	    	if(!data.getExtras().getString("result").contains("Activated")) return;
	    	
	    	//means that device is authorized successfully, so store for future use
	    	Settings.vendorid = Settings.user.toString();
	    	Settings.vendorpass = Settings.password.toString();
	    	// also reset current adobe user settings
	    	Settings.adobeid = "";
	    	Settings.adobepass = "";
	    	// Refreshes the settings screen hints if that screen exists, as logout does.
	    	if(ApplicationSettingsActivity.getInstance() != null) 
	    		ApplicationSettingsActivity.getInstance().setListHints();
	 }
}
