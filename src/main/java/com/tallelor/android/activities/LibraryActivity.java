/*
 * Shows the user's store purchases as a list or a grid, and can switch to a cloud library view of
 * the same account. onResume restores the list-or-grid choice from Settings, picks the empty-view
 * hint, resets cloud mode, and then clears the views, fetches the first purchase page with
 * HubPurchasesTask (bounds 0 and 100), or reuses the cached adapters. The fetch and sync tasks
 * report back through doneWithPurchases, doneWithSyncLibrary and doneWithGetLibrary, which swap
 * the adapters. Adapters, the page bound and the current instance are static, so they survive a
 * new instance of the activity. Clicking a purchase either loads the next page through the
 * "MORE_FLAG" entry or starts a download through TabControllerActivity after a 500 ms delay,
 * asking first when there is no Wi-Fi.
 */
package com.tallelor.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.adapters.CloudGridAdapterNotCosmo;
import com.tallelor.android.adapters.CloudLibraryAdapter;
import com.tallelor.android.adapters.HubPurchaseAdapter;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.cloud.CloudGetLibraryTask;
import com.tallelor.android.cloud.CloudSyncLibraryTask;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.hub.HubPurchasesTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.cloud.common.bean.LibraryBean;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows your Purchases
 */
public class LibraryActivity extends ListActivityWithTabs {

	/**
	 * Set in onCreate, so it is the most recently created activity; it stays null until the first
	 * onCreate runs.
	 */
	private static LibraryActivity instance;
	/**
	 * The list and grid purchase adapters are built from the same books and cleared together; null
	 * means there is nothing to show, and the empty view appears.
	 */
	private static HubPurchaseAdapter		hubAdapter;
	/**
	 * Holds the cloud library books from the last get; only the list view ever shows it, never the
	 * grid.
	 */
	private static CloudLibraryAdapter		cloudAdapter;
	private static CloudGridAdapterNotCosmo	cloudAdapterGridNotCosmo;
	/**
	 * Copied from the last purchase page's getMax(), or 0 when that page was null; the "More"
	 * entry requests the range max to max + 100.
	 */
	private static int						max;
	private TextView						header, count, empty;
	private EditText searchBox;
	private Button							cloud;
	private GridView gridView;
	private ImageButton  imgCloud, gridOrListBtn;

	/**
	 * Created with the activity, so it posts to the thread that built it; it delays the start of
	 * each download by 500 ms.
	 */
	private Handler							mHandler = new Handler();

	/**
	 * Chooses which adapter the list shows and how item clicks behave; onResume sets it back to
	 * false every time.
	 */
	private boolean							isInCloudMode = false;

	/**
	 * Returns the most recently created instance, or null before any onCreate.
	 */
	public static LibraryActivity getInstance(){
		return instance;
	}

	/**
	 * Href of the first image of the last purchase sent for download over Wi-Fi; null once
	 * usedLastDownloadThumb has been called.
	 */
	private String				lastDownloadThumb;

	/**
	 * Returns the thumbnail href recorded at the last Wi-Fi download, or null once it has been
	 * used.
	 */
	public String getLastDownloadThumb() {
		return lastDownloadThumb;
	}

