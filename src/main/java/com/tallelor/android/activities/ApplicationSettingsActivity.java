/*
 * Acts as the settings tab: onCreate inflates the layout chosen by the theme and wires buttons
 * that mostly just start other screens, plus Facebook, Twitter and Dropbox account buttons whose
 * labels flip between login and logout. Dropbox state sits in static fields that the static DBLink
 * and restoreDBLink share with the instance. DBLink starts authentication and raises
 * comesFromDBAuth. When the user comes back, onResume finishes the handshake, saves the token pair
 * through storeKeys and relabels the button. restoreDBLink rebuilds the session from those saved
 * tokens, so it must run before onCreate reads the session for the label to show logout.
 */
package com.tallelor.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.cosmobooks.CosmoOtherActivity;
import com.tallelor.android.cosmobooks.CosmoSelectLanguageActivity;
import com.tallelor.android.cosmobooks.CosmoSettingsFacebook;
import com.tallelor.android.cosmobooks.CosmoSettingsTwitter;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;
import com.tallelor.twitter.TwitterHandler;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.Session.AccessType;
import com.facebook.android.Facebook;
import com.twitterapime.search.LimitExceededException;

import java.io.IOException;

public class ApplicationSettingsActivity extends ActivityWithTabs{
	/**
	 * Set in onCreate; getInstance returns null until the first creation, and DBLink's unlink
	 * branch relies on it for the button text.
	 */
	private static ApplicationSettingsActivity instance;
	public static Button dropBox;
	private Button facebookBtn;
	private Button facebookPostBtn;
	private Button twitterBtn;
	private Button twittertwitBtn;
	/**
	 * Set in onCreate so that the static DBLink can start authentication and clear preferences
	 * without an activity argument.
	 */
	public static Context context;
	/**
	 * Both halves build every AndroidAuthSession here, whether it is fresh in DBLink or restored
	 * with saved tokens in restoreDBLink.
	 */
	final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	final static private Session.AccessType ACCESS_TYPE = AccessType.DROPBOX;
	/**
	 * True while DBLink treats Dropbox as linked; onCreate resets it to false and then derives it
	 * from the static session, if one exists.
	 */
	public static Boolean linkedToDB;
	/**
	 * Preference file and key names for the Dropbox token pair: storeKeys writes them,
	 * restoreDBLink reads them, and DBLink's unlink clears the whole file.
	 */
	private static final String ACCOUNT_PREFS_NAME = "prefs";
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	public static String currKey;
	public static String currSecret;
	public static DropboxAPI<AndroidAuthSession> mDBApi;
	/**
	 * Raised by DBLink when it starts authentication; onResume finishes the handshake only while
	 * it is true, then lowers it.
	 */
	public static Boolean comesFromDBAuth;
	public static AndroidAuthSession session;	
	public static String DROPBOX_FOLDER = "Digibooks4All";
	
