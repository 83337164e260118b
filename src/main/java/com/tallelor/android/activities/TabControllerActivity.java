/*
 * Hosts the app's tab bar and drives book downloads. onCreate stores this instance for getInstance
 * and builds the tabs, choosing the home, library and store screens from Settings. When
 * Settings.passedUri holds a book, onCreate decodes it and hands it to DownloadAndFullfill.
 * DownloadAndFullfill resolves a file name, asks through showMultidownloadAlert before fetching a
 * book that already exists, and otherwise calls fullFilmentTask. fullFilmentTask saves plain files
 * directly, or fetches an ACSM file and passes it to ReaderActivity, whose answer returns through
 * onActivityResult. DialogFactory's progress dialog opens at the start and is dismissed when a
 * download finishes, fails or is cancelled, or when the reader returns.
 */
package com.tallelor.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.tallelor.android.Settings;
import com.tallelor.android.cosmobooks.CloudGridActivity;
import com.tallelor.android.cosmobooks.HomeGridActivity;
import com.tallelor.android.slidemenu.MenuActivity;
import com.tallelor.android.slidemenu.SlideoutActivity;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Downloader;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.MultiDownloadController;
import com.tallelor.android.util.PublicBookInfo;
import com.tallelor.rrsheth.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import gr.alverix.android.reader.ReaderActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Timer;

public class TabControllerActivity extends TabActivity {
    @SuppressWarnings("unused")

    private final String TAB_HOME = "home";
    private final String TAB_LIBRARY = "library";
    private final String TAB_STORE = "store";
    private final String TAB_BASKET = "basket";
    private final String TAB_INFO = "info";
    private final String TAB_SETTINGS = "settings";
    private final String TAB_CLOUD = "globalsearch";

    /**
     * Tracks whether the tablet tab bar is shown. showTabBar and hideTabBar both flip the
     * ViewFlipper with showNext, so this flag is what keeps them alternating.
     */
    private boolean tabBarVisible = false;
    // extra progress dialog shown while re-downloading an existing book
    public Dialog reDownloadExtraDialog;

    /**
     * Counts calls to reTryDownload; while it is above zero, DownloadAndFullfill does not open a
     * new progress dialog.
     */
    private int timesTryingToReDownload = 0;

    public Timer timer = null;

    /**
     * Set in onCreate to the latest instance and returned by getInstance, so dialog listeners and
     * other screens can reach the tab controller.
     */
    private static TabControllerActivity context;

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

    public TabControllerActivity()
	{
		super();
	}
	
	public static TabControllerActivity getInstance()
	{
		return context;
	}