	/**
	 * Clears the recorded thumbnail so the next reader gets null until another download records
	 * one.
	 */
	public void usedLastDownloadThumb() {
		lastDownloadThumb = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme flag decides which of the two layouts is inflated; every findViewById below
		// expects these ids in both layouts.
		setContentView(ThemeManager.SIMPLETHEME ? R.layout.yourbooks : R.layout.fst_yourbooks);
		instance = this;
		header = (TextView) findViewById(R.id.header);
		count = (TextView) findViewById(R.id.count);
		empty = (TextView) findViewById(android.R.id.empty);
		cloud = (Button) findViewById(R.id.cloudbtn);
		gridOrListBtn = (ImageButton) findViewById(R.id.grid_list_btn);
		gridView = (GridView) findViewById(R.id.grid_view);
		
		final LinearLayout myLinearGrid = (LinearLayout)findViewById(R.id.gridviewlayout);
		final LinearLayout myLinearList = (LinearLayout)findViewById(R.id.listviewlayout);

		// The toggle decides from whether the grid is visible now, and it stores the new mode in
		// Settings.viewModeSelected so that onResume can restore it.
		gridOrListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {				

				if (  gridView.getVisibility()==gridView.VISIBLE ){

					Settings.viewModeSelected="list";   //list mode
					
					myLinearGrid.setVisibility(myLinearGrid.GONE);
					myLinearList.setVisibility(myLinearList.VISIBLE);
					
					gridView.setVisibility(gridView.GONE);
					getListView().setVisibility(getListView().VISIBLE);
					gridOrListBtn.setImageResource(R.drawable.list_icon); //the button icon shows the current mode
				}else{
					
					Settings.viewModeSelected="grid";   //grid mode
					
					myLinearGrid.setVisibility(myLinearGrid.VISIBLE);
					myLinearList.setVisibility(myLinearList.GONE);
				
					gridView.setVisibility(gridView.VISIBLE);
					getListView().setVisibility(getListView().GONE);					
					gridOrListBtn.setImageResource(R.drawable.grid_icon); //the button icon shows the current mode
				}
			}
		});
		
		
		((ImageButton) findViewById(R.id.disclosebtn)).setVisibility(Settings.IS_TABLET ? View.GONE
				: View.VISIBLE);
		((ImageButton) findViewById(R.id.disclosebtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shown only on non-tablets, because of the visibility set just above; the tap is
				// passed to the tab controller's menu.
				TabControllerActivity.getInstance().menuButtonPressed();
			}
		});
		
		// Opens the login screen; onResume hides this button unless the device is online,
		// departments are loaded and there is no user.
		Button	alveRix = (Button) findViewById(R.id.mybooks);
		alveRix.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent().setClass(LibraryActivity.this, LoginActivity.class);
				startActivity(intent);
			}});
		
		imgCloud = (ImageButton) findViewById(R.id.imgcloudbtn);
		((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TabControllerActivity.getInstance().selectHomeTab();
			}
		});
		((ImageButton) findViewById(R.id.refreshbtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sets the flag and then calls onResume directly, so it takes the reload branch;
				// that also turns cloud mode off.
				Settings.hubNeedsReload = true;
				onResume();
			}
		});
		
		searchBox = (EditText) findViewById(R.id.search_field);
		searchBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//I set this adapters and if search string fields will be empty when I enter it again it will use this adpters that are set here
				if(isInCloudMode) {
					getListView().setAdapter(cloudAdapter);
				}else {
					getListView().setAdapter(hubAdapter);
				}
				// The grid always gets the full purchase grid adapter, even in cloud mode.
				gridView.setAdapter(cloudAdapterGridNotCosmo);
			}
		});
		
		searchBox.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean enter = false;
				// Only an ENTER key-down is consumed; every other key returns false, so normal
				// typing still reaches the field.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {  
	            	if (keyCode == KeyEvent.KEYCODE_ENTER) {
	            		enter = true;
	            		Log.d(this,"Search started");
	            		// The filter is trimmed and lowercased, and the box is cleared. Each
	            		// search filters the full adapter's objects, not the last result, so "Sea"
	            		// becomes "sea" and matches "The Sea Wolf" even after a search for "wolf".
	            		String filter =  searchBox.getText().toString().trim().toLowerCase();                
	            		searchBox.setText("");
	             
	            		if ( filter.length() > 0){               		
	            			// In cloud mode only the list is filtered; the grid keeps its current
	            			// adapter.
	            			if (isInCloudMode){
	            				if ( cloudAdapter != null ) {
	                    		 ArrayList<LibraryBean>  booksBuffer= new ArrayList<LibraryBean>();  
	                   		 	for (LibraryBean b: cloudAdapter.getObjects()){
	                   		 		if (b.getTitle().toLowerCase().contains(filter))
	                   		 			booksBuffer.add(b);  // adds if title contains filter in the second search no matter if first search has more results
	                   		 	}
	                   		 	getListView().setAdapter(new CloudLibraryAdapter(LibraryActivity.this,booksBuffer));
	            			}
	            			}
	            			else { 
	            				if ( hubAdapter != null ) {
	            					ArrayList<ClientPurchase> booksBuffer = new ArrayList<ClientPurchase>(); 	
	            					for (ClientPurchase b : hubAdapter.getObjects()) {
	            						if (b.getLabel().toLowerCase().contains(filter))
	            							booksBuffer.add(b);  // adds if label contains filter in the second search no matter if first search has more results
	            					}
	            					//set list view to new adapter containing the results of search						
	            					getListView().setAdapter(new HubPurchaseAdapter(LibraryActivity.this,booksBuffer));
	            	            		// The same filtered purchases also feed a new grid
	            	            		// adapter, so both views show the same search result.
	            	            		gridView.setAdapter(new CloudGridAdapterNotCosmo(LibraryActivity.this, booksBuffer));
	            				}	            			
	            			}
	            		}else {
	            			// Search string box is empty with ENTER. That should show the whole list
	            			if(isInCloudMode) {
	        					// In cloud mode only the list is reset, and the grid is left as it
	        					// is.
	        					getListView().setAdapter(cloudAdapter);
	        				}else {
	        					getListView().setAdapter(hubAdapter);
		        				gridView.setAdapter(cloudAdapterGridNotCosmo);
	        				}
	            		}
	            		// The soft keyboard is hidden after any ENTER, whether or not the filter
	            		// was empty.
	            		InputMethodManager imm = 
	            				(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	            		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	            	}
	            }
				
				return enter;
			}
		});
		// Sets the labels for the starting mode (not cloud) before any listener can run.
		setCloudButtonLabel();
	
		View.OnClickListener cloudListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Log.d(this, "Cloud Button Pressed");
				
				// cloud mode needs a cloud login
				if(Settings.cloudUser == null) {
					DialogFactory.showInfo(LibraryActivity.this, getString(R.string.app_name),
							getString(R.string.cloud_no_login));
				}else {
					// The mode flips first, so the labels and the branch below already reflect the
					// new mode.
					isInCloudMode = !isInCloudMode;
					setCloudButtonLabel();
					if ( isInCloudMode ) {
						// The progress dialog is dismissed later, by doneWithGetLibrary or by a
						// failed doneWithSyncLibrary.
						DialogFactory.showProgressDialog(LibraryActivity.this, getString(R.string.app_name),
								getString(R.string.cloud_sync));
						 // Call sync only if there are books
						if ( Settings.user != null && hubAdapter != null ) {
							// Converts the current purchases into library beans for Settings.store
							// and syncs them; on success, doneWithSyncLibrary then runs the get
							// task.
							List<LibraryBean> books = Cloud.makeBeansFromPurchases(hubAdapter.getObjects(), Settings.store);
							Log.d(this, "CloudSyncCalles.books=" + books.size());
							new CloudSyncLibraryTask().execute(Settings.store, books);
						}else{ // dummy fast sync by just calling get
							// With no store user or no purchases loaded, the sync is skipped and
							// the cloud library is only fetched.
							new CloudGetLibraryTask().execute();
						}
					}else {
						// Leaving cloud mode puts the cached purchase adapters back on both views.
						getListView().setAdapter(hubAdapter);
						gridView.setAdapter(cloudAdapterGridNotCosmo);
					}
				}
			}
		};
		if (imgCloud != null)
			imgCloud.setOnClickListener(cloudListener);
		cloud.setOnClickListener(cloudListener);
		super.addScrollListener();
	}
	
	/**
	 * The button text names the mode the user would switch to, and the header shows the cloud user
	 * in cloud mode or the store user otherwise.
	 */
	private void setCloudButtonLabel() {
		
		if (isInCloudMode) {
			cloud.setText(getString(R.string.cloud_goto_prefix) + " " + getString(R.string.tab_library));
			count.setVisibility(View.GONE);
			header.setText(Settings.cloudUser);
			if (imgCloud != null)
				imgCloud.setImageResource(R.drawable.icn_bookstore);
		}else {
			cloud.setText(getString(R.string.cloud_goto_prefix) + " " + getString(R.string.cloud));
			count.setVisibility(View.VISIBLE);
			header.setText(Settings.user);
			if (imgCloud != null)
				imgCloud.setImageResource(R.drawable.icn_cloud);
		}
		// count is always hidden
		count.setVisibility(View.GONE);		
	}

	/**
	 * Sets state of button and labels Cache data and fires off async thread
	 */
	@Override
	protected void onResume() {
		super.onResume();
		gridOrListBtn = (ImageButton)findViewById(R.id.grid_list_btn);
		gridView = (GridView)findViewById(R.id.grid_view);

		gridOrListBtn.setVisibility(gridOrListBtn.VISIBLE);

		final LinearLayout myLinearGrid = (LinearLayout)findViewById(R.id.gridviewlayout);
		final LinearLayout myLinearList = (LinearLayout)findViewById(R.id.listviewlayout);
		
		//check the selected mode in order to set the correct views (grid or layout)
		if(Settings.viewModeSelected != null && Settings.viewModeSelected.length() > 0 && Settings.viewModeSelected.equalsIgnoreCase("grid")) {

			myLinearGrid.setVisibility(myLinearGrid.VISIBLE);
			myLinearList.setVisibility(myLinearList.GONE);
		
			gridView.setVisibility(gridView.VISIBLE);
			getListView().setVisibility(getListView().GONE);

			gridOrListBtn.setImageResource(R.drawable.grid_icon); //the button icon shows the current mode
		}  else { //choose the default list mode in all cases except grid mode
			
			myLinearGrid.setVisibility(myLinearGrid.GONE);
			myLinearList.setVisibility(myLinearList.VISIBLE);
		
			gridView.setVisibility(gridView.GONE);
			getListView().setVisibility(getListView().VISIBLE);

			gridOrListBtn.setImageResource(R.drawable.list_icon); //the button icon shows the current mode
		}
		
		// Hidden by default; it is shown only in the online, no-login case just below.
		findViewById(R.id.mybooks).setVisibility(View.GONE);
		// Three hints: online with departments and no user, online with departments and a user,
		// and anything else, which includes offline or departments not loaded.
		if ( Settings.isNetworkAvailable() && (Hub.getDepartments()) != null && 
				(Settings.user==null || Settings.user.length()==0)) { // Connected, but NO LOGIN
			empty.setText(getString(R.string.empty_hub_library_nologin));
			findViewById(R.id.mybooks).setVisibility(View.VISIBLE);
		} else if ( Settings.isNetworkAvailable() && (Hub.getDepartments()) != null ){ // Connected, departments
			empty.setText(getString(R.string.empty_hub_library_hint));
		} else {
			empty.setText(getString(R.string.empty_hub_error_hint));
		}
		isInCloudMode = false; // always reset cloud mode
		setCloudButtonLabel();

		Log.d(this, "onResume(): Settings.hubNeedsReload=" + Settings.hubNeedsReload + "(user=" + Settings.user + ")");
		// Three branches: offline clears everything and marks a reload for later; a needed reload
		// with a user and a session clears and fetches the first page; otherwise the cached static
		// adapters are reused, or dropped when nobody is logged in.
		if ( !Settings.isNetworkAvailable() ) {
			Log.d(this, "onResume().NoNetwork");
			Settings.hubNeedsReload = true; //Need reload when network came back
			header.setText((Settings.user != null && Settings.user.length() > 0) ? Settings.user
					: "");
			hubAdapter = null;
			getListView().setAdapter(hubAdapter);
			cloudAdapterGridNotCosmo = null;
			gridView.setAdapter(cloudAdapterGridNotCosmo);
		} else if ((hubAdapter == null || hubAdapter.isEmpty() || Settings.hubNeedsReload) && Settings.user != null && Hub.canHaveSession() ) {
			Log.d(this, "onResume().Reloading...");
			// The flag is cleared before the fetch starts; doneWithPurchases clears it again when
			// the fetch finishes.
			Settings.hubNeedsReload = false;
			hubAdapter = null;
			getListView().setAdapter(hubAdapter);
			cloudAdapterGridNotCosmo = null;
			gridView.setAdapter(cloudAdapterGridNotCosmo);
			if ( Hub.canHaveSession() ) {
				header.setText(Settings.user);
				DialogFactory.showProgressDialog(this, getString(R.string.app_name),
						getString(R.string.fetching));
				// Cached purchases are dropped before each fetch, here and at each "More" page
				// request.
				Hub.cleanCachedClientPurchases();				
				new HubPurchasesTask().execute(0,100);
			}
		} else {
			Log.d(this, "onResume().Empty");
			header.setText(Settings.user);
			if (	Settings.user==null || 
					Settings.user.length()==0) { // no user at all (user NOT logged in) nologin or error fetch from CP
					hubAdapter = null;
					cloudAdapterGridNotCosmo = null;
			} 
			getListView().setAdapter(hubAdapter);
			gridView.setAdapter(cloudAdapterGridNotCosmo);
		}
	}

	/**
	 * Called after fetching the purchases
	 */
	public void doneWithPurchases(ClientSublist<ClientPurchase> purchases) {
		// Closes the fetching dialog opened by onResume or by a "More" click.
		DialogFactory.dismissProgressDialog();

		Log.d(this, "doneWithPurchases 1");
		List<ClientPurchase> books = Hub.getPurchases(purchases);
		if ( purchases != null ) {
			// Stores the page bound for the next "More" request; a page with getMax() of 100 makes
			// the next request 100 to 200.
			max = purchases.getMax(); // Keep Max as we need it when getting older pages
		}else {
			max = 0;
		}
		Log.d(this, "doneWithPurchases 2");
		// Non-empty books on a loaded adapter count as a next page: the last entry, the "More"
		// placeholder, is removed from both adapters and the new books are appended. Otherwise new
		// adapters are built. An empty or null page sets both adapters to null, so the whole list
		// is cleared.
		if ( books != null && books.size() > 0 ) {
							
			Log.d(this, "doneWithPurchases 3");
			count.setText(purchases.getTotal() + "");
			if ( hubAdapter != null && hubAdapter.getCount() > 0) { 				
				// Next page: drop the trailing "More" entry and append the new purchases
                ClientPurchase more = (ClientPurchase)hubAdapter.getItem(hubAdapter.getCount() - 1);

                hubAdapter.remove(more);
                cloudAdapterGridNotCosmo.data.remove(more);
				
				Log.d(this, "doneWithPurchases hubAdapter != null && hubAdapter.getCount() > 0");
                
				for ( ClientPurchase b : books ) {
					Log.d(this, "doneWithPurchases prostheti ston adapter to book me " + b.getLabel());
					hubAdapter.add(b);
					cloudAdapterGridNotCosmo.data.add(b);
                }
			} else {
				hubAdapter = new HubPurchaseAdapter(this, books);
				cloudAdapterGridNotCosmo = new CloudGridAdapterNotCosmo(this, books);
			}
		} else {
			hubAdapter = null;
			cloudAdapterGridNotCosmo = null;
		}
		// Both views are set again, even when they already hold these adapters, so a null adapter
		// shows the empty view.
		getListView().setAdapter(hubAdapter);
		gridView.setAdapter(cloudAdapterGridNotCosmo);
		Settings.hubNeedsReload = false;
	}

	/**
	 * Handles onDone after SyncLibrary thread is done
	 * 
	 * If success fires off GetLibrary
	 * If not shows message and dismisses spinner
	 * 
	 * @param success
	 */
	public void doneWithSyncLibrary(boolean success) {
		// On success the progress dialog stays up; doneWithGetLibrary, called after the get task,
		// dismisses it.
		Log.d(this, "doneWithSyncLibrary");
		if ( success ) {
			new CloudGetLibraryTask().execute();
		} else {
			DialogFactory.dismissProgressDialog();
			DialogFactory.showInfo(this, getString(R.string.app_name),
					getString(R.string.cloud_error));
		}
	}
	
	
	/**
	 * Handles onDone after GetLibrary thread is done
	 * 
	 * Stores off library books and updates adapter 
	 * 
	 * @param books
	 */
	public void doneWithGetLibrary(List<LibraryBean> books) {
		Log.d(this, "doneWithGetLibrary");
		DialogFactory.dismissProgressDialog();
		// An empty or null result becomes a null adapter, so the list shows its empty view; the
		// grid keeps the purchase adapter.
		if (books != null && books.size() > 0) {
			cloudAdapter = new CloudLibraryAdapter(this, books);
		} else {
			cloudAdapter = null;
		}
		getListView().setAdapter(cloudAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		// Cloud items are not downloaded here; the message depends on whether the book's store
		// matches Settings.store, and in the matching case the publisher wildcard in the text is
		// replaced with the store name.
		if ( isInCloudMode ) {
			final LibraryBean b = (LibraryBean) getListView().getItemAtPosition(pos);			
			String store = Cloud.getStoreWithId(b.getContract());
			if (! Settings.store.equalsIgnoreCase(store)){
				DialogFactory.showInfo(this, getString(R.string.app_name),
						getString(R.string.cloud_download_login_nodigibooks));	
			}else{
				DialogFactory.showInfo(this, getString(R.string.app_name),
						getString(R.string.cloud_download_login_ispublisher).replace(getString(R.string.publisher_wildcard), store));	
			}
		
		} else {
					Log.d("attempt for progress", "attempt for progress");
					// This downloading dialog is shown before the item is checked; a "More" click
					// replaces it with the fetching dialog.
					DialogFactory.showProgressDialog(this, getString(R.string.app_name),
							getString(R.string.downloading));
					
					final ClientPurchase	b = (ClientPurchase) getListView().getItemAtPosition(pos);
					// "MORE_FLAG" marks the trailing load-more entry; the next range starts at the
					// stored max, for example 100 to 200.
					if (b.getId().equals("MORE_FLAG")) {
						DialogFactory.showProgressDialog(this, getString(R.string.app_name),
								getString(R.string.fetching));						
						Hub.cleanCachedClientPurchases();	
						new HubPurchasesTask().execute(	max, max + 100);
					}else{
						DialogFactory.showWaitToast(this);
						// The wait toast shows at once; the URL lookup and the download start
						// about 500 ms later on the handler's thread.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								final String url = Hub.getPurchaseDownloadUrl(b);
								Log.d("LibraryActivity", "downloadBook: " + b.getEAN() + " url="
										+ url);
								// On Wi-Fi the download starts at once with a title and author
								// map; without Wi-Fi the user is asked first, and a yes passes a
								// null map.
								if (Settings.isWiFiAvailable(LibraryActivity.this)){
									
									if (b.getImages()!= null && b.getImages().length>0 && b.getImages()[0].getHref() != null){
										Log.d(this, "lastDownloadThumb="+ b.getImages()[0].getHref());	
										lastDownloadThumb = b.getImages()[0].getHref().toString();					
									}
			
									//for the ad-reader set for  free d4a books
									Map<String, String> tmpFreeBookTitleAuthorPair = new HashMap<String, String>();
									tmpFreeBookTitleAuthorPair.put("title", b.getLabel());
									
									StringBuilder authorNames = new StringBuilder();
								    // A name that ends with ";" has every semicolon removed, and
								    // the names are joined with commas: ["Smith;", "Jones"] gives
								    // "Smith,Jones".
								    for (String authorName : b.getAuthors() ) {
								      if (authorName.endsWith(";")){
								      	authorName = authorName.replace(";", "");
								      }
								      if (authorNames.length() > 0) {
								    	  authorNames.append(",");
								      }
								      authorNames.append(authorName);
								    }
								    String authorsToSet = authorNames.toString();
									tmpFreeBookTitleAuthorPair.put("author", authorsToSet);
									Log.i("DownloadAndFullfill" , "DownloadAndFullfill me" + tmpFreeBookTitleAuthorPair.get("title") + "kai author" + tmpFreeBookTitleAuthorPair.get("author"));
									TabControllerActivity.getInstance().DownloadAndFullfill(url,
									                         b.getId(), Settings.store, tmpFreeBookTitleAuthorPair);
								
								}else{
								
									/* Show an alert dialog to choose to continue or not in case there is no wifi.
									 * If there's wifi then download normally.*/
									DialogFactory.getTwoOptionsDialog(LibraryActivity.this, getString(R.string.app_name),
											getString(R.string.download_connection_nowifi),
											getString(R.string.yes),
											getString(R.string.no),
										new DialogInterface.OnClickListener() {
									
											@Override
											public void onClick(DialogInterface dialog, int choice) {
												Log.d("choice", "..."+choice);
									        	// BUTTON1 equals BUTTON_POSITIVE, and it is treated
									        	// as the yes choice; any other choice only closes
									        	// the downloading dialog.
									        	if (choice == DialogInterface.BUTTON1){
									        	
									        		TabControllerActivity.getInstance().DownloadAndFullfill(
									        				url, b.getId(), Settings.store, null);
									        	
									        	}else {
									        		DialogFactory.dismissProgressDialog();
									        	}
										}
									}).show();
								}
							}
						}, 500);
					}
		}
	}
	
	/**
	 * Called on user item click of the adapter in list's view
	 * 
	 * 
	 * @param pos
	 * 	The position of the item at which the above item click happened
	 */
	public void adapterItemOnClick(int pos) {
		// Same download flow as onListItemClick, but it shows no downloading dialog first, and it
		// needs an activated account.
		Log.d(this,"adapterItemOnClick");
		// Activation needs both adobeid and adobepass to be non-empty.
		boolean	activated = !(Settings.adobeid.length() == 0 || Settings.adobepass.length() == 0);
		if (activated) {
			final ClientPurchase	b = (ClientPurchase) getListView().getItemAtPosition(pos);
			if (b.getId().equals("MORE_FLAG")) {
				DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.fetching));			
				Hub.cleanCachedClientPurchases();	
				new HubPurchasesTask().execute(	max, max + 100);
			} else{				
				DialogFactory.showWaitToast(this);	
				mHandler.postDelayed(new Runnable() {
					
					/**
					 * UI 
					 */
					@Override
					public void run()
					{
						final String url = Hub.getPurchaseDownloadUrl(b);
						
						
						Log.d("LibraryActivity","downloadBook: "+b.getEAN()+" url="+url);
						if (Settings.isWiFiAvailable(LibraryActivity.this)){
						
							if (b.getImages()!= null && b.getImages().length>0 && b.getImages()[0].getHref() != null){
								Log.d(this, "lastDownloadThumb="+ b.getImages()[0].getHref());	
								lastDownloadThumb = b.getImages()[0].getHref().toString();					
							}
							
							//for the ad-reader set for  free d4a books
							Map<String, String> tmpFreeBookTitleAuthorPair = new HashMap<String, String>();
							tmpFreeBookTitleAuthorPair.put("title", b.getLabel());
							
							StringBuilder authorNames = new StringBuilder();
						    for (String authorName : b.getAuthors() ) {
						      if (authorName.endsWith(";")){
						      	authorName = authorName.replace(";", "");
						      }
						      if (authorNames.length() > 0) {
						    	  authorNames.append(",");
						      }
						      authorNames.append(authorName);
						    }
						    String authorsToSet = authorNames.toString();
							tmpFreeBookTitleAuthorPair.put("author", authorsToSet);
							Log.i("DownloadAndFullfill", "DownloadAndFullfill me" + tmpFreeBookTitleAuthorPair.get("title") + "kai author" + tmpFreeBookTitleAuthorPair.get("author"));
							TabControllerActivity.getInstance().DownloadAndFullfill(url,
							                         b.getId(), Settings.store, tmpFreeBookTitleAuthorPair);
						
						}else{
							/* Show an alert dialog to choose to continue or not in case there is no wifi.
							 * If there's wifi then download normally.*/
							DialogFactory.getTwoOptionsDialog(LibraryActivity.this, getString(R.string.app_name),
									getString(R.string.download_connection_nowifi),
									getString(R.string.yes),
									getString(R.string.no),
								new DialogInterface.OnClickListener() {
							
									@Override
									public void onClick(DialogInterface dialog, int choice) {
										Log.d("choice", "..."+choice);
							        	// Only the yes choice acts; no progress dialog was opened
							        	// on this path, so a no needs nothing dismissed.
							        	if (choice == DialogInterface.BUTTON1){
							        	
							        		TabControllerActivity.getInstance().DownloadAndFullfill(
							        				url, b.getId(), Settings.store, null);
							        	}
								}}).show();
							}
						}
					}, 500);
	 		 }
		} else {	 
			// Without activation, the user is offered the activation screen instead of the
			// download.
			DialogFactory.getTwoOptionsDialog(this, getString(R.string.app_name), getString(R.string.activate_before_try_to_download),
					getString(R.string.activate_adobe_id), getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int choice) {
							Log.d("choice", "..." + choice);
							if (choice == DialogInterface.BUTTON1) {
								Bundle bundle = new Bundle();
								// ISWIZARD set to true opens the activation screen in its wizard
								// mode.
								bundle.putBoolean("ISWIZARD", true);
								Intent intent = new Intent().setClass(LibraryActivity.this,
								AdobeIdActivationActivity.class).putExtras(bundle);
								startActivity(intent);
							}
						}
					}).show();
		}
		
	}

	/** on Android back Button back takes back to main Library and exits TabController
	 */
	@Override
	public void onBackPressed() {
		// The back key goes to the home tab instead of finishing this activity.
		Log.d(this, "onBackPressed");
		TabControllerActivity.getInstance().selectHomeTab(); //go back to first tab = personal bookshelf
	}
}