    public void setFacebookStatus(boolean isLoggedIn) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeManager.SIMPLETHEME ? R.layout.appsettings : R.layout.fst_appsettings);
        Log.d(this, "ApplicationSettingsActivity.onCreate()");
        // Assigned before any listener can fire, because handlers and the static DBLink read
        // instance and context.
        instance = this;
        super.addViewListener(findViewById(R.id.scrollView));
        context = this;
        // Both Dropbox flags restart at false on each creation; the Dropbox block below recomputes
        // linkedToDB, while an authentication begun in an earlier instance is forgotten.
        linkedToDB = false;
        comesFromDBAuth = false;
        dropBox = (Button) findViewById(R.id.dropbox_btn); 
        facebookBtn = (Button) findViewById(R.id.facebook_btn);
        facebookPostBtn = (Button) this.findViewById(R.id.fb_post_settings);
        twitterBtn = (Button) findViewById(R.id.Twitter);
        twittertwitBtn = (Button) this.findViewById(R.id.twit_twit_settings);
        
        ((ImageButton) findViewById(R.id.disclosebtn)).setVisibility(Settings.IS_TABLET ? View.GONE : View.VISIBLE);
        ((ImageButton) findViewById(R.id.disclosebtn)).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // The disclose button opens the tab controller's menu; it is hidden on tablets.
                TabControllerActivity.getInstance().menuButtonPressed();
            }
        });
        
        Button cloud = (Button) findViewById(R.id.cloud);
        cloud.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Intent i = new Intent();
                i .setClass(ApplicationSettingsActivity.this, CloudLoginActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);
        	}
        });
        
        Button alveRix = (Button) findViewById(R.id.mybooks);
        alveRix.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Intent i = new Intent();
                i.setClass(ApplicationSettingsActivity.this, LoginActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);
        	}
        });
        
        OnClickListener storeLoginListener = new OnClickListener() {
            
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ApplicationSettingsActivity.this, LoginActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);
            }
        };
        
        // This listener replaces the one set just above; both open LoginActivity.
        alveRix.setOnClickListener(storeLoginListener);
        
        Button language = (Button) findViewById(R.id.language);
        OnClickListener langListener = new OnClickListener() {
            
            public void onClick(View v) {
                Intent i = new Intent();
                // The store name "cosmobooks", matched without regard to case, picks a
                // store-specific screen; the Facebook, Twitter and about buttons make the same
                // check.
                i.setClass(ApplicationSettingsActivity.this, Settings.store.equalsIgnoreCase("cosmobooks") ? CosmoSelectLanguageActivity.class : SelectLanguageActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);
            }
        };
        
        language.setOnClickListener(langListener);
        
        Button publisher = (Button) findViewById(R.id.publisher);
        publisher.setOnClickListener(new OnClickListener() {
           
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ApplicationSettingsActivity.this, SelectPublisherActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);                
            }
        });
        
        
        
        OnClickListener fbLoginListener = new OnClickListener() {
            
            public void onClick(View v) {
             // Online, facebookConn runs with this screen. Offline, the app-wide Facebook object
             // fills SocialSharing.currentFb if it is still null; a still-valid session then calls
             // facebookConn with HomeActivity's instance, and any other case shows the generic
             // failure dialog.
             if(Settings.isNetworkAvailable()){
            	 Log.i("fbLoginListener","fbLoginListener");
            	 SocialSharing.facebookConn(ApplicationSettingsActivity.getInstance());
            }
            else{
            	 Log.i("1fbLoginListener","1fbLoginListener");
            	   if(SocialSharing.currentFb == null){
            		   Log.i("2fbLoginListener","2fbLoginListener");
            		   SocialSharing.currentFb = DigiBooksApplication.getFacebook();
            	   }
		            if(SocialSharing.currentFb.isSessionValid()){
		            	Log.i("3fbLoginListener","3fbLoginListener");
		            	SocialSharing.facebookConn(HomeActivity.getInstance());
		            }
		            else{
		               DialogFactory.showInfo(ApplicationSettingsActivity.this, ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.app_name),
		    	                                    ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.fb_generic_failure));
		            }
            	}
            }
        };
        facebookBtn.setOnClickListener(fbLoginListener);
        
        OnClickListener fbSetsListener = new OnClickListener(){
 			public void onClick(View v){

 				// On the "cosmobooks" store a dedicated posting-settings screen opens; otherwise
 				// SocialSharing shows its own dialog.
 				if (Settings.store.equalsIgnoreCase("cosmobooks"))
 					startActivity(new Intent(ApplicationSettingsActivity.this, CosmoSettingsFacebook.class));
 				else
 				SocialSharing.postSetAlertDial();
 			}
 	     };
 	     facebookPostBtn.setOnClickListener(fbSetsListener);
 	     
 	     OnClickListener twitSetsListener = new OnClickListener(){
			public void onClick(View v){
			
			 if (Settings.store.equalsIgnoreCase("cosmobooks"))
				 startActivity(new Intent(ApplicationSettingsActivity.this, CosmoSettingsTwitter.class));
			 else
	 	     SocialSharing.tweetSetAlertDial();
			}
	     };
	     twittertwitBtn.setOnClickListener(twitSetsListener);
        
        
        OnClickListener twitLoginListener = new OnClickListener() {
            
            public void onClick(View v) {
            	// There are four cases. Online and logged in signs out. Online and logged out
            	// calls twitterConn, and a failure keeps the login label and shows a dialog.
            	// Offline and logged in calls twitterConn and only prints errors. Offline and
            	// logged out shows the network failure dialog.
            	if(Settings.isNetworkAvailable()){
            	if(TwitterHandler.isLoggedIn()){
					try {
						TwitterHandler.userAccountManager.signOut();
						// The label turns to login only when sign-out succeeds; both catch
						// branches put back the logout label.
						twitterBtn.setText(R.string.twit_login);

						 DialogFactory.showInfo(ApplicationSettingsActivity.this, ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.app_name),
								 ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.tw_logout_success));
					} catch (IOException e) {
						e.printStackTrace();
						twitterBtn.setText(R.string.twit_logout);
						DialogFactory.showInfo(ApplicationSettingsActivity.this, ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.app_name),
								ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.tw_network_failure));
					} catch (LimitExceededException e) {
						e.printStackTrace();
						twitterBtn.setText(R.string.twit_logout);
						DialogFactory.showInfoAndClose(ApplicationSettingsActivity.this, ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.app_name),
								ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.tw_generic_failure));
					}
					// The account manager is dropped whether or not sign-out succeeded, so
					// changeTWlbl shows the login label on the next resume.
					TwitterHandler.userAccountManager = null;
				}
            	else{
					try {
						SocialSharing.twitterConn(ApplicationSettingsActivity.instance);
					} catch (IOException e) {
						e.printStackTrace();
						twitterBtn.setText(R.string.twit_login);
						DialogFactory.showInfoAndClose(ApplicationSettingsActivity.this, ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.app_name),
								ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.tw_network_failure));
					} catch (LimitExceededException e) {
						e.printStackTrace();
						twitterBtn.setText(R.string.twit_login);
						DialogFactory.showInfoAndClose(ApplicationSettingsActivity.this, ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.app_name),
								ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.tw_generic_failure));
					}
				}
            	}else{
            		if(TwitterHandler.isLoggedIn()){
					try {
						SocialSharing.twitterConn(ApplicationSettingsActivity.instance);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (LimitExceededException e) {
						e.printStackTrace();
					}
            		}else{
            			 DialogFactory.showInfoAndClose(ApplicationSettingsActivity.this, ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.app_name),
					 ApplicationSettingsActivity.this.getApplicationContext().getString(R.string.tw_network_failure)); 
            		}
				
            	}
            }
        };
        twitterBtn.setOnClickListener(twitLoginListener);
        
        Button adobeId = (Button) findViewById(R.id.adobeid);
        OnClickListener deviceActivateListener = new OnClickListener() {
            
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ApplicationSettingsActivity.this, AdobeIdActivationActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);
            }
        };
        
        adobeId.setOnClickListener(deviceActivateListener);
        // DropBox
   		if(session == null){
   			dropBox.setText(this.getString(R.string.DB_login));
   		}else if ((mDBApi != null) && (session != null)){
   			if(mDBApi.getSession().isLinked()){
   				dropBox.setText(this.getString(R.string.DB_logout));
   				ApplicationSettingsActivity.linkedToDB = true;
   			}else if(!mDBApi.getSession().isLinked()){
   				dropBox.setText(this.getString(R.string.DB_login));
   				ApplicationSettingsActivity.linkedToDB = false;
   			}
   		}
   		
   		dropBox.setOnClickListener(new OnClickListener()
   		{
   			public void onClick(View v)
   			{
   				Log.i("patao to koumpi gia link","patao to koumpi gia link");
   				// DBLink decides between starting authentication and unlinking from linkedToDB
   				// alone.
   				DBLink();
   			}
   		});
        
        Button theme = (Button) findViewById(R.id.theme);
        theme.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Intent i = new Intent();
                i.setClass(ApplicationSettingsActivity.this, ThemeActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);
        	}
        });
        
        Button feedback = (Button) findViewById(R.id.feedback);
        feedback.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		// The send intent takes the recipients as an array, the configured subject and an
        		// empty body, and the chooser lets the user pick a mail app.
        		String[] mailto = {Settings.feedbackEmail};
            	
            	final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            	
            	sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
            	sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Settings.feedbackSubject);
            	
            	sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            	sendIntent.setType("text/plain");
            	
            	startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.feedback)));
        	}
        });
        
        ImageButton digibooks = (ImageButton) findViewById(R.id.digibooks);
        digibooks.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.digibooks_url)));
        		startActivity(browserIntent);
        	}
        });
        
        // The listener is set, but the button is then hidden, so it cannot be tapped.
        digibooks.setVisibility(View.GONE);
        
        ImageButton myebookspage = (ImageButton) findViewById(R.id.myebookspage);
        myebookspage.setVisibility(View.VISIBLE);
        myebookspage.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bookstore.example"));
        		startActivity(browserIntent);
        	}
        });
        
        Button about = (Button) findViewById(R.id.about);
        about.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Intent i = new Intent();
                i .setClass(ApplicationSettingsActivity.this, Settings.store.equalsIgnoreCase("cosmobooks") ? CosmoOtherActivity.class : AboutActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);
        	}
        });
        
        Button helpWizard = (Button) findViewById(R.id.helpwizard);
        helpWizard.setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Intent i = new Intent();
                i .setClass(ApplicationSettingsActivity.this, HelpWizardActivity.class);
                ApplicationSettingsActivity.this.startActivity(i);
        	}
        });
    }

    public void onBackPressed(){
        Log.d(this, "onBackPressed");
        // Back switches to the home tab instead of finishing this activity.
        TabControllerActivity.getInstance().selectHomeTab();
        
    }
    
    protected void onResume() {
    	super.onResume();
    	
    	// Labels are recomputed on every resume, so logins or logouts made on other screens show
    	// up here.
    	changeFBlbl();
    	changeTWlbl();
        // The check on comesFromDBAuth is evaluated first, so mDBApi is only used after DBLink has
        // created it. If finishAuthentication throws IllegalStateException, the exception is only
        // logged and the flag stays true.
        if(comesFromDBAuth && mDBApi.getSession().authenticationSuccessful()){
        	try {
                      // Mandatory call to complete the auth
          mDBApi.getSession().finishAuthentication();

                      // Store it locally in our app for later use
          AccessTokenPair tokens = mDBApi.getSession().getAccessTokenPair();
          // The tokens go both to the static fields and to preferences, where restoreDBLink can
          // read them after a restart.
          currKey = tokens.key;
          currSecret = tokens.secret;
          storeKeys(currKey, currSecret);
          // The button is looked up again and set to logout; linkedToDB was already raised by
          // DBLink when authentication started.
          dropBox = (Button) findViewById(R.id.dropbox_btn);
          dropBox.setText(this.getString(R.string.DB_logout));
          comesFromDBAuth = false;
          Log.i("to comesFromDBAuth mesa stin onresume", "to comesFromDBAuth mesa stin onresume"+comesFromDBAuth);
      } 
      catch (IllegalStateException e) {
                      Log.i("error", "Error authenticating");
      }
     }
        setListHints();
    }

    public void setListHints() {
    }
    
    /**
     * Both strings are written in one editor and saved with commit, which writes synchronously.
     */
    private void storeKeys(String key, String secret) {
            // Save the access key for later
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(ACCESS_KEY_NAME, key);
        edit.putString(ACCESS_SECRET_NAME, secret);
        edit.commit();
	}
    
    /** Relinks Dropbox with the keys storeKeys() kept, so that the link survives a restart. */
    public static void restoreDBLink(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        // Nothing happens when a session already exists or no key was saved, so a live or pending
        // session is never replaced.
        if (session == null && prefs.getString(ACCESS_KEY_NAME, null) != null) {
            session = new AndroidAuthSession(new AppKeyPair(APP_KEY, APP_SECRET), ACCESS_TYPE,
                    new AccessTokenPair(prefs.getString(ACCESS_KEY_NAME, null), prefs.getString(ACCESS_SECRET_NAME, null)));
            mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        }
    }

    // Starts Dropbox authentication when not linked, otherwise unlinks
    public static void DBLink()
    {
    	Log.i("to linkedToDB prin kani link","to linkedToDB prin kani link"+linkedToDB);
    	// The branch follows linkedToDB, not the session itself.
    	if(!linkedToDB)
    	{
    		Log.i("mpainei sto authoriz","mpainei sto authoriz");
    		// A new session is built only when none exists or the current one is unlinked. A fresh
    		// session has no tokens, so it is not linked, startAuthentication runs and
    		// comesFromDBAuth is raised. An existing linked session while linkedToDB is false
    		// changes nothing.
    		if(session == null || !mDBApi.getSession().isLinked())
            {
    			AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
    			session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
    			mDBApi = new DropboxAPI<AndroidAuthSession>(session);
    			if(!mDBApi.getSession().isLinked())
        		{
        			Log.i("chech conn","not connected");
        			mDBApi.getSession().startAuthentication(ApplicationSettingsActivity.context);
        			comesFromDBAuth = true;
        		}
        		if(mDBApi.getSession().isLinked())
        		{
        			Log.i("chech conn","connected");
        		}
        		// The flag turns true as soon as authentication starts, so pressing again before
        		// onResume finishes the handshake takes the unlink branch.
        		linkedToDB = true;
            }
    	}else
    	{
    		// Unlinking clears every entry in the preference file and resets the label through
    		// getInstance. The session and mDBApi stay set but unlinked, so the next DBLink builds
    		// a fresh session.
    		mDBApi.getSession().unlink();
    		context.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    		dropBox.setText(ApplicationSettingsActivity.getInstance().getString(R.string.DB_login));
    		linkedToDB = false;
    	}
    }
    
    /**
     * Facebook label: SocialSharing.currentFb is preferred when set; otherwise the app-wide
     * Facebook object is checked without being stored.
     */
    public void changeFBlbl(){
    	Log.i("changeFBlbl1","changeFBlbl1");
		if(SocialSharing.currentFb != null){
			Log.i("changeFBlbl2","changeFBlbl2");
			if(SocialSharing.currentFb.isSessionValid()){
				Log.i("changeFBlbl3","changeFBlbl3");
				facebookBtn.setText(R.string.fb_logout);
			}else{
				Log.i("changeFBlbl4","changeFBlbl4");
				facebookBtn.setText(R.string.fb_login);
			}
		}else{
			Log.i("changeFBlbl5","changeFBlbl5");
			Facebook fb = DigiBooksApplication.getFacebook();
			if(fb.isSessionValid()){
				Log.i("changeFBlbl6","changeFBlbl6");
				facebookBtn.setText(R.string.fb_logout);
			}else{
				Log.i("changeFBlbl7","changeFBlbl7");
				facebookBtn.setText(R.string.fb_login);
			}
		}
	}
      
	/**
	 * Twitter label: with no account manager, after sign-out or before any login, the label is
	 * always login.
	 */
	public void changeTWlbl(){
		Log.i("changeTWlbl1","changeTWlbl1");
		if(TwitterHandler.userAccountManager != null){
        	Log.i("changeTWlbl2","changeTWlbl2");
            if(TwitterHandler.isLoggedIn()){
            	Log.i("changeTWlbl3","changeTWlbl3");
                twitterBtn.setText(R.string.twit_logout);
            }else{
            	Log.i("changeTWlbl4","changeTWlbl4");
                twitterBtn.setText(R.string.twit_login);
            }
        }else{
        	twitterBtn.setText(R.string.twit_login);
        }
	}
    public static ApplicationSettingsActivity getInstance() {
        return instance;
    }
}
