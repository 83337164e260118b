package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

/**
 * Popup for one book (open, delete, share) or, with FOLDER_MODE set, a folder picker; actions are
 * carried out on HomeGridActivity's instance.
 */
public class EditPopUp extends Activity {

    /**
     * Static, so the row survives only until the next popup is opened; open, delete and share
     * use this value, not the file.
     */
    public static int row;
	private static String file;
	private static String title;
	public static final String INFO = "INFO";
	public static ACSMInfo selectedBook;
	private String info;
	public static final String DOCUMENT_FILE = "DOCUMENT_FILE";
	public static final String DOCUMENT_NAME = "DOCUMENT_NAME";
	public static final String ROW = "ROW";
	public static final String FOLDER_MODE = "FOLDER_MODE";
	public static final String SELECTED_FOLDER = "SELECTED_FOLDER";
	public static final int REQUEST = 0x02bd;
	public static final int RESULT = 0x01b3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_edit_popup_activity);

		// getExtras() must be non-null; the caller has to supply at least FOLDER_MODE or this line
		// throws.
		boolean folder_mode = getIntent().getExtras().getBoolean(FOLDER_MODE);

		// In folder mode file, row and info are not read, so they keep the values from the
		// previous book popup; the book buttons are hidden below so none acts on that row.
		if(folder_mode)
			title = getString(R.string.select_folder);
		else {
			title = getIntent().getExtras().getString(DOCUMENT_NAME);
			file = getIntent().getExtras().getString(DOCUMENT_FILE);        
			row = getIntent().getExtras().getInt(ROW);
			info = getIntent().getExtras().getString(INFO);
		}
		
		ImageButton buttonEditClose = (ImageButton)findViewById(R.id.edit_close_btn) ;
		View.OnClickListener buttonEditCloseListener = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		buttonEditClose.setOnClickListener(buttonEditCloseListener);

		Button buttonOpen = (Button)findViewById(R.id.book_open) ;
		Button buttonDelete = (Button)findViewById(R.id.book_delete) ;
		ImageButton buttonTwit = (ImageButton)findViewById(R.id.cosmo_tw_share);
		ImageButton buttonFb = (ImageButton)findViewById(R.id.cosmo_fb_share) ;
		ImageButton buttonEmail = (ImageButton)findViewById(R.id.cosmo_email_share) ;
		if (folder_mode)
			for (View button : new View[] {buttonOpen, buttonDelete, buttonTwit, buttonFb, buttonEmail})
				button.setVisibility(View.GONE);
		buttonOpen.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Log.i("editpopup", "buttonOpen.setOnClickListener me row:"+row);
		    	// The popup closes first and the grid then opens the item, so the reader starts
		    	// above the home screen rather than above this popup.
		    	finish();
		    	HomeGridActivity.getHomeInstance().openItemAtPositon(row);
		    }
		});

		buttonDelete.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Log.i("editpopup", "buttonDelete.onclick");
		    	// The shown entry keeps the store book's licence and cover files and its title, then
		    	// the grid reloads so the deleted tile disappears.
		    	ACSMInfo acsm = HomeGridActivity.getHomeInstance().shownEntry(row);
		    	HomeGridActivity.getHomeInstance().deleteBook(acsm);
		    	HomeGridActivity.getHomeInstance().loadData();
		    	finish();
		    }
		});

		buttonTwit.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Log.i("editpopup", "buttontwit.setOnClick");
		    	HomeGridActivity.getHomeInstance().twitterClick(row);
		    	finish();
		    }
		});
		
		buttonFb.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Log.i("editpopup", "buttonDfb.onclick");
		    	HomeGridActivity.getHomeInstance().facebookClick(row);
		    	finish();
		    }
		});
		
		buttonEmail.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Log.i("editpopup", "buttonEmail.onclick");
		    	HomeGridActivity.getHomeInstance().emailClick(row);
		    	finish();
		    }
		});
		
		
	}
     
	
	// Used to end editing mode when the user touches anywhere outside the popup box.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

    	// Coordinates are relative to this window while the hit rect comes from the decor view, so
    	// a touch landing outside that rectangle counts as outside the popup.
    	final int X = (int) ev.getX();
        final int Y = (int) ev.getY();
        Rect dialog_bounds = new Rect();

        getWindow().getDecorView().getHitRect(dialog_bounds);
        if (!dialog_bounds.contains(X, Y)) { // outside dialog bounds.
            // Only the first touch-down outside closes the popup; move and up events are just
            // passed on.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            	finish();
                Log.d("whatever", "whatever");
            }
        }

        // Events are still forwarded after finish() so the touch is not swallowed.
        return super.dispatchTouchEvent(ev); // continue sending events to eventual recipients.
    }

}