    /**
     * Fetches the book at the URL in book. bookId and store are kept for PublicBookInfo on the
     * ACSM route, and freeBookTitleAuthorPair (read by the keys "title" and "author") goes to the
     * downloader. The ACSM stream is opened and fullFilmentTask is called on the calling thread,
     * while the alert and extra dialogs are posted with runOnUiThread.
     */
    public void DownloadAndFullfill(String book, final String bookId, final String store, final Map<String, String> freeBookTitleAuthorPair)
	{
        Log.d(this, "DownloadAndFullfill 1");

        if(timesTryingToReDownload == 0){
            DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.downloading));
        }
		
		Log.d(this, "DownloadAndFullfill 2");

        String filename = null;
		// A null book leaves filename null, which leads to the generic download error below.
		if(book != null){
			filename = Downloader.getURLFilename(book);

            Log.d(this, "DownloadAndFullfill.url=" + book);
            Log.d(this, "DownloadAndFullfill.filename=" + filename);
        }

		// Downloader.getURLFilename reports failure as text containing "ERROR:", and that text is
		// shown to the user as is; a null name gets the generic library error message instead.
		if(filename == null || filename.contains("ERROR:") ){
            DialogFactory.dismissProgressDialog();
            if(filename != null){
                if(filename.contains("ERROR:")){
                    DialogFactory.showInfo(this, getString(R.string.app_name), filename);
                }
            }else if(filename == null){
                DialogFactory.showInfo(getInstance(), getString(R.string.app_name), getString(R.string.generic_librarybook_downloading_error));
            }
		}else{
			// The ".acsm" test is a substring match, so it also catches names with more text after
			// the extension.
			if(filename.contains(".acsm")){
				// for an acsm file read its info and check here whether the book already exists
				ACSMInfo acsm = new ACSMInfo(Downloader.getURLInputStream(book));

                // If the DRM book described by the ACSM is already under the controller's root
                // directory, the user is asked before it is fetched again. The ACSMInfo goes along
                // so the old copy can be deleted on confirmation.
                if(MultiDownloadController.getController().drmProtectedFileExistsAtPath(acsm, MultiDownloadController.getController().getRootDir()))
				{
					// In this branch the book URL itself fills the file-name slot as well as the
					// URL slot.
					final String myFilename=book;
					final String myTmpUrl=book;
					final String myTmpBookId=bookId;
					final String myTmpStore=store;
					final ACSMInfo myTmpAcsm=acsm;

					// The title/author pair is not carried into the alert, so a confirmed
					// re-download passes null for it.
					this.runOnUiThread(new Runnable() {
						public void run() {
							Log.d(this, "0extradialog");
                            showMultidownloadAlert(myFilename, myTmpUrl, myTmpBookId, myTmpStore, myTmpAcsm);
						}});

				}else{
                    if(freeBookTitleAuthorPair != null)
                    {
                        Log.i("fullFilmentTask","fullFilmentTask me" + freeBookTitleAuthorPair.get("title") + "kai author" + freeBookTitleAuthorPair.get("author"));
                    }
                    // No existing copy, so the book is fetched straight away.
                    fullFilmentTask(filename, book, bookId, store, freeBookTitleAuthorPair);
				}
				
			}else if (MultiDownloadController.getController().freeBookExistsAtPath(filename, MultiDownloadController.getController().getRootDir())){
                Log.d("dialog meta apo download again gia free vivlio","dialog meta apo download again gia free vivlio");
				this.runOnUiThread(new Runnable() {
					public void run() {
						// A new dialog is created only when none exists or the stored one is no
						// longer showing, so repeated calls do not stack visible dialogs.
						if(!(reDownloadExtraDialog==null)){
							if(!reDownloadExtraDialog.isShowing()){
                                Log.d(this, "1extradialog");
                                reDownloadExtraDialog = ProgressDialog.show(TabControllerActivity.this, getString(R.string.app_name), getString(R.string.downloading));
							}
						}else{
                            Log.d(this, "2extradialog");
                            reDownloadExtraDialog = ProgressDialog.show(TabControllerActivity.this, getString(R.string.app_name), getString(R.string.downloading));
						}
					}});

				// The field is read here on the calling thread. Runnables posted with
				// runOnUiThread run in posting order, so this restyling runs after the creation
				// step above.
				if(reDownloadExtraDialog!=null){
					this.runOnUiThread(new Runnable() {
						public void run() {
							// move the dialog to the bottom and do not dim what is behind it
							android.view.Window window = reDownloadExtraDialog.getWindow();
						    WindowManager.LayoutParams wlp = window.getAttributes();
	
						    wlp.gravity = Gravity.BOTTOM;
						    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						    window.setAttributes(wlp);}});
				}
				
				
				final String myFilename=filename;
				final String myTmpUrl=book;
				final String myTmpBookId=bookId;
				final String myTmpStore=store;
				this.runOnUiThread(new Runnable() {
					public void run() {
						Log.d("showmultidownloadalert", "showmultidownloadalert");
						// A plain file has no ACSMInfo, so the alert gets null, and
						// deletePreviousFile receives null if the user confirms.
						showMultidownloadAlert(myFilename, myTmpUrl, myTmpBookId, myTmpStore, null);
					}});
			}else{
                if(freeBookTitleAuthorPair != null)
                {
                    Log.i("fullFilmentTask","fullFilmentTask me" + freeBookTitleAuthorPair.get("title") + "kai author" + freeBookTitleAuthorPair.get("author"));
                }
                // Not yet downloaded, so the book is fetched directly.
                fullFilmentTask(filename, book, bookId, store, freeBookTitleAuthorPair);
			}
		}
	}

    /**
     * Only increments timesTryingToReDownload, so later DownloadAndFullfill calls do not open
     * another progress dialog.
     */
    public void reTryDownload(String book, final String bookId, final String store, final Map<String, String> freeBookTitleAuthorPair
    , final Timer timer){
        timesTryingToReDownload++;
    }

	/**
	 * Overload used for a passed-in URI. With a null book id and store, fullFilmentTask skips
	 * PublicBookInfo.store, and no title/author pair reaches the downloader.
	 */
	public void DownloadAndFullfill(String book)
	{
		DownloadAndFullfill(book, null, null, null);
	}
	
    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data)
    {
        super.onActivityResult(_requestCode, _resultCode, _data);
        Log.d(this, "onActivityResult: " + _resultCode);
        // Any result closes the download progress dialog, including the one left open while
        // ReaderActivity fulfilled an ACSM file.
        DialogFactory.dismissProgressDialog();

        // ReaderActivity.RESULT_CODE is both the request code used in fullFilmentTask and the
        // result code checked here. The reader's text is shown only when a vendor id and password,
        // or an Adobe id and password, are both non-empty. Otherwise the user is offered Adobe ID
        // activation.
        if (_resultCode == ReaderActivity.RESULT_CODE)
        {
            String resultTxt = _data.getExtras().getString("result");
            
            boolean isActivated=false;
            
            if((Settings.vendorid.length()!=0 && Settings.vendorpass.length()!=0) || (Settings.adobeid.length()!=0 && Settings.adobepass.length()!=0))
            {
            	isActivated=true;
                DialogFactory.showInfo(this, getString(R.string.app_name), resultTxt);
            }
            
            if(!isActivated)
            {
            	Log.d(this, "onActivityResult:!isActivated");
                DialogFactory.getTwoOptionsDialog(this, getString(R.string.app_name), getString(R.string.activate_before_try_to_import_drm), getString(R.string.activate_adobe_id), getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					 Log.d("choice tabcontroller", "..." + which);
					 // Cancel clears both Settings fields for the pending external DRM book.
					 if(which==DialogInterface.BUTTON_NEGATIVE){
                         Log.d("choice tabcontroller", "ekane to comesFromExternalDrmBookDownloadingNoAdobe kai to allo null");
						 Settings.comesFromExternalDrmBookDownloadingNoAdobe=false;
						 Settings.passedUriForDrmResumeDld=null;
					}
					 // Activate opens AdobeIdActivationActivity with ISWIZARD set to true in its
					 // extras.
					 if(which==DialogInterface.BUTTON_POSITIVE){
						    Bundle b = new Bundle();
					    	b.putBoolean("ISWIZARD", true);//einai wizard
					    	Intent i = new Intent().setClass(TabControllerActivity.getInstance(), AdobeIdActivationActivity.class).putExtras(b);
				    		TabControllerActivity.getInstance().startActivity(i);
					}
					
				}
			}).show();
            }
        }
    }
    
    /**
     * Each select method switches by tag, so it works whatever the tab's index, as long as the tag
     * matches the one given to newTabSpec in onCreate.
     */
    public void selectHomeTab(){
    	getTabHost().setCurrentTabByTag(TAB_HOME);
    }

    public void selectStoreTab(){
        getTabHost().setCurrentTabByTag(TAB_STORE);
    }

    public void selectLibraryTab(){
        getTabHost().setCurrentTabByTag(TAB_LIBRARY);
    }

    public void selectInfoTab(){
        getTabHost().setCurrentTabByTag(TAB_INFO);
    }

    public void selectSettingsTab(){
        getTabHost().setCurrentTabByTag(TAB_SETTINGS);
    }
    
    public void selectCloudTab(){
        getTabHost().setCurrentTabByTag(TAB_CLOUD);
    }

    public void selectBasketTab(){
        getTabHost().setCurrentTabByTag(TAB_BASKET);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.tabcontroller);

        Log.d(this, "onCreate");
        // Set before the tabs are built and before the passed-URI download runs, so any code
        // calling getInstance during them gets this instance.
        context = this;
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // The partner store "cosmobooks" gets its own skin: the book grid and the purchases grid.
        boolean cosmo = Settings.store.equalsIgnoreCase("cosmobooks");
        intent = new Intent().setClass(this, cosmo ? HomeGridActivity.class : HomeActivity.class);
        spec = tabHost.newTabSpec(TAB_HOME).setIndicator(getString(R.string.tab_home), res.getDrawable(R.drawable.tab1)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, cosmo ? CloudGridActivity.class : LibraryActivity.class);
        spec = tabHost.newTabSpec(TAB_LIBRARY).setIndicator(getString(R.string.tab_library), res.getDrawable(R.drawable.tab2)).setContent(intent);
        tabHost.addTab(spec);

        // A non-empty Settings.webStoreUrl selects the web store screen; an empty one selects the
        // native catalog.
        intent = new Intent().setClass(this, Settings.webStoreUrl.length() > 0 ? WebStoreActivity.class : BooksCatalogActivity.class);
        spec = tabHost.newTabSpec(TAB_STORE).setIndicator(getString(R.string.tab_store), res.getDrawable(R.drawable.tab7)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, BooksCloudActivity.class);
        // The cloud tab is the only one added without an icon.
        spec = tabHost.newTabSpec(TAB_CLOUD).setIndicator(getString(R.string.tab_cloud)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, StoreBasketActivity.class);
        spec = tabHost.newTabSpec(TAB_BASKET).setIndicator(getString(R.string.tab_basket), res.getDrawable(R.drawable.tab3)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, InfoActivity.class);
        spec = tabHost.newTabSpec(TAB_INFO).setIndicator(getString(R.string.tab_info), res.getDrawable(R.drawable.tab6)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ApplicationSettingsActivity.class);
        spec = tabHost.newTabSpec(TAB_SETTINGS).setIndicator(getString(R.string.tab_settings), res.getDrawable(R.drawable.tab5)).setContent(intent);
        tabHost.addTab(spec);

        // Index 0 is the home tab, the first one added.
        tabHost.setCurrentTab(0);

        // Each tab view and button pair from the layout shares one listener that switches to its
        // tab by tag; basket and cloud get no such views here.
        View.OnClickListener homeOCL = new View.OnClickListener() {
			public void onClick(View v) {
				getTabHost().setCurrentTabByTag(TAB_HOME);
			}
        };
        findViewById(R.id.home_tab).setOnClickListener(homeOCL);
        findViewById(R.id.home_btn).setOnClickListener(homeOCL);
        
        View.OnClickListener booksOCL = new View.OnClickListener() {
			public void onClick(View v) {
				getTabHost().setCurrentTabByTag(TAB_LIBRARY);
			}
        };
        findViewById(R.id.yourbooks_tab).setOnClickListener(booksOCL);
        findViewById(R.id.yourbooks_btn).setOnClickListener(booksOCL);

        View.OnClickListener storeOCL = new View.OnClickListener() {
			public void onClick(View v) {
				getTabHost().setCurrentTabByTag(TAB_STORE);
			}
        };
        findViewById(R.id.bookscatalog_tab).setOnClickListener(storeOCL);
        findViewById(R.id.bookscatalog_btn).setOnClickListener(storeOCL);

        // The info tab is hidden further down, so this listener cannot be reached through that
        // view; the slide menu opens the info tab.
        View.OnClickListener infoOCL = new View.OnClickListener() {
			public void onClick(View v) {
				getTabHost().setCurrentTabByTag(TAB_INFO);
			}
        };
        findViewById(R.id.info_tab).setOnClickListener(infoOCL);
        findViewById(R.id.info_btn).setOnClickListener(infoOCL);
        
        View.OnClickListener settingsOCL = new View.OnClickListener() {
			public void onClick(View v) {
				getTabHost().setCurrentTabByTag(TAB_SETTINGS);
			}
        };
        findViewById(R.id.settings_tab).setOnClickListener(settingsOCL);
        findViewById(R.id.settings_btn).setOnClickListener(settingsOCL);

        // If we have a book passed in, fulfill it if possible
		if(Settings.passedUri != null)
		{
			Log.d(this, "Settings.passedUri != " + Settings.passedUri);
			// decode the passed file uri if it is url-encoded
            try {
                decodeFilePathIfEncoded();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The URI is cleared after the call, so a later onCreate does not fetch the same book
            // again.
            DownloadAndFullfill(Settings.passedUri.toString());
			Settings.passedUri = null;
		}

        findViewById(R.id.info_tab).setVisibility(View.GONE);

        // On tablets the bar starts visible; on other devices showTabBar does nothing.
        showTabBar();
	}

    /**
     * Tablet-only: slides the bar in from the bottom when it is hidden. It has no effect on other
     * devices or when the bar is already shown.
     */
    public void showTabBar()
    {
        if(Settings.IS_TABLET && !tabBarVisible){
            ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
            viewFlipper.setInAnimation(this, R.anim.animate_from_bottom);
            viewFlipper.showNext();

            tabBarVisible = true;
        }
    }

    public void hideTabBar()
    {
        if(Settings.IS_TABLET && tabBarVisible){
            ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
            viewFlipper.setInAnimation(this, R.anim.animate_to_bottom);
            viewFlipper.showNext();

            tabBarVisible = false;
        }
    }

    /**
     * Toggle used by the MENU key in onKeyDown.
     */
    public void showHideTabBar(){
        if(tabBarVisible){
            hideTabBar();
        }else{
            showTabBar();
        }
    }

	@Override
	protected void onStop()
	{
		// Settings are written before the superclass stop handling, so values changed in any tab
		// are saved each time the controller stops.
		Settings.saveSettings(this);
		super.onStop();
	}

    /**
     * Asks whether to fetch an existing book again. Confirming deletes the previous copy described
     * by myTmpAcsm (null for plain files) and restarts fulfilment with no title/author pair. Any
     * other button closes the extra re-download dialog and the progress dialog.
     */
    private void showMultidownloadAlert(final String myFilename, final String myTmpUrl, final String myTmpBookId, final String myTmpStore, final ACSMInfo myTmpAcsm){
        Log.d(this, "showMultidownloadAlert.filename=" + myFilename);
        DialogFactory.getTwoOptionsDialog(this, getString(R.string.app_name), getString(R.string.multidownload_alert), getString(R.string.download_again), getString(R.string.cancel_download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Log.d("choice", "..." + which);

                if(which==DialogInterface.BUTTON_POSITIVE){

                    // deletePreviousFile runs inside this log call, so removing the log line would
                    // also stop the deletion.
                    Log.d(this, "showMultidownloadAlert.deletePreviousFile=" + MultiDownloadController.getController().deletePreviousFile(myTmpAcsm));
                    fullFilmentTask(myFilename, myTmpUrl, myTmpBookId, myTmpStore, null);

                }else{
                    if(reDownloadExtraDialog!=null && reDownloadExtraDialog.isShowing()){
                        Log.i("reDownloadExtraDialog.isShowing()","reDownloadExtraDialog.isShowing()");
                        reDownloadExtraDialog.dismiss();
                    }
                    DialogFactory.dismissProgressDialog();
                }

            }
        }).show();
    }

    /**
     * Fetches the book in one of three ways. A non-ACSM name is saved into Digital Editions on
     * external storage and confirmed to the user. Otherwise the URL is saved as temp.acsm in the
     * external storage root and passed to ReaderActivity for fulfilment. If both downloads fail,
     * the dialogs close and the generic error is shown.
     */
    private void fullFilmentTask (String myFilename, final String myTmpUrl, final String myTmpBookId, final String myTmpStore, final Map<String, String> freeBookTitleAuthorPair){
        if(myFilename.toLowerCase().endsWith(".acsm")){
            // A name ending in ".acsm" gets extra query text appended, but it still contains
            // ".acsm", so the first branch below is never taken for it. Because that test comes
            // last in the condition, downloadUrl still runs for such names before control moves on
            // to the temp.acsm branch.
            myFilename = myFilename + "?koorongSolution=";
        }

        String url1=myTmpUrl;
        if(myFilename != null && Downloader.downloadUrl(url1, Environment.getExternalStorageDirectory() + "/Digital Editions/", myFilename, freeBookTitleAuthorPair) && !myFilename.contains(".acsm")){
            Log.d(this, "url1=" + url1);
            //an den einai acsm
            DialogFactory.dismissProgressDialog();
            Log.d(this, "DownloadAndFullfill.File download complete");

            // download cloud thumb if any
            if(CloudGridActivity.getCloudInstance()!=null && CloudGridActivity.getCloudInstance().getLastDownloadThumb() != null){
                Log.d("Downloader","DownloadingLastThumb(f)=" + CloudGridActivity.getCloudInstance().getLastDownloadThumb());

                // The extension is the text after the last dot. For example, "covers/cover.jpg"
                // gives "jpg", so book.epub gets a thumbnail named "book.epub.jpg". With no dot,
                // lastIndexOf returns -1 and the whole string becomes the extension.
                String extension = CloudGridActivity.getCloudInstance().getLastDownloadThumb().substring(CloudGridActivity.getCloudInstance().getLastDownloadThumb().lastIndexOf(".") + 1);
                Downloader.downloadUrl(CloudGridActivity.getCloudInstance().getLastDownloadThumb(), Environment.getExternalStorageDirectory() + "/Digital Editions/", myFilename + "." + extension, null);
                CloudGridActivity.getCloudInstance().usedLastDownloadThumb();
            }else
            // download library thumb if any
            if(LibraryActivity.getInstance()!=null && LibraryActivity.getInstance().getLastDownloadThumb() != null){
                Log.d("Downloader","DownloadingLastThumb(f)=" + LibraryActivity.getInstance().getLastDownloadThumb());

                String extension = LibraryActivity.getInstance().getLastDownloadThumb().substring(LibraryActivity.getInstance().getLastDownloadThumb().lastIndexOf(".") + 1);
                if(freeBookTitleAuthorPair != null)
                {
                    Log.i("fullFilmentTask","fullFilmentTask me" + freeBookTitleAuthorPair.get("title") + "kai author" + freeBookTitleAuthorPair.get("author"));
                }
                Downloader.downloadUrl(LibraryActivity.getInstance().getLastDownloadThumb(), Environment.getExternalStorageDirectory() + "/Digital Editions/", myFilename + "." + extension, freeBookTitleAuthorPair);
                LibraryActivity.getInstance().usedLastDownloadThumb();
            }

            Log.i("pai na vgali to mnm filedownloaded", "pai na vgali to mnm filedownloaded");
            // Only the completion notice is posted to the UI thread; the extra re-download dialog
            // below is dismissed from whichever thread runs this method.
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.i("pai na vgali to mnm filedownloaded 1", "pai na vgali to mnm filedownloaded 1");
                    DialogFactory.showInfo(TabControllerActivity.this, TabControllerActivity.this.getString(R.string.app_name), TabControllerActivity.this.getString(R.string.filedownloaded));
                }
            });

            if(reDownloadExtraDialog!=null && reDownloadExtraDialog.isShowing()){
                Log.i("reDownloadExtraDialog.isShowing()","reDownloadExtraDialog.isShowing()");
                reDownloadExtraDialog.dismiss();
            }

        }else if (url1 != null && Downloader.downloadUrl(url1, "" + Environment.getExternalStorageDirectory(), "temp.acsm", null))
        {
            // The book id and store are recorded with the temp.acsm path only when both are known.
            if(myTmpBookId != null && myTmpStore != null)
            {
                PublicBookInfo.store(myTmpBookId, myTmpStore, Environment.getExternalStorageDirectory() + "/temp.acsm");	
            }
            Log.d(this, "DownloadAndFullfill.url2=" + url1);

            // ACSM download complete. The ACSM file holds all the information
            // for delivery
            // Now, initiate real delivery request.
            Intent intent = new Intent().setClass(this, ReaderActivity.class);
            intent.putExtra("command", "fulfill");
            intent.putExtra("filename", Environment.getExternalStorageDirectory() + "/temp.acsm");

            // The reader's reply comes back in onActivityResult, which also closes the progress
            // dialog still open on this route.
            startActivityForResult(intent, ReaderActivity.RESULT_CODE);
            Log.d(this, "DownloadAndFullfill.ACSM Download complete");
        }else{
            // Both downloads failed, or the URL is null.
            DialogFactory.dismissProgressDialog();
            Log.e(this, "DownloadAndFullfill.ERROR downloading book from url=" + url1);
            if(reDownloadExtraDialog!=null && reDownloadExtraDialog.isShowing()){
                reDownloadExtraDialog.dismiss();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    DialogFactory.showInfo(TabControllerActivity.this, TabControllerActivity.this.getString(R.string.app_name), TabControllerActivity.this.getString(R.string.generic_librarybook_downloading_error));
                }
            });
        }

    }

    public void decodeFilePathIfEncoded() throws UnsupportedEncodingException {
        // a file:// uri whose last segment holds more than three '%' characters is treated as url-encoded and decoded
        boolean isEncoded=false;

        String testString=Settings.passedUri.toString().substring(Settings.passedUri.toString().lastIndexOf("/")+1);

        int firstCount=testString.length();
        // The '%' count is the length lost by removing every '%'. For example,
        // "A%20B%20C%20D.epub" has 3 and is left as is, while "A%20B%20C%20D%20E.epub" has 4 and
        // is decoded.
        int secondCount=testString.replaceAll("%", "").length();

        if(firstCount-secondCount>3){
            Log.e(this, "isencoded");
            isEncoded=true;
        }

        if(Settings.passedUri.toString().toLowerCase().startsWith("file://") && isEncoded){
            // The whole URI string is decoded, not just the segment tested, and URLDecoder also
            // turns each '+' into a space.
            Settings.passedUri=Uri.parse(URLDecoder.decode(Settings.passedUri.toString()));
            Log.e(this, "exo decoded:" + Settings.passedUri);
        }
    }


    //////////////// SlideMenu ////////////////////
	
	public void menuButtonPressed() {
        // The menu width is 80 dp converted to pixels for this screen, e.g. 160 px at a density of
        // 2.0.
        int widthDp = 80;
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());

        // SlideoutActivity is prepared with the content view and width before MenuActivity starts,
        // and passing zero animations suppresses the default transition.
        SlideoutActivity.prepare(this, R.id.inner_content, pixels);
        startActivity(new Intent(this, MenuActivity.class));
        overridePendingTransition(0, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(this, "onKeyDown:" + keyCode);
		boolean ret;
        // MENU toggles the tablet tab bar and is consumed; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU){
			showHideTabBar();
            ret = true;
        }else {
        	ret = super.onKeyDown(keyCode, event);
        }
		return ret;
	}
}
