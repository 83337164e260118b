/*
 * Runs the account activation screen: the user enters an ID and password, or picks a vendor, and
 * the activity asks ReaderActivity to register or deactivate through startActivityForResult.
 * onActivityResult reads the returned "result" string and mirrors it into the static Settings
 * credentials, the button label and the saved settings, and may resume a pending DRM download.
 * setUIforCosmote relabels the screen from Settings.accountTypeSelected and is called again after
 * every credential change. fetchVendorlist downloads an XML vendor list, parse stores its titles
 * and methods in the "vendorprefs" preferences, and then the vendor selector opens. The static
 * instance lets these static methods reach the live activity.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.adapters.AccountsSelectorAdapter;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReaderActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class AdobeIdActivationActivity extends Activity  {
	
	/**
	 * Set in onCreate and never cleared, so it holds the most recently created screen;
	 * fetchVendorlist uses it for the wait toast and to start the vendor selector.
	 */
	private static AdobeIdActivationActivity instance;
	
	
	private EditText adobeid;
	private EditText password;
	private TextView result;

	private Button activate;
	
	public static AdobeIdActivationActivity getInstance() 	{
		return instance;
	}




    /**
     * Becomes true once any instance has reached onCreate; it is static, so it stays true for the
     * life of the process.
     */
    public static boolean shownOnce = false;
    public static final String ISWIZARD = "ISWIZARD";
	/**
	 * True only when the starting intent has the ISWIZARD extra set to true. A missing extras
	 * bundle counts as false.
	 */
	private boolean isWizard = false;
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must define every id looked up below, because findViewById results are used
        // without null checks.
        setContentView(ThemeManager.SIMPLETHEME ? R.layout.adobeid_activation : R.layout.fst_adobeid_activation);   
        instance = this;
        shownOnce = true;
        
        
        Bundle extras = getIntent().getExtras();
        isWizard = extras != null && extras.getBoolean(ISWIZARD);
        
        
        if (isWizard) {
        	Log.i("isWizard","isWizard");
        	// The "later" button is only made visible in wizard mode, but its click listener is
        	// attached in every mode.
        	findViewById(R.id.later).setVisibility(View.VISIBLE);
        }
        else {
        	Log.i("!isWizard","!isWizard");
        }
    
        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// Leaving through "later" drops the pending DRM resume state, just as
				// onBackPressed does, so a later activation will not restart that download.
				finish();	

		        Settings.comesFromExternalDrmBookDownloadingNoAdobe = false;
                Settings.passedUriForDrmResumeDld = null;
            
				
			}

		});
        
        
        
       
		adobeid = (EditText) findViewById(R.id.adobe_id);
		password = (EditText) findViewById(R.id.adobe_password);
			
		// setUIforCosmote sets its text. Its listener refuses to open the selector while the
		// button reads "Deactivate".
		
		setUIforCosmote();
		
		// The listener reads the activate field only at click time, so it works even though that
		// field is assigned further down in onCreate.
		Button accounts = (Button) findViewById(R.id.accounts_btn);
		accounts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 
				//prevents me to realogin with adobe id
				if (activate.getText().toString().contains("Deactivate")) {
					return;
				}
				else {
										
				// accountsSetAlertDial finishes this activity before it shows the account type
				// dialog.
				accountsSetAlertDial();
				
				}
				
				
			}

		});
	
		
		// This is assigned after the first setUIforCosmote call. That call looks up the button by
		// id itself, so it does not depend on this field.
		activate = (Button) findViewById(R.id.activate_btn);
		activate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("activate.setOnClickListener", "me "+ Settings.adobeid);
				Log.i("activate.setOnClickListener", "me <hidden>");
				Log.i("activate.setOnClickListener", "me "+ Settings.vendorid);
				Log.i("activate.setOnClickListener", "me <hidden>");
				
			
				  // Any non-blank stored pair, either adobeid/adobepass or vendorid/vendorpass,
				  // makes the button send "deactivate" no matter what is typed. Register is only
				  // sent when both pairs are blank.
				  if (((Settings.adobeid.toString().trim().length() >  0 && Settings.adobepass.toString().trim().length() >  0 ))
	            		  ||
	            	  (  (Settings.vendorid.toString().trim().length() >  0 && Settings.vendorpass.toString().trim().length() >  0 ))
						  )
				         {
					  Log.d(this, "deactivate  ");
					  Intent adobeIdDeactivationIntent = new Intent().setClass(AdobeIdActivationActivity.this, ReaderActivity.class);
					  adobeIdDeactivationIntent.putExtra("command", "deactivate");
					  // The outcome arrives in onActivityResult, which matches on
					  // ReaderActivity.RESULT_CODE as the result code.
					  startActivityForResult(adobeIdDeactivationIntent, ReaderActivity.RESULT_CODE); 
				}
				  
				
				else {
					// Needs more than two trimmed characters in each field plus the vendor account
					// type; for example "abc" passes and "ab" does not. When the test fails, the
					// else branch sends the same register intent with the same extras, so the two
					// paths differ only in their log line.
					if ( (adobeid.getText().toString().trim().length() > 2)
					&& (password.getText().toString().trim().length() >2 )				
					&& (Settings.accountTypeSelected.equalsIgnoreCase("Cosmote"))
				   ) {
					Log.d(this, "activate  cosmote");
					Intent adobeIdActivationIntent = new Intent().setClass(AdobeIdActivationActivity.this, ReaderActivity.class);
					adobeIdActivationIntent.putExtra("command", "register");
					adobeIdActivationIntent.putExtra("username", adobeid.getText().toString());	
					adobeIdActivationIntent.putExtra("password", password.getText().toString());	
					startActivityForResult(adobeIdActivationIntent, ReaderActivity.RESULT_CODE);	
					}
				    else{
					Log.d(this, "activate  adobe");
					Intent adobeIdActivationIntent = new Intent().setClass(AdobeIdActivationActivity.this, ReaderActivity.class);
					adobeIdActivationIntent.putExtra("command", "register");
					adobeIdActivationIntent.putExtra("username", adobeid.getText().toString());	
					adobeIdActivationIntent.putExtra("password", password.getText().toString());	
					startActivityForResult(adobeIdActivationIntent, ReaderActivity.RESULT_CODE);
				    }
					
				}
			}

		});
		
		result = (TextView) findViewById(R.id.activate_result);

		Button create = (Button) findViewById(R.id.create_btn);
		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the account creation address from the string resources with whatever app
				// handles ACTION_VIEW.
				Intent activateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.adobe_create_url)));
				startActivity(activateIntent);
			}
		});

		findViewById(R.id.vendor_list_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When fetchVendorlist returns false, the error text is set; on success that
				// method has already opened the vendor selector.
				if (!fetchVendorlist(Settings.vendorListUrl))
					result.setText(R.string.activation_error);
			}
		});

		
		// Fills the fields from stored credentials only when they belong to the selected account
		// type; the adobeid pair is checked first, then the vendorid pair.
		if ((Settings.adobeid != null && !Settings.adobeid.equals(""))   && (Settings.accountTypeSelected.equalsIgnoreCase("Adobe")) ) {	
			adobeid.setText(Settings.adobeid);
			password.setText(Settings.adobepass);
			activate.setText( getString(R.string.deactivate_button) );
			Settings.saveSettings(this);
			setUIforCosmote();
		}
		
		  else if  ((Settings.vendorid != null && !Settings.vendorid.equals(""))  && (Settings.accountTypeSelected.equalsIgnoreCase("Cosmote")) ){	
		      adobeid.setText(Settings.vendorid);
			  password.setText(Settings.vendorpass);
			  activate.setText( getString(R.string.deactivate_button) );
			  Settings.saveSettings(this);
			  setUIforCosmote();
			}
		
		else
		{
			adobeid.setText("");
			password.setText("");
			activate.setText( getString(R.string.adobe_activate_button) );
			
			setUIforCosmote();
			// Marks the web store user as changed whenever the screen opens with no stored
			// credentials for the selected type.
			WebStoreActivity.changedUser = true;
		}
		
		
		
	}

	
	/**
	 * Handles replies from ReaderActivity. The stored credentials are updated from the words in
	 * the reply text, not from the result code alone.
	 */
	protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(this , "onActivityResult resultcode : " + resultCode) ;
		// A screen left with Back returns no data.
		Log.d(this , "onActivityResult resultstring : " + (data == null ? null : data.getStringExtra("result")));
		
		// Only resultCode is compared; requestCode is not checked.
		if (resultCode == ReaderActivity.RESULT_CODE) {
			
			String resultstring = data.getExtras().getString("result");
			activationResult = resultstring;
			result.setText(resultstring);
			DialogFactory.showInfo(this, getString(R.string.app_name),
					resultstring);		
			
			Log.i("sinexizi me resultstring", "sinexizi me resultstring:"+resultstring);
					
			// The match is case-sensitive, so a reply such as "Deactivated" does not match
			// "Activated" and goes on to the next branch.
			if (resultstring.contains("Activated") ){					
				if (Settings.accountTypeSelected.equalsIgnoreCase("Cosmote"))  {
			    	
				}
				
				// The typed text is always saved into the adobeid pair and the vendor pair is
				// cleared, whichever account type is selected.
				Settings.adobeid=adobeid.getText().toString();
				Settings.adobepass=password.getText().toString();
				Settings.vendorid="";
				Settings.vendorpass="";
				
                Settings.comesFromExternalDrmBookDownloadingNoAdobe = false;
                // A download saved earlier is restarted through TabControllerActivity only when
                // its URI contains the marker string. The URI is cleared afterwards so it runs
                // only once.
                if ((Settings.passedUriForDrmResumeDld != null)  
                        && (Settings.passedUriForDrmResumeDld.toString().contains("drm.example"))) {
                    Log.d(this, "pai na kani download pali");
                    TabControllerActivity.getInstance().DownloadAndFullfill(Settings.passedUriForDrmResumeDld.toString());
                    Settings.passedUriForDrmResumeDld = null;
                }
				
				
				activate.setText( getString(R.string.deactivate_button) );
				
			}
			else if	 (resultstring.contains("Deactivated") ){
				Log.d("resultstring deactivated", "resultstring deactivated" );
				
				// Clears both credential pairs and both input fields, so the next press of the
				// button sends register again.
				Settings.adobeid= "";
				Settings.adobepass= "";
				Settings.vendorid="";
				Settings.vendorpass="";
				adobeid.setText("");
				password.setText("");
				activate.setText( getString(R.string.adobe_activate_button) );
				
				setUIforCosmote();
				WebStoreActivity.changedUser = true;	
			}
			else {
				Log.d("vrike kati allo ektos activated deactivated", "vrike kati allo ektos activated deactivated");
			}		
				
			// Saves after every reply with the matching result code, including replies that are
			// neither activation nor deactivation.
			Settings.saveSettings(this);		
			
			
		}
	}
	
	
	/**
	 * Holds the last reply text from ReaderActivity; doneWithLogin shows it in its dialog whether
	 * login succeeded or failed.
	 */
	public String activationResult;

	/**
	 * Reports the outcome of a store login. Success stores the typed ID as Settings.user, blanks
	 * the password and flags the hub for reload. Failure nulls user, password and ssoid without
	 * saving settings.
	 */
	public void doneWithLogin(boolean success) {

		if (success) {
			Log.d("AdobeIdActivation", "AdobeIdActivation success to connect to store");
			result.setText(getString(R.string.login_success));
			
			

			Settings.user = adobeid.getText().toString();
			// the password is not kept after a successful login
			Settings.password = "";

			Settings.saveSettings(this);

			// force home feed reload on the next iteration
			Settings.hubNeedsReload = true;
			DialogFactory.showInfo(this, getString(R.string.app_name),
					activationResult);
		}

		else {
			Log.d("AdobeIdActivation", "AdobeIdActivation failed to connect to store");
			DialogFactory.showInfo(this, getString(R.string.app_name),
					activationResult);

			
			Settings.user = null;
			Settings.password = null;
			Settings.ssoid = null;
			
		}
	}

	public boolean loginTaskCalledFromActivationActivity;
		
	
	/**
	 * Finishes this screen, then shows a dialog that lists the two account types and is attached
	 * to the ApplicationSettingsActivity instance rather than to this activity. The adapter
	 * records the chosen type; pressing OK opens a new activation screen that reads it.
	 */
	public void accountsSetAlertDial() {	
		
		finish();
        // Row 0 is Cosmote and row 1 Adobe, as AccountsSelectorAdapter stores them.
        String[] accountTypes= {
      		   DigiBooksApplication.getInstance().getString(R.string.cosmote_id), 
      		   DigiBooksApplication.getInstance().getString(R.string.adobe_id)
              };

        // The builder uses ApplicationSettingsActivity.getInstance() as its context, so that
        // activity must exist and be running when this method is called.
        AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationSettingsActivity.getInstance());
        ArrayList<String> accountTypeList = new ArrayList<String>();
        for (int i = 0; i < accountTypes.length; i++) {
              accountTypeList.add(accountTypes[i]);
        }
        
        builder.setTitle(R.string.select_account_type);
        Log.d("", "select account");
        AccountsSelectorAdapter accountSelectorAdapter = new AccountsSelectorAdapter(ApplicationSettingsActivity.getInstance(), accountTypeList);

        // Picking a list item only logs. The adapter's rows store the selection when touched.
        builder.setAdapter(accountSelectorAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                    try {
                          Log.d("", "select account");
                     
                    } catch (Exception e) {}
              }
        });
        
        // OK dismisses the dialog and starts a fresh activation screen, whose onCreate relabels
        // everything from the newly chosen account type.
        builder.setPositiveButton(DigiBooksApplication.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                	dialog.dismiss();	
                	comeUpAgain();
                	
                }	
        });
        
     
        final AlertDialog alertDialog = builder.create(); 
        alertDialog.show();
       
  }
	
	
	/**
	 * Starts a new instance of this activity, which replaces the static instance during its
	 * onCreate.
	 */
	public void comeUpAgain(){
	    Intent activation = new Intent().setClass(this, AdobeIdActivationActivity.class);
		startActivity(activation);
		
	}
	
	/**
	 * Chooses labels and button text in three cases: the "Adobe" type checks adobeid, the vendor
	 * type checks vendorid, and any other value also checks vendorid and uses the vendor hint. The
	 * create button is shown only in the first case.
	 */
	public void setUIforCosmote(){
		
		Button accounts = (Button) findViewById(R.id.accounts_btn);
		TextView userTextLbl = (TextView) findViewById(R.id.user_textlbl);
		TextView prompt = (TextView) findViewById(R.id.prompt);
		Button create = (Button) findViewById(R.id.create_btn);
		Button activate = (Button) findViewById(R.id.activate_btn);
		EditText edt = (EditText) findViewById(R.id.adobe_id);
				
		if (Settings.accountTypeSelected.equalsIgnoreCase("Adobe")) {	
			
			accounts.setText(Html.fromHtml("<font color='white'>Account types</font><br/><font color='red'>"  + "(AdobeID)" + "</font>"));
			userTextLbl.setText(getString(R.string.adobe_id));
			
			if ((Settings.adobeid != null && !Settings.adobeid.equals(""))) {	
				activate.setText( getString(R.string.deactivate_button) );
			} 
			else {
				activate.setText( getString(R.string.adobe_activate_button) );
			}
			
			create.setVisibility(View.VISIBLE);
		}
		
		else  if (Settings.accountTypeSelected.equalsIgnoreCase("Cosmote")) {
			accounts.setText(Html.fromHtml("<font color='white'>Account types</font><br/><font color='red'>"  + "(CosmoteID)" + "</font>"));
			
			userTextLbl.setText(getString(R.string.cosmote_id));
			if ((Settings.vendorid != null && !Settings.vendorid.equals(""))) {
				// Uses a separate deactivate label for the vendor type; the other two cases use
				// deactivate_button.
				activate.setText( getString(R.string.cosmo_deactivate_button) );
	        } 
			else {
				activate.setText( getString(R.string.adobe_activate_button) );
			}
			create.setVisibility(View.GONE);
		}
		else {
			accounts.setText(Html.fromHtml("<font color='white'>Account types</font><br/><font color='red'>"  + "(CosmoteID)" + "</font>"));
			userTextLbl.setText(getString(R.string.adobe_id));
			edt.setHint(getString(R.string.cosmote_id_hint));
			if ((Settings.vendorid != null && !Settings.vendorid.equals(""))) {
				activate.setText( getString(R.string.deactivate_button) );
			} 
			else {
				activate.setText( getString(R.string.adobe_activate_button) );
			}
			activate.setHint(getString(R.string.cosmote_id_hint));
			
			ImageView tmpView = (ImageView) findViewById(R.id.round_cornered_hint);
			// In the fallback case the hint image and the prompt get a top padding of 92 pixels,
			// since setPadding takes pixel values.
			tmpView.setPadding(0, 92, 0, 0);
			TextView tmpTxtView = (TextView) findViewById(R.id.prompt);
			tmpTxtView.setPadding(0, 92, 0, 0);
			
			
			create.setVisibility(View.GONE);
			
		}
		
	}
	
	
	 /**
	  * Back clears the pending DRM resume state in the same way as the "later" button before
	  * finishing.
	  */
	 public void onBackPressed() {
	        Log.d(this, "onBackPressed" );
	        Settings.comesFromExternalDrmBookDownloadingNoAdobe = false;
	        Settings.passedUriForDrmResumeDld = null;
	        finish();
	 }


	/**
	 * Fetches the list with a blocking GET on the calling thread. It returns false on an exception
	 * or when parse fails. If the content type is not the expected XML type, error stays false, so
	 * the selector still opens and true is returned.
	 */
	public static boolean fetchVendorlist(String url) {
	      boolean error = false;
		try {
			
			DialogFactory.showWaitToast(getInstance());
			
		    URL u = new URL(url);
		    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            // setDoOutput(true) is applied only below API level 14, so newer systems send a plain
            // GET.
            if (Build.VERSION.SDK_INT <  14) { // before ICE_CREAM_SANDWICH
                connection.setDoOutput(true);
            }
            connection.connect();
            
            // The stream opened here is discarded. The response code and headers are read
            // afterwards, and the body is read later through a second getInputStream call.
            connection.getInputStream(); 
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
 
                Set<String> headerFieldsSet = connection.getHeaderFields().keySet();
                Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();
 
                while (hearerFieldsIter.hasNext()) {
 
                    String headerFieldKey = hearerFieldsIter.next();
                    String headerFieldValue = connection.getHeaderField(headerFieldKey);
 
                    Log.d("Downloader", "Downloader.[" + headerFieldKey + "]=" + headerFieldValue);
                }
                
                
				
				// get the type of item this is so we now what to do by type
		    	String contentType = connection.getHeaderField("Content-Type");
		    	Log.d("Downloader", "Downloader.contentType: " + contentType);

		    	// get the content disposition if any
		    	String contentDisposition = connection.getHeaderField("Content-Disposition");
		    	Log.d("Downloader", "Downloader.contentDisposition: " + contentDisposition);
		    	
		    	// The content type is lowercased, so any capitalization of the type with the adept
		    	// XML suffix is accepted.
		    	if (contentType != null && contentType.toLowerCase().contains("vnd.adobe.adept+xml")) {
		    	
		    		Log.d("Downloader", "Downloader 2 me contenttype " + contentType);
		    	
		    		InputStream in = connection.getInputStream();
		    	    
		    		if (parse(in) )
		    			error = false ;
		    		else
		    			error = true ;
		    		
		    	}
			}
			
			
 
			if (error==true)  {
		    	Log.e("Downloader", "error occured");
				return false;
			}

		} catch (Exception ex) {
			Log.e("Downloader", "Error retrieving filename for url=" + url);
			ex.printStackTrace();
			return false;
		} 

		Log.e("Downloader", "error didnt occured");
		// Reached on success or when no parse was attempted; the vendor selector is started from
		// the static instance.
		Intent intent = new Intent().setClass(AdobeIdActivationActivity.getInstance(), SelecVendorActivity.class);
		AdobeIdActivationActivity.getInstance().startActivity(intent);

		return true;
	}
	
	/**
	 * Walks the XML with a pull parser and collects the text and "method" attribute of each
	 * signInMethod element that has at least two attributes. It saves the results only when more
	 * than one of each was found. For two vendors A and B with methods x and y, the stored strings
	 * become "#A#B" and "#x#y".
	 */
	public static boolean parse(InputStream inputStream) {
		
		List<String> titles = new ArrayList<String>();
		List<String> methods = new ArrayList<String>();
		
		XmlPullParser parser = Xml.newPullParser();
		Log.d("prin to parse","prin to parse");
		try {
			// auto-detect the encoding from the stream
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			Log.d("prin to parse","prin to parse exo eventtype:"+ eventType);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				String tag;
			
	            tag = parser.getName();
	            Log.d("prin to parse","prin to parse exo tag:"+ tag);
	            Log.d("prin to parse","prin to parse exo ColumnNumber:"+ parser.getColumnNumber());
	            Log.d("prin to parse","prin to parse exo LineNumber:"+ parser.getLineNumber());
	            Log.d("prin to parse","prin to parse exo AttributeCount:"+ parser.getAttributeCount());
				
				
				if (eventType == XmlPullParser.START_TAG) {
					
					Log.d("prin to parse 1.0","prin to parse exo 1.0");
					if (tag != null) {
					
						Log.d("prin to parse 1.1","prin to parse exo 1.1");
						if (tag.equalsIgnoreCase("signInMethod")) {
							
							// Elements with fewer than two attributes are skipped entirely and add
							// neither a title nor a method.
							if (parser.getAttributeCount() >= 2) {
								Log.d("prin to parse 1.2","prin to parse exo 1.2");
								Log.d("to 'method' attribute tou tag ine","to 'method' attribute tou tag ine"+ parser.getAttributeValue(0));

								
								// The test uses the first attribute by position, but the value
								// stored is the "method" attribute looked up by name. When the
								// test fails, only the title is added, so the two lists can differ
								// in length.
								if (parser.getAttributeValue(0).length() > 0) {
								   methods.add(parser.getAttributeValue(null, "method") );
								}
                                
	                            // nextText leaves the parser on the matching end tag, and the
	                            // parser.next() at the bottom of the loop then moves past it.
	                            String tmpTitle = parser.nextText();
							  
								      titles.add(tmpTitle);
								
							}							
						}
					}
				} else {
					Log.d("eventType != XmlPullParser.START_TAG","eventType != XmlPullParser.START_TAG");
				}
               
				eventType = parser.next(); // perno to epomeno	
			}
			// A list with just one vendor fails this test, so nothing is stored and parse returns
			// false.
			if (titles.size() > 1 && methods.size() > 1) {
				SharedPreferences settings =  HomeActivity.getInstance().getApplication().getSharedPreferences("vendorprefs",Context.MODE_PRIVATE );
	             
				
				
				SharedPreferences.Editor editor = settings.edit();
				// Clearing first removes every earlier key in "vendorprefs", so only the two lists
				// written below remain.
				editor.clear();
				String tmpBigTitlesString = "";
				// Each entry is prefixed with "#", so the stored string begins with a separator. A
				// reader that splits on "#" gets an empty first element.
				for (int j = 0; j < titles.size(); j++) {  
	                  tmpBigTitlesString += "#" + titles.get(j);		
				}
				
				String tmpBigMethodsString = "";
				for (int j = 0; j < methods.size(); j++) {
	                  tmpBigMethodsString += "#" + methods.get(j);		
				}
				Log.d("to tmpBigTitlesString ine","to tmpBigTitlesString ine :" + tmpBigTitlesString);
				Log.d("to tmpBigMethodsString ine","to tmpBigMethodsString ine :" + tmpBigMethodsString);
				
	
				editor.putString("vendorstitleslist", tmpBigTitlesString);
				editor.putString("vendorsmethodslist", tmpBigMethodsString);
				 
				editor.commit();			
			}

		} catch (Exception parseErrorFromXML) {
			Log.e("parse.exception","parse.exception");
			parseErrorFromXML.printStackTrace();
		}
		// The result depends only on the counts. An exception thrown after the lists were filled
		// can still return true, even if the preferences were not saved.
		if (titles.size() > 1 && methods.size() > 1)
		 return true;
		
		return false;

	}
	

}
