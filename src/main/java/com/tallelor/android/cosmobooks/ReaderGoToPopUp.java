/*
 * Reader popup that hands off to another reader menu: the notes, contents, highlights and
 * bookmarks entries each call the matching show method on the ReaderActivity singleton and then
 * close this popup. The close button only finishes.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReaderActivity;

public class ReaderGoToPopUp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create content GUI
    	setContentView(R.layout.cosmo_reader_goto_popup);

    	// Set listerner for CLOSE button		
    	findViewById(R.id.edit_close_btn).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			finish();
    		}
    	});
		    	
    	// Set listener for buttons
    	findViewById(R.id.notes_view).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The next menu is requested first and this popup finishes right after, so it does
    			// not stay open under the menu it opened.
    			ReaderActivity.getInstance().showNotesMenu();
    			finish();
    		}
    	});
    	findViewById(R.id.toc_view).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			ReaderActivity.getInstance().showToCMenu();
    			finish();
    		}
    	});
    	findViewById(R.id.highlights_view).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			ReaderActivity.getInstance().showHighlightsMenu();
    			finish();
    		}
    	});
    	findViewById(R.id.bookmarks_view).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			ReaderActivity.getInstance().showBookmarksMenu();
    			finish();
    		}
    	});
	}
}
