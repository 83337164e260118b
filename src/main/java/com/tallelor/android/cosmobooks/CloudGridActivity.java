/*
 * Shows the signed-in user's store purchases in a grid and a list, lets the user filter them by
 * title and starts downloads. onResume chooses between an emptied not-connected screen and a fresh
 * fetch through HubPurchasesTask; doneWithPurchases stores the result in books and calls loadData,
 * which sorts it and rebuilds both adapters. A search fills filteredCloud and sets
 * isInSearchModeCloud, and both loadData and openItemAtPositon test that same pair to pick their
 * array, so a tapped position is resolved against the list loadData chose. The static instance set
 * in onCreate lets other classes reach the activity.
 */
package com.tallelor.android.cosmobooks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tallelor.android.Settings;
import com.tallelor.android.activities.LoginActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.hub.HubPurchasesTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.PurchasesSortByAuthor;
import com.tallelor.android.util.PurchasesSortByTitle;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudGridActivity extends CosmoGridActivity{

	/**
	 * Set in onCreate and not cleared in this class, so it is null until the first onCreate and
	 * afterwards refers to the most recently created activity.
	 */
	private static CloudGridActivity instance;
	/**
	 * The full purchase list from the last fetch; loadData replaces it with a sorted copy, and
	 * openItemAtPositon indexes it when not searching.
	 */
	private ClientPurchase[] books;
	private CloudGridAdapter gridadapter;
	private CloudListAdapter listadapter;
	/**
	 * Cover URL of the book most recently sent to download over Wi-Fi; usedLastDownloadThumb
	 * resets it to null, making it a one-shot value.
	 */
	private String lastDownloadThumb;
	/**
	 * Created with the activity on the UI thread, so the delayed download runnable posted to it
	 * also runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Returns the same static instance as getCloudInstance, typed as the superclass.
	 */
	public static CosmoGridActivity getInstance() {
		return getCloudInstance();
	}
	
	public String getLastDownloadThumb() {
		return lastDownloadThumb;
	}
	
	public void usedLastDownloadThumb() {
		lastDownloadThumb = null;
	}			
	
	/**
	 * Replaces the adapters only in search mode with a filter list, or when books holds at least
	 * one purchase; with null or empty books and no search the views keep their current adapters,
	 * which is why onResume's not-connected branch builds empty adapters itself.
	 */
	@Override
	protected void loadData() {
		// at this point, we know that procedures need the cloud
				
		
		if (isInSearchModeCloud == true && this.filteredCloud != null) {
			// The filter list is turned into an array because both adapters take ClientPurchase[];
			// it is not sorted here, so it keeps the order books had when the search ran.
			ClientPurchase [] booksFiltered = this.filteredCloud.toArray(new ClientPurchase [this.filteredCloud.size()]);
		
			// initiate grid and list adapter 
			gridadapter = new CloudGridAdapter(this, booksFiltered);
			listadapter = new CloudListAdapter(this, booksFiltered);
			
			
			homegridview.setAdapter(gridadapter);
			homelistview.setAdapter(listadapter);	
		
			((CloudGridAdapter)homegridview.getAdapter()).notifyDataSetChanged();
			((CloudListAdapter)homelistview.getAdapter()).notifyDataSetChanged();	
			
		} else if (this.books != null && this.books.length != 0) { // null only at the first time when we display a blank screen
			// here we sort the books based on the selected sort field
			List<ClientPurchase> tmpBooks = new ArrayList<ClientPurchase>();
			// Copying into a list lets Collections.sort order it; the sorted array then replaces
			// books so tap positions match the order the adapters show.
			for (ClientPurchase b : this.books) {
				tmpBooks.add(b);
			}
			// Only TITLE and AUTHOR reorder; any other sort field leaves books in fetched order.
			if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.TITLE) {
				Collections.sort(tmpBooks, new PurchasesSortByTitle());
				this.books = tmpBooks.toArray(new ClientPurchase [tmpBooks.size()]);
			} else if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.AUTHOR) 	{
				Collections.sort(tmpBooks, new PurchasesSortByAuthor());
				this.books = tmpBooks.toArray(new ClientPurchase [tmpBooks.size()]);
			}
		
			// initiate grid and list adapter 
			gridadapter = new CloudGridAdapter(this, books);
			listadapter = new CloudListAdapter(this, books);
		
		
			homegridview.setAdapter(gridadapter);
			homelistview.setAdapter(listadapter);	
		}
	}
	
	
	/**
	 * Picks the tapped purchase from the same array loadData chose, shows a wait toast and, unless
	 * the download URL contains ".acsm", a progress dialog, then defers the actual download by 500
	 * ms on mHandler.
	 */
	public void openItemAtPositon(int position) {	
		Log.d(this, "openItemAtPositon(" + position + ")");
        final ClientPurchase b = isInSearchModeCloud && filteredCloud != null ? filteredCloud.get(position) : books[position];
        DialogFactory.showWaitToast(this);
        if (!Hub.getPurchaseDownloadUrl(b).contains(".acsm")){
        Log.d("attempt for progress","attempt for progress");
        DialogFactory.showProgressDialog(this,getString(R.string.app_name), 
        		getString(R.string.downloading));}
	        
		mHandler.postDelayed(new Runnable() {
		public void run() {
		// b is final so the anonymous runnable can capture it; the URL is looked up again from Hub
		// inside the runnable.
		final  String url = Hub.getPurchaseDownloadUrl(b);
		Log.d("LibraryActivity","downloadBook: " + b.getEAN() + " url=" + url);
        // With Wi-Fi the download starts at once with title and author metadata; without it the
        // user must confirm, and the confirmed download passes a null metadata map.
        if (Settings.isWiFiAvailable(CloudGridActivity.this)) {
          	// Only the first image's href is kept, and only when present; otherwise
          	// lastDownloadThumb keeps its earlier value.
          	if (b.getImages() != null && b.getImages().length > 0 && b.getImages()[0].getHref() != null) { // we need to have the thumbnail
				Log.d(this,"lastDownloadThumb=" + b.getImages()[0].getHref());
				lastDownloadThumb = b.getImages()[0].getHref().toString();
			}
          	// pass title and author metadata along with the download
			Map<String, String> tmpFreeBookTitleAuthorPair = new HashMap<String, String>();
			tmpFreeBookTitleAuthorPair.put("title", b.getLabel());
			// Authors are joined with commas, and a value ending in ';' has every ';' removed,
			// e.g. {"Smith;", "Doe"} becomes "Smith,Doe".
			StringBuilder builder = new StringBuilder();
		    for(String value: b.getAuthors()) {
		    	if (value.endsWith(";"))
		    		value = value.replace(";", "");
		        if (builder.length() > 0)
		            builder.append(",");
		        builder.append(value);
		    }
		    String str1 = builder.toString();
			tmpFreeBookTitleAuthorPair.put("author", str1);
			TabControllerActivity.getInstance().DownloadAndFullfill(url, b.getId(), Settings.store, tmpFreeBookTitleAuthorPair); 
        } else {
        	DialogFactory.getTwoOptionsDialog(CloudGridActivity.this,
    				CloudGridActivity.this.getString(R.string.app_name),
    				CloudGridActivity.this.getString(R.string.download_connection_nowifi),
    				CloudGridActivity.this.getString(R.string.yes),
    				CloudGridActivity.this.getString(R.string.no),
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int choice) {
    						Log.d("choice", "..." + choice);
    						// Only the positive button downloads; any other choice does nothing
    						// here.
    						if (choice==DialogInterface.BUTTON_POSITIVE)
    							TabControllerActivity.getInstance().DownloadAndFullfill(url, b.getId(), Settings.store, null);    							
    					}
    				}).show();
        }
    }

	}, 500);
	}
    
	public static CloudGridActivity getCloudInstance() {
		return instance;
	}
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		// Published right after super.onCreate so getInstance returns this activity for callers
		// from here on.
		instance = this;

		findViewById(R.id.edit_btn_frame).setVisibility(View.GONE);
				
		//Search button
		ImageButton buttonSearch = (ImageButton) findViewById(R.id.search_btn);
		final RelativeLayout searchbutton = (RelativeLayout) findViewById(R.id.search_popup);

		//Set listener to toggle the search popup
		View.OnClickListener buttonSearchListener = new View.OnClickListener() {
			// The popup toggles only for a signed-in user, meaning a non-empty Settings.user;
			// otherwise each tap forces it hidden.
			@Override
			public void onClick(View v) {
				//Show popup
				if (Settings.user != null && Settings.user.length() != 0) {
					if (searchbutton.getVisibility() == View.VISIBLE) {
						searchbutton.setVisibility(View.GONE);			
					} else if (searchbutton.getVisibility() == View.GONE) {
						searchbutton.setVisibility(View.VISIBLE);
					}
				} else
					searchbutton.setVisibility(View.GONE);	

			}};
		buttonSearch.setOnClickListener(buttonSearchListener);	

	}
	
	


	@Override
	protected void onResume() {

		Log.d(this, "onResume");

		// Three outcomes: without network nothing is reloaded and the last shown data stays;
		// without a user or session the screen is emptied and the not-connected panel shown;
		// otherwise the panel is hidden and a fresh fetch starts.
		if (!Settings.isNetworkAvailable()) {
			Log.d(this, "onResume().NoNetwork");
		} else if (Settings.user == null || !Hub.canHaveSession()) {
		      
		 	// books becomes an empty array and the adapters are built here directly, because
		 	// loadData skips an empty books array.
		 	ArrayList<ClientPurchase> b = new ArrayList<ClientPurchase>();			
			books = b.toArray(new ClientPurchase [b.size()]);
			
			

			// update grid and list adapter 
			gridadapter = new CloudGridAdapter(this, books);
			listadapter = new CloudListAdapter(this, books);
		
			homegridview.setAdapter(gridadapter);
			homelistview.setAdapter(listadapter);	
		
			((CloudGridAdapter)homegridview.getAdapter()).notifyDataSetChanged();
			((CloudListAdapter)homelistview.getAdapter()).notifyDataSetChanged();
			
			//in case the user is not connected with his cosmobooks account
			LinearLayout notLoggedIn = (LinearLayout) findViewById(R.id.cosmo_not_connected_linear);
			notLoggedIn.setVisibility(View.VISIBLE);
			
		} else {
			
			
			// we are connected at least once
			Log.d(this, "onResume().Reloading...");
			((LinearLayout)findViewById(R.id.cosmo_not_connected_linear)).setVisibility(View.GONE);
				
			// get the books (first page) and set list and grid view adapters
			DialogFactory.showProgressDialog(this,getString(R.string.app_name),
			getString(R.string.fetching));
			// cleaning cached client purchases is important so that when the user changes, 
			// all previous items/user are not parsed
			Hub.cleanCachedClientPurchases();
	
			// Cached purchases were cleared first so the fetch holds only the current user's
			// items; doneWithPurchases dismisses the progress dialog opened above and reloads the
			// views.
			new HubPurchasesTask().execute(0, 100);
			
		}	

		// initiate EditText
		final EditText searchField = (EditText)findViewById(R.id.search_string);		

		//Set listener to trigger search
		searchField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the Enter key-down event runs a search and is consumed by returning true;
				// other keys return false so the EditText handles them normally.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					Log.d(this,"Search started");
					// Matching is a case-insensitive substring test on the label: " Harry "
					// becomes "harry" and matches "Harry Potter". A non-empty query rebuilds the
					// filter from the full books array and reloads; an empty one only leaves
					// search mode.
					String str = searchField.getText().toString().trim().toLowerCase();
					if (str.length()>0) {
						isInSearchModeCloud = true;
						filteredCloud = new ArrayList<ClientPurchase>();
						for (ClientPurchase b : books) {
							if (b.getLabel().toLowerCase().contains(str)) {											
								filteredCloud.add(b);
							}					
						}
						loadData();
					} else {
						isInSearchModeCloud = false;
						filteredCloud = null;
					}									
					// The soft keyboard is hidden after every Enter, whether or not a search ran.
					InputMethodManager imm = (InputMethodManager)getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					return true;
				}
				return false;
			}});
		
		// Set listener to hide the search dialog
		final ImageButton clearSearchButton = (ImageButton)findViewById(R.id.clear_search_btn);

		View.OnClickListener clearSearchListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("piani clearsearchclick","piani clearsearchclick");
				isInSearchModeCloud = false;
				filteredCloud = null;
				// The popup hides only when the field was already empty, so a first tap clears the
				// text and resets the list, and a second tap closes the popup.
				if (searchField.getText().toString().equalsIgnoreCase("")){
					Log.i("piani clearsearchclick","kai kani hide to searchfield");
					((RelativeLayout)findViewById(R.id.search_popup)).setVisibility(View.GONE);
				}
				searchField.setText("");
				loadData();
			}
		};
		clearSearchButton.setOnClickListener(clearSearchListener);
		Button loginBtn = (Button) findViewById(R.id.cosmo_store_connect);
		View.OnClickListener loginListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("piani loginclick","piani loginclickclick");
							// The flag is set before startActivity so it is already true when
							// LoginActivity starts.
							LoginActivity.comesFromNotLoggedInCloudScreen = true;
							Intent intent = new Intent().setClass(CloudGridActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					};
			loginBtn.setOnClickListener(loginListener);		
		
		// super.onResume runs last, after adapters, listeners and any fetch have been set up.
		super.onResume();
	}
	
	/**
	 * Dismisses the fetching dialog, converts the sublist with Hub.getPurchases and replaces
	 * books; loadData then sorts and redisplays it. An active search keeps its filteredCloud,
	 * which was built from the previous books.
	 */
	public void doneWithPurchases(ClientSublist<ClientPurchase> purchases) {

		Log.d("cloud gridactivity dismissProgressDialog", "dismissProgressDialog");
		DialogFactory.dismissProgressDialog();
		
		List<ClientPurchase> b = Hub.getPurchases(purchases);
		books = b.toArray(new ClientPurchase [b.size()]);
        
        // update grid and list adapter 
		loadData();
	}
	
	@Override
	public void onBackPressed() {
		// Back switches to the home tab instead of finishing this activity.
		Log.d(this, "onBackPressed");
		// go to the home tab
		TabControllerActivity.getInstance().selectHomeTab();	  
	
	}
	
	/**
	 * Compares by label for "TITLE" or by first author for "AUTHOR", matching the enum name
	 * case-insensitively; any other string returns 1, so no two purchases compare equal then.
	 */
	public int comparePurchases( ClientPurchase o1, ClientPurchase o2, String typeOfSorting) {
		if (typeOfSorting.equalsIgnoreCase(DocumentsOrganization.SORT_FIELD.TITLE.toString()))
			return o1.getLabel().compareTo(o2.getLabel());
		else if (typeOfSorting.equalsIgnoreCase(DocumentsOrganization.SORT_FIELD.AUTHOR.toString()))
			return o1.getAuthors()[0].compareTo(o2.getAuthors()[0]);
		else 
			return 1;
	}	
	
}
