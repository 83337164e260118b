/*
 * Lists the open book's bookmarks in a popup and moves the reader to the one tapped, working
 * through the ReaderActivity singleton's reading info, page provider and page view.
 */
package com.tallelor.android.cosmobooks;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReaderActivity;

public class ReaderBookmarksPopUp extends ListActivity {
	
	/**
	 * Bookmark values kept so a click can pass the matching one to gotoBookmark; the texts shown
	 * are built from this same array.
	 */
	private String[] bk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create content GUI
    	setContentView(R.layout.cosmo_reader_list_popup);
    	((TextView) findViewById(R.id.title)).setText(R.string.bookmarks );

    	// Set listerner for CLOSE button		
    	findViewById(R.id.edit_close_btn).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			finish();
    		}
    	});
		
    	// Thin divider between rows
    	getListView().setDividerHeight(1);
    	
    	// Get bookmarks
		bk = ReaderActivity.getInstance().getReadingInfo().getBookmarksArray();
		String[] bktxt = ReaderActivity.getInstance().getReadingInfo().getBookmarksTextArray(bk);
    	
		// Display bookmarks
    	getListView().setAdapter(new ArrayAdapter<String>(this, R.layout.cosmo_reader_list_popup_row, R.id.content, bktxt));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// Handle click
		super.onListItemClick(l, v, pos, id);
		// The tapped position indexes bk directly, which relies on each text row standing at the
		// same index as its bookmark.
		Log.d(this, "onListItemClick.pos="+pos);
		
		// Go to selected bookmark
		ReaderActivity.getInstance().getPageProvider().gotoBookmark(bk[pos]);			
		// The page view is refreshed after the jump so it redraws at the bookmark before the popup
		// closes.
		ReaderActivity.getInstance().getPageView().refresh();
		
		// Close popup menu
		finish();
	}
	
}
