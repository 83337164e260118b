/*
 * Base screen for a book shelf shown as a grid or as a list, with edit, sort, search and menu
 * controls wired in onCreate. onResume calls loadData and then loadLastBook; here loadData only
 * logs and loadLastBook hides the last-book section. A static instance and a static current index
 * let other classes reach the most recently created screen. When the running object is a
 * HomeGridActivity, onCreate sends the user to the help wizard if it is due, otherwise to login
 * when no user is stored.
 */
package com.tallelor.android.cosmobooks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.activities.ActivityWithTabs;
import com.tallelor.android.activities.HelpWizardActivity;
import com.tallelor.android.activities.LoginActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.rrsheth.R;

import java.util.List;

public class CosmoGridActivity extends ActivityWithTabs {
    
	/**
	 * Set in onCreate and never cleared here, so it points at the most recently created screen
	 * even after that screen is gone.
	 */
	protected static CosmoGridActivity instance;
    /**
     * -1 means not yet set. onCreate turns it into 0 the first time, and because it is static it
     * keeps its value across new instances.
     */
    public static int currentLstBookIndex = -1;
    public GridView homegridview;
    public ListView homelistview;
    public boolean isInSearchMode;
    public List<ACSMInfo> filtered;
    public boolean isInSearchModeCloud;
    public List<ClientPurchase> filteredCloud;
    
    /**
     * Toggled by the edit button, which then calls loadData so the new mode can be applied.
     */
    public Boolean edit_mode = false;
    
    public static CosmoGridActivity getInstance() {
        return instance;
    }

    /**
     * Overridable; the base version only logs. It runs on every resume and after every edit
     * toggle.
     */
    protected void loadData() {
        Log.d(this, "loadData()");
	}
    
    /**
     * Hides the last-book section and shows the plain header in its place.
     */
    protected void loadLastBook() {
    	findViewById(R.id.last_section).setVisibility(View.GONE);
            findViewById(R.id.home_header).setVisibility(View.VISIBLE);
    }
    
    /**
     * Receives the tapped position; the base version only logs it.
     */
    public void openItemAtPositon(int position) {
        Log.d(this, "openItemAtPositon(" + position + ")");
	}
    
    @Override
    protected void onResume() {
        Log.d(this, "onResume");
        // Data is reloaded before the last-book area is set and before the superclass resume runs.
        loadData();
        
        
        
        loadLastBook();
        super.onResume();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cosmo_grid_list_view);
        
        // Published before any listener is attached, so getInstance works from the callbacks set
        // up below.
        instance = this;
        
        if (currentLstBookIndex == -1) {
            currentLstBookIndex = 0;
        }
        
        isInSearchMode = false;
        isInSearchModeCloud = false;
        // Search starts off for both the local and the cloud list, and the local filter result is
        // cleared.
        filtered = null; 
        Log.d(this, "oncreate");
        homegridview = (GridView) findViewById(R.id.grid);
 
