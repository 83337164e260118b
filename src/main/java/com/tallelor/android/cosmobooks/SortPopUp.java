/*
 * Lets the user pick the field documents are sorted by: title, author or date. The choice is
 * written into the static sort settings of DocumentsOrganization, which the opening code also
 * reads to tick the current field, and the popup closes as soon as a choice is made. Opening the
 * popup resets the sort order to ascending, even if the user then closes it without choosing.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.rrsheth.R;

/**
 * PopUp for choosing the field the documents are sorted by.
 *
 */
public class SortPopUp extends Activity {

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_sort_popup_activity);

		ImageButton buttonSortClose = (ImageButton)findViewById(R.id.sort_close_btn);
		// Set on every open, before any choice, so a later sort runs ascending whatever order it
		// used before.
		DocumentsOrganization.sortOrder=DocumentsOrganization.SORT_ORDER.ASC;

		LinearLayout titleLinearLayout = (LinearLayout)findViewById(R.id.sort_by_title_linear);
		LinearLayout authorLinearLayout = (LinearLayout)findViewById(R.id.sort_by_author_linear);
		LinearLayout dateLinearLayout = (LinearLayout)findViewById(R.id.sort_by_date_linear);

		final ImageButton titleTick = (ImageButton)findViewById(R.id.sort_by_title_btn);
		final ImageButton authorTick = (ImageButton)findViewById(R.id.sort_by_author_btn);
		final ImageButton dateTick = (ImageButton)findViewById(R.id.sort_by_date_btn);
	    // Exactly one tick is shown; any field other than TITLE or AUTHOR, including a null field,
	    // falls to the date tick.
	    if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.TITLE){
	    	authorTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
			titleTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
			dateTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
	    }
	    else if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.AUTHOR) {
	    	authorTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
			titleTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
			dateTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
	    }
	    else {
			authorTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
			titleTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
			dateTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
	    }

		// Closing leaves the sort field unchanged, but the ascending order set above stays in
		// place.
		View.OnClickListener buttonSortCloseListener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
		};

		buttonSortClose.setOnClickListener(buttonSortCloseListener);

		   // Each listener stores its field, moves the tick to its own row and finishes, so the
		   // tick change is visible only until the activity closes.
		   View.OnClickListener titleListener =  new View.OnClickListener() {
		        public void onClick(View v) {
		        	DocumentsOrganization.sortField = DocumentsOrganization.SORT_FIELD.TITLE;
		    		authorTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
		    		titleTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
		    		dateTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
		    		finish();
		        }
			};

		   View.OnClickListener authorListener = new View.OnClickListener() {
		        public void onClick(View v) {
		        	DocumentsOrganization.sortField = DocumentsOrganization.SORT_FIELD.AUTHOR;
		    		authorTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
		    		titleTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
		    		dateTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
		    		finish();
		        }
			};

		   View.OnClickListener dateListener = new View.OnClickListener() {
		        public void onClick(View v) {
		        	DocumentsOrganization.sortField = DocumentsOrganization.SORT_FIELD.DATE;
		    		authorTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
		    		titleTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
		    		dateTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
		    		finish();
		        }
			};


		   // Listeners are attached to the whole row layouts rather than to the tick buttons,
		   // which get no listener here.
		   titleLinearLayout.setOnClickListener(titleListener);
		   authorLinearLayout.setOnClickListener(authorListener);
		   dateLinearLayout.setOnClickListener(dateListener);

	}

}