        homelistview = (ListView) findViewById(R.id.home_list);
        final LinearLayout gridviewlayout = (LinearLayout) findViewById(R.id.gridviewlayout);
        final RelativeLayout searchbutton= (RelativeLayout) findViewById(R.id.search_popup);
        ImageButton buttonEdit = (ImageButton) findViewById(R.id.edit_btn); 
        ImageButton buttonGrid = (ImageButton) findViewById(R.id.list_btn);
        ImageButton buttonSort = (ImageButton) findViewById(R.id.sort_btn);
        ImageButton buttonSearch = (ImageButton) findViewById(R.id.search_btn);
        ImageButton menuButton = (ImageButton) findViewById(R.id.menu_btn);
        // Every toolbar listener except search first hides the search popup, so it does not stay
        // open behind another action.
        View.OnClickListener menuButtonListener = new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
				searchbutton.setVisibility(View.GONE);
            	TabControllerActivity.getInstance().menuButtonPressed();
                
            }
        };
        menuButton.setOnClickListener(menuButtonListener);
        
        View.OnClickListener buttonGridListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				searchbutton.setVisibility(View.GONE);
				
				    // Toggles between grid and list. The label shows the mode a further tap
				    // switches to, so after switching to list it reads grid. A visibility of
				    // INVISIBLE matches neither branch, and nothing changes.
				    if (gridviewlayout.getVisibility() == View.VISIBLE) {
			    	
				    	// These local names shadow the captured layout; both refer to the same
				    	// view id.
				    	LinearLayout gridviewlayout = (LinearLayout) findViewById(R.id.gridviewlayout);
				    	LinearLayout listviewlayout = (LinearLayout) findViewById(R.id.listviewlayout);
				        TextView buttonText = (TextView) findViewById(R.id.grid_btn_string);
				    	
				        gridviewlayout.setVisibility(View.GONE);
				    	listviewlayout.setVisibility(View.VISIBLE);
				        buttonText.setText(R.string.cosmo_grid);
				    	
			    	
			    	} else if (gridviewlayout.getVisibility() == View.GONE) {
			    		
				    	LinearLayout gridviewlayout = (LinearLayout) findViewById(R.id.gridviewlayout);
				    	LinearLayout listviewlayout = (LinearLayout) findViewById(R.id.listviewlayout);
				        TextView buttonText = (TextView) findViewById(R.id.grid_btn_string);
				    	
				        gridviewlayout.setVisibility(View.VISIBLE);
				    	listviewlayout.setVisibility(View.GONE);
				        buttonText.setText(R.string.cosmo_list);
			    		
			    	}
			}
		
		};

		buttonGrid.setOnClickListener(buttonGridListener);
		
		View.OnClickListener buttonEditListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				searchbutton.setVisibility(View.GONE);
				
				// edit_mode is a Boolean wrapper, so the negation unboxes it before boxing the
				// result again.
				edit_mode = !(edit_mode);
				
				loadData();
				
			}
		
		};

		buttonEdit.setOnClickListener(buttonEditListener);
		
		View.OnClickListener buttonSortListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				searchbutton.setVisibility(View.GONE);
				
				// Sorting is handled by a separate SortPopUp screen.
				sortButtonAction();
				
				
			}
		
		};

		buttonSort.setOnClickListener(buttonSortListener);
		
		View.OnClickListener buttonSearchListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggles only between VISIBLE and GONE; any other state is left as it is.
				if (searchbutton.getVisibility() == View.VISIBLE) {
					
					searchbutton.setVisibility(View.GONE);
					
				}
				else if (searchbutton.getVisibility() == View.GONE)
				{
					searchbutton.setVisibility(View.VISIBLE);

				}
				
				
				
			}
		
		};

		buttonSearch.setOnClickListener(buttonSearchListener);
		
		// Only the home subclass runs the first-launch checks. The wizard takes priority, and
		// login opens only when the wizard is not due and no user name is stored.
		if (this instanceof HomeGridActivity){
			Log.i("trexi on create gia home","trexi on create gia home");
		if (HelpWizardActivity.shouldShowWizard() ) 
    	{
            Intent intent = new Intent().setClass(this, HelpWizardActivity.class);    		
            startActivity(intent);
    	}
    	else if ((Settings.user == null || Settings.user.length() == 0)  )
    	{
            Bundle bundle = new Bundle();
            // The login screen receives ISWIZARD set to true in its extras.
            bundle.putBoolean("ISWIZARD", true);            
            Intent intent = new Intent().setClass(this, LoginActivity.class).putExtras(bundle);    		
            startActivity(intent);
    	}
		}
		
		else{
			Log.i("trexi on create gia cloud","trexi on create gia cloud");
		}
        
    }
    
    
    public void sortButtonAction() {
    	Intent i = new Intent(this,SortPopUp.class);
    	startActivity(i);
    }
    
    /**
     * Public way for other classes to reach the protected loadData.
     */
    public void callLoadData() {
        this.loadData();
    }
}
