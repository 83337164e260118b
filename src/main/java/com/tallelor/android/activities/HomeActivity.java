/*
 * Drives the library home screen: it lists the books under the root storage folder, keeps only
 * those in the current folder, sorts them, and shows them through a list adapter and a grid
 * adapter that share one list. browseTo is the single entry point for this. Given a directory it
 * refills the entries through fill and addImportedFile; given a file it opens it through openFile.
 * directoryEntries is shared by both adapters, the title search and every position-based action
 * (open, delete, share, folder options), so a tap position indexes the list as last filled or
 * filtered. Results from sorting, folder actions, the reader, the file picker and social login
 * come back through onActivityResult, which mostly refreshes by browsing to the root again.
 */
package com.tallelor.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.adapters.FileAdapter;
import com.tallelor.android.adapters.HomeGridAdapterNotCosmo;
import com.tallelor.android.edu.player.PlayerActivity;
import com.tallelor.android.slidemenu.MenuFragment;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.ACSMInfoSortByCreatorAsc;
import com.tallelor.android.util.ACSMInfoSortByCreatorDesc;
import com.tallelor.android.util.ACSMInfoSortByDateAsc;
import com.tallelor.android.util.ACSMInfoSortByDateDesc;
import com.tallelor.android.util.ACSMInfoSortByTitleAsc;
import com.tallelor.android.util.ACSMInfoSortByTitleDesc;
import com.tallelor.android.util.CoverLayoutSettings;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.CoverGenerator;
import gr.alverix.android.reader.DocumentMetadata;
import gr.alverix.android.reader.FileActivity;
import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps a static reference to itself so listeners and other screens can reach it through
 * getInstance. That reference is set only when onCreate takes the normal-start branch.
 */
public class HomeActivity extends ListActivityWithTabs {

  private static HomeActivity instance;
  
  /**
   * Library folder under external storage, set in onCreate. Almost every refresh in this class
   * browses to it again, which refills the entries from disk.
   */
  private File rootDir = null;
  
  private TextView title;
  
  private TextView author;
  
  private Button openLast;
  
  private ImageView icon;

  /**
   * The entries currently shown. fill clears and rebuilds this same list object in place, and the
   * search replaces its contents. Both adapters are built over it, so a position from either view
   * indexes it directly.
   */
  private List<ACSMInfo> directoryEntries = new ArrayList<ACSMInfo>();

  /**
   * Recreated on every fill. onResume builds one only when no fill has produced one yet.
   */
  private FileAdapter directoryList;
  
  /**
   * Last directory passed to browseTo. fill uses it to find the document file and cover that sit
   * next to an ACSM file.
   */
  private File currentDirectory = new File("/");
  
  // files of the documents that were listed through their ACSM file
  private List<String> acsmFiles = new ArrayList<String>();
  
  /**
   * When true, the next openFileAtPositon call asks to delete the tapped book instead of opening
   * it. That call resets it to false in both cases.
   */
  private boolean deleteMode = false;
  
  private EditText searchField;

  private Button folderBtn;
  private Button sortBtn;
  private ImageButton dropBoxBtn;
  private ImageButton gridOrListBtn;
  private GridView gridView;
  private HomeGridAdapterNotCosmo directoryListGrid;

  /**
   * Returns the most recently created home screen, or null before the first normal onCreate.
   */
  public static HomeActivity getInstance() {
    return instance;
  }

  /**
   * Returns the live list itself, so changes made by a caller appear in both adapters after
   * notifyDataSetChanged.
   */
  public List<ACSMInfo> getDirectoryEntries() {
    return directoryEntries;
  }


  /**
   * Builds the screen: caches views, wires the button listeners, and then sends the user to the
   * help wizard or, if no user is stored, to login. The list is not filled here; onResume fills it
   * by browsing to the root directory.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(this, "onCreate");

    // After a restart that did not go through the normal startup, the activity finishes right
    // after super.onCreate and before any view is set up.
    if (!Settings.startedNormally) {
    	super.onCreate(savedInstanceState);
    	Log.d(this, "Application will exit to prevent inconsistent restart after crash");
    	this.finish();
    } else {
    	super.onCreate(savedInstanceState);

    	// Published before the views are wired so listeners and other screens calling getInstance
    	// already see this activity.
    	instance = this;

    	// Hands the display metrics to CoverLayoutSettings before any adapter is created in fill.
    	this.initializeCoverLayout();
    	// Setting up the view
		setContentView(ThemeManager.SIMPLETHEME ? R.layout.homenew : R.layout.fst_homenew);
		
		// The grid and the list each sit inside a wrapper layout. Switching modes toggles both the
		// wrapper and the view, the same way onResume restores the saved mode.
		gridOrListBtn = (ImageButton) this.findViewById(R.id.grid_list_btn);
		gridView = (GridView) this.findViewById(R.id.grid_view);
		final LinearLayout myLinearGrid = (LinearLayout) this.findViewById(R.id.gridviewlayout);
		final LinearLayout myLinearList = (LinearLayout) this.findViewById(R.id.listviewlayout);
		
		 gridOrListBtn.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        // The grid's visibility tells the current mode. The new mode is saved at once so
		        // onResume can restore it, and the button icon shows the mode now in effect.
		        if (gridView.getVisibility() == View.VISIBLE) {
		        	Settings.viewModeSelected = "list";
		        	Settings.saveSettings(HomeActivity.getInstance());
		        	myLinearGrid.setVisibility(View.GONE);
		        	myLinearList.setVisibility(View.VISIBLE);
		    		gridView.setVisibility(View.GONE);
      	    		getListView().setVisibility(View.VISIBLE);
      	    		gridOrListBtn.setImageResource(R.drawable.list_icon);
      	    		
		        } else {
		        	Settings.viewModeSelected = "grid";
		        	Settings.saveSettings(HomeActivity.getInstance());
		        	myLinearGrid.setVisibility(View.VISIBLE);
		        	myLinearList.setVisibility(View.GONE);
		    		gridView.setVisibility(View.VISIBLE);
      	    		getListView().setVisibility(View.GONE);
      	    		gridOrListBtn.setImageResource(R.drawable.grid_icon);
		        }
		      }
		    });
		
		 
		title = (TextView) this.findViewById(R.id.last_title);
		author = (TextView) this.findViewById(R.id.last_author);
		openLast = (Button) this.findViewById(R.id.openlast);
		icon = (ImageView) this.findViewById(R.id.last_icon);

		// Root directory
		rootDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Digital Editions");
		// titles renamed in earlier runs
		DocumentMetadata.loadMetadata();

		// Reopens the last book stored in Settings. Before browsing to its file, it points
		// ReaderActivity.currentBook at the matching entry. If several entries share that file,
		// the last one wins; if none matches, currentBook keeps its old value.
		this.openLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File clickedFile = new File(Settings.lastBookFile);
					if (clickedFile != null) {
						// update ReaderActivity.currentBook
						for (ACSMInfo entry: directoryEntries) {
							if (entry.getFile() != null && entry.getFile().equals(Settings.lastBookFile)) {
								ReaderActivity.currentBook  = entry;
							}
						}
						browseTo(clickedFile);
					}
				} catch (Exception e) {
					// Catches any failure and only logs its message, for example the
					// NullPointerException the File constructor throws on a null lastBookFile.
					Log.e(this, e.getMessage());
				}
			}
		});
		
		if (Settings.showUpdateInfo) {
			DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.update_info));
		}
		// Disclosure button (hide if tablet, show if phone)
		((ImageButton) this.findViewById(R.id.disclosebtn)).setVisibility(Settings.IS_TABLET ? View.GONE : View.VISIBLE);
		((ImageButton) this.findViewById(R.id.disclosebtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the slide menu through the tab controller, whose instance must already
				// exist when the button is tapped.
				TabControllerActivity.getInstance().menuButtonPressed();
			}
		});
		
		// Search
		searchField = (EditText) this.findViewById(R.id.search_field);
		folderBtn = (Button) this.findViewById(R.id.folder_btn);
		sortBtn = (Button) this.findViewById(R.id.sort_btn);
		dropBoxBtn = (ImageButton) this.findViewById(R.id.dropbox_btn);

		
		searchField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the search field restores the full list in case an earlier search
				// narrowed it.
				browseTo(rootDir);
			}
		});
		
		// Runs a title search on Enter key-down only and returns true then, so the key is
		// consumed. Other keys and key-up events pass through.
		searchField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean eventConsumed = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                     // perform action on key press
				    Log.d(this, "Search started");
				    // The filter is trimmed and lower-cased, and titles are lower-cased too, so
				    // the match ignores case. For example, typing ' Sea ' becomes 'sea' and
				    // matches 'The Sea Wolf'.
				    String filter = searchField.getText().toString().trim().toLowerCase();
				    searchField.setText("");
				    // The full folder listing is reloaded first, so the search runs over every
				    // book rather than over an earlier result. An empty filter just leaves that
				    // full list in place.
				    browseTo(rootDir);
				    if (filter.length() > 0) {
				    	List<ACSMInfo> filtered = new ArrayList<ACSMInfo>();
				    	for (ACSMInfo entry: directoryEntries) {
				    		if (entry.getTitle().toLowerCase().contains(filter)) {
				    			filtered.add(entry);
				    		}
				    	}
				    	// The results replace the shown entries, so a tap's position indexes the
				    	// book it shows; the next fill brings back the full list.
				    	directoryEntries.clear();
				    	directoryEntries.addAll(filtered);
				    	// Both adapters wrap this list, so each must be told it changed.
				    	directoryList.notifyDataSetChanged();
				    	directoryListGrid.notifyDataSetChanged();
				    }
				    // hide keyboard
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                    		Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    eventConsumed = true;
                }
                return eventConsumed;
            }
        });
		
		// The sort is chosen in SortActivity under request code 509. onActivityResult refills on
		// that request code whatever the result, and fill applies the order stored in
		// DocumentsOrganization.
		sortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(HomeActivity.this, SortActivity.class);
				startActivityForResult(intent, 509);
			}
		});
		
		// In folder mode FolderActionsActivity returns without DOCUMENT_FILE, which
		// onActivityResult reads as a change of the current folder.
		folderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(HomeActivity.this, FolderActionsActivity.class);
				// tell FolderActionsActivity we are in folder mode
				intent.putExtra("FOLDER_MODE", true);
				startActivityForResult(intent, FolderActionsActivity.REQUEST);
			}
		});
		
		dropBoxBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
		    	// The remote file list opens only when a session object exists and its API session
		    	// is linked; otherwise an info dialog is shown instead.
		    	if (ApplicationSettingsActivity.session != null && ApplicationSettingsActivity.mDBApi != null
		    			&& ApplicationSettingsActivity.mDBApi.getSession().isLinked()) {
		    		DialogFactory.showWaitToast(HomeActivity.this);
					Intent intent = new Intent().setClass(HomeActivity.this, DBFilesListActivity.class);
					startActivity(intent);
		    	} else {
		    		DialogFactory.showInfo(HomeActivity.this, getString(R.string.app_name), getString(R.string.db_needs_login));
		    	}
			}
		});

		
		// Shows Settings.currentFolder as loaded at startup; onActivityResult sets the label again
		// after a folder change.
		setCurrentFolderLabel();
		
		// use the parent's addScrollListener method
		super.addScrollListener();

		// Keeps the soft keyboard hidden when the screen appears, even though the search field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
        // The help wizard takes precedence. The login screen, with ISWIZARD set, opens only when
        // the wizard is not due and no user name is stored.
        if (HelpWizardActivity.shouldShowWizard()) {
        	Intent intent = new Intent().setClass(this, HelpWizardActivity.class);
			startActivity(intent);     	
        } else {
	        if (Settings.user == null || Settings.user.length() == 0) {
	        	Bundle bundle = new Bundle();
	        	bundle.putBoolean("ISWIZARD", true);
	        	Intent intt = new Intent().setClass(this, LoginActivity.class).putExtras(bundle);
	        	startActivity(intt);
	        }
        }
    }

  }

  /**
   * Repeats the abnormal-start check, since onStart can still run after onCreate called finish.
   * Otherwise it refreshes the last-book panel each time the screen becomes visible.
   */
  @Override
  protected void onStart() {
    Log.d(this, "onStart");
    if (!Settings.startedNormally) {
    	Log.d(this, "Application will exit to prevent inconsistent restart after crash");
    	this.finish();
    } else {
    	super.onStart();
    	this.loadLastBook();
    }
  }

  /**
   * Loads the last opened book in the home screen
   */
  private void loadLastBook() {
	  // Set "last opened book" information
	  // check if any previous books exist
	  if (Settings.lastBookTitle == null || 
		  Settings.lastBookTitle.length() == 0 || 
		  Settings.lastBookTitle.equals(this.getString(R.string.last_opened))) { 
			  // The panel hides when no title is stored, or when the title is the placeholder that
			  // deleteBook writes after the last book is removed.
			  this.findViewById(R.id.last_section).setVisibility(View.GONE);
	  } else {
		  this.findViewById(R.id.last_section).setVisibility(View.VISIBLE);  
	  }
	  // Titles containing 'etb' are shown as the bare file name. For example, '/sdcard/x/Lesson
	  // 1.etb' keeps the text after the last slash, 'Lesson 1.etb', and dropping '.etb' leaves
	  // 'Lesson 1'.
	  if(Settings.lastBookTitle!=null && Settings.lastBookTitle.contains("etb")){
		  String tmpItem = Settings.lastBookTitle;
		  tmpItem = tmpItem.substring(tmpItem.lastIndexOf("/") + 1, tmpItem.length()).replace(".etb","");
		  title.setText(tmpItem);
	  }else{
		  title.setText(Settings.lastBookTitle);
	  }
	  author.setText(Settings.lastBookAuthor);
	  
	  // ETB files use a fixed icon. Other files try the order: generated cover, then a format
	  // icon, then a generic image. The PDF icon matches the extension in any case; the EPUB icon
	  // matches lower case only.
	  if (Settings.lastBookFile != null && Settings.lastBookFile.toLowerCase().endsWith(".etb")) {
			icon.setImageResource(R.drawable.etb);
	  } else {
		  // try the generated cover first
		  Bitmap cover = CoverGenerator.getCover(Settings.lastBookFile);
		  if (cover != null) {
			  icon.setImageBitmap(cover);
		  } else if (Settings.lastBookFile.toLowerCase().endsWith(".pdf")) {
			  // Show the PDF icon for PDF files
			  icon.setImageResource(R.drawable.no_cover_image_pdf);
		  } else if (Settings.lastBookFile.endsWith(".epub")) {
			  // Show the EPUB icon for EPUB files
			  icon.setImageResource(R.drawable.no_cover_image_epub);
		  } else {
			  icon.setImageResource(R.drawable.noimage);
		  }
	  }
  }
  
  /**
   * Handles both directories and files. A directory becomes currentDirectory and is listed through
   * fill, unless listFiles returns null, in which case the current entries stay. An existing file
   * is opened. A null argument or a missing file does nothing.
   */
  protected void browseTo(File aDirectory) {
	  
	// Resets the empty-list text to the home message in every folder except the trash, whose text
	// is left unchanged.
	if (Settings.currentFolder == null || !Settings.currentFolder.equals("$TRASH$")) {
		// if we are not in trash set the empty text
		((TextView) this.findViewById(android.R.id.empty)).setText(getString(R.string.emptyhome));
	}
	
    if (aDirectory != null) {
      if (aDirectory.isDirectory()) {
        this.currentDirectory = aDirectory;
        // Fills the list
        if (aDirectory.listFiles() != null) {
        	fill(aDirectory.listFiles());
        }
      } else {
        // It's a file, open it
        if (aDirectory.exists()) {
          openFile(aDirectory);
        }
      }
    }
  }

  /**
   * Rebuilds directoryEntries from one directory listing in four steps. ACSM files become entries
   * for their downloaded document. Other supported files are added through addImportedFile. Plain
   * entries already covered by an ACSM are dropped. The result is then sorted and new adapters are
   * set on both views.
   */
  protected void fill(File[] files) {
    Log.d(this, "fill()");
    directoryEntries.clear();
    acsmFiles.clear();
    for (File file : files) {
      // Upper-casing the whole path makes the extension test ignore case, so both 'book.acsm' and
      // 'BOOK.ACSM' match.
      if (file.getAbsolutePath().toUpperCase().endsWith(".ACSM")) {
        try {
          FileInputStream in = new FileInputStream(file);
          ACSMInfo acsm = new ACSMInfo(in);
          if (acsm != null) {
        	  acsm.setAcsm(file.getAbsolutePath());
        	  
        	  // Without a format or title, an ACSM cannot name its document file, so it is skipped
        	  // entirely.
        	  if (acsm.getFormat() == null || acsm.getTitle() == null) {
        		  continue;
        	  }
        	  
        	  // The document is expected beside the ACSM, named by title with an upper-case
        	  // extension. For title 'Moby Dick', a format containing 'pdf' gives '<dir>/Moby
        	  // Dick.PDF' and any other format gives '<dir>/Moby Dick.EPUB'. An ACSM whose
        	  // document is missing is not listed.
        	  String filename = this.currentDirectory.getAbsolutePath() + "/" + acsm.getTitle() + "." + (acsm.getFormat().toLowerCase().contains("pdf") ? "PDF" : "EPUB");
        	  File tmp = new File(filename);
        	  if (tmp.exists()) {
        		acsm.setFile(filename);
        		// The cover path is the title plus the extension of the thumbnail URL, with 'img'
        		// turned into 'jpg'. Both strings are three characters long, so the dot index
        		// taken from the original URL still fits. For example, '.../img/c.img' becomes
        		// '.../jpg/c.jpg', giving '<dir>/Title.jpg'.
        		if (acsm.getThumbnailURL() != null) {
        			acsm.setThumb(this.currentDirectory.getAbsolutePath() + "/" + acsm.getTitle() + "." + 
        		         acsm.getThumbnailURL().replaceAll("img", "jpg").substring(acsm.getThumbnailURL().lastIndexOf(".")+1));
        			Log.i(this,"fill theti cover me to file" + this.currentDirectory.getAbsolutePath() + "/" + 
        					acsm.getTitle() + "." + 
        			        acsm.getThumbnailURL().substring(acsm.getThumbnailURL().lastIndexOf(".")+1));
        		}
        		
                // Folder membership is tested on the document path, not on the ACSM path.
                if (DocumentsOrganization.documentBelongsToFolder(acsm.getFile(), Settings.currentFolder)) {
                    this.directoryEntries.add(acsm);
                    // Remembered files are used below to drop the plain PDF/EPUB entry for the
                    // same document, so each book appears only once.
                    this.acsmFiles.add(acsm.getFile());
                }
        	  }
          }
        } catch (FileNotFoundException e) {
          // An unreadable ACSM is logged and skipped; the rest of the listing continues.
          Log.e(this, "Error parsing acsm: " + file.getName());
        }
      } else {
    	  // Every non-ACSM file goes to addImportedFile, which keeps only PDF, EPUB and ETB files.
    	  this.addImportedFile(file);
      }
    }
    
    // Removals are collected first and applied afterwards, because removing from directoryEntries
    // while iterating it would throw ConcurrentModificationException. Only entries not built from
    // an ACSM are candidates, and paths are compared ignoring case.
    List<ACSMInfo> toRemove = new ArrayList<ACSMInfo>();
    for (ACSMInfo dirFile: this.directoryEntries) {
    	if (!dirFile.isACSM()) {
    		for (String acsmFile: this.acsmFiles) {
    			if (dirFile.getFile().equalsIgnoreCase(acsmFile)) {
    				// already listed through its ACSM file
    				Log.d(this, "toRemove.add(" + dirFile + ")");
    				toRemove.add(dirFile);
    			}
    		}
    	}
    }
    for (ACSMInfo rem: toRemove) {
    	this.directoryEntries.remove(rem);
    }
    
    // Sort items
    if (DocumentsOrganization.sortOrder == DocumentsOrganization.SORT_ORDER.ASC) {
	    // Sort field and order come from DocumentsOrganization. Any field other than title or
	    // author sorts by date, and any order other than ascending sorts descending.
	    if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.TITLE) {
	    	// Sort by Title
	    	Collections.sort(this.directoryEntries, new ACSMInfoSortByTitleAsc());
	    } else if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.AUTHOR) {
	    	// Sort by Author
	    	Collections.sort(this.directoryEntries, new ACSMInfoSortByCreatorAsc());
	    } else {
	    	// sort by Date
	    	Collections.sort(this.directoryEntries, new ACSMInfoSortByDateAsc());
	    }
    } else {
	    if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.TITLE) {
	    	// Sort by Title
	    	Collections.sort(this.directoryEntries, new ACSMInfoSortByTitleDesc());
	    } else if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.AUTHOR) {
	    	// Sort by Author
	    	Collections.sort(this.directoryEntries, new ACSMInfoSortByCreatorDesc());
	    } else {
	    	// sort by Date
	    	Collections.sort(this.directoryEntries, new ACSMInfoSortByDateDesc());
	    }
    }
    
    
	// Set up our adapter
    this.directoryList = new FileAdapter(this, this.directoryEntries);
	// Fresh adapters over the same list replace the previous ones, so both views show the new
	// contents and order.
	this.setListAdapter(this.directoryList);
	
    this.directoryListGrid =  new HomeGridAdapterNotCosmo(this,this.directoryEntries,false);
    this.gridView.setAdapter(this.directoryListGrid);
    
	// When entries exist, the empty text is hidden and the list view is made visible. onResume
	// applies the saved view mode after this step.
	if (!this.directoryEntries.isEmpty()) {
		Log.i(this, "vriski oti !directoryEntries.isEmpty() kai kani to empty text gone");
		((TextView) this.findViewById(android.R.id.empty)).setVisibility(View.GONE);
		this.getListView().setVisibility(View.VISIBLE);
	} else {
		Log.i(this, "vriski oti directoryEntries.isEmpty()");
	}

	((FileAdapter) this.getListView().getAdapter()).notifyDataSetChanged();

  }
  
  /**
   * Adds an entry for a standalone book file. Names starting with a dot are skipped, and the
   * extension must be PDF, EPUB or ETB in any case. The entry is kept only if it belongs to the
   * current folder. A non-empty title stored in DocumentMetadata replaces the title the entry
   * starts with, so renamed books keep their new name.
   */
  private void addImportedFile(File file) {
	  // files that are PDF, EPUB or ETB and belong to the current folder
	  if (!file.getName().startsWith(".") && (file.getAbsolutePath().toUpperCase().endsWith(".PDF") || 
	      file.getAbsolutePath().toUpperCase().endsWith(".EPUB") || file.getAbsolutePath().toUpperCase().endsWith(".ETB"))) {
	        ACSMInfo acsm = new ACSMInfo(file.getAbsolutePath());
	        
	        if (DocumentsOrganization.documentBelongsToFolder(acsm.getFile(), Settings.currentFolder)) {
	        	    	Log.i("addImportedFile","1thelo gia:"+acsm.getFile());
	        	    	Log.i("addImportedFile","2thelo gia:"+file.getAbsolutePath());
	        	// use the title from the document metadata, if present
	        	if (DocumentMetadata.getTitle(acsm.getFile()) != null && DocumentMetadata.getTitle(acsm.getFile()).length() > 0) {
	        		acsm.setTitle(DocumentMetadata.getTitle(acsm.getFile()));
	        	}
	            directoryEntries.add(acsm);
	        }
	  }
  }
  
  /**
   * Opens or deletes the tapped entry before the default list handling runs.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
	 this.openFileAtPositon(position); 
	 super.onListItemClick(l, v, position, id);
  }
  
  /**
   * Looks up the position in directoryEntries, so it must be in range of the list as currently
   * shown. It records the entry as ReaderActivity.currentBook and then either asks to delete it
   * (deleteMode) or opens it. After opening, it stores the entry as the last book, refreshes the
   * panel and saves settings so the choice survives a restart.
   */
  public void openFileAtPositon (int position) {
	  
	  // position indexes directoryEntries, which holds the entries shown, search results included.
	  ACSMInfo selectedBook = this.directoryEntries.get(position);
	  
	  Log.d("FileActivity", "Selected " + position + " is " + selectedBook);
      // update ReaderActivity.currentBook
      ReaderActivity.currentBook  = selectedBook;
      
      Log.d(this, "Opening file: " + selectedBook.getFile());
      File clickedFile = new File(selectedBook.getFile());
      if (clickedFile != null) {
      	if (deleteMode) {
      		// delete request
      		deleteBook(selectedBook);
      	} else {
      		// open request
      		browseTo(clickedFile);
      		// Save last opened
              Settings.lastBookTitle = selectedBook.getTitle();
              Settings.lastBookAuthor = selectedBook.getCreator();
              Settings.lastBookThumb = selectedBook.getThumb();
              Settings.lastBookFile = selectedBook.getFile();
              loadLastBook();
              Settings.saveSettings(this);
      	}
      }
      // Delete mode lasts for one tap only.
      deleteMode = false;
  }
  
  /**
   * Asks for confirmation, then removes the book from the folder organization and deletes its
   * ACSM, document and cover files, each only when its path is set. The list is then rebuilt. If
   * the deleted file was the last opened book, the panel is reset to placeholders that
   * loadLastBook treats as no book, so it hides.
   */
  public void deleteBook(final ACSMInfo book) {
	  DialogFactory.getTwoOptionsDialog(this, this.getString(R.string.app_name), 
			  this.getString(R.string.delete_prompt).replace(this.getString(
			  R.string.book_wildcard), book.getTitle()), this.getString(R.string.delete), 
			  this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
	    public void onClick(DialogInterface dialog, int which) {
	    	Log.d("choice", "..." + which);
	    	// Only the positive button deletes; cancelling leaves every file in place.
	    	if (which == Dialog.BUTTON_POSITIVE) {
	        	// remove from DocumentsOrganization
	        	DocumentsOrganization.remove(book.getFile());
	        	// delete acsm, if exists
	        	if (book.getAcsm() != null) {
	        		File acsm = new File(book.getAcsm());
	        	    acsm.delete();
	        	}
	    	    if (book.getFile() != null) {
	    	      File file = new File(book.getFile());
	    	      file.delete();
	    	    }
	    	    if (book.getThumb() != null) {
	    	      File thumb = new File(book.getThumb());
	    	      thumb.delete();
	    	    }
	    	    // reset the list
	    	    browseTo(rootDir);
	    	    // update the last opened if deleted
	    	    if (book.getFile().equals(Settings.lastBookFile)) {
			    	Settings.lastBookTitle = HomeActivity.this.getString(R.string.last_opened);
		        	Settings.lastBookAuthor = HomeActivity.this.getString(R.string.document);
		        	Settings.lastBookThumb = "";
		        	Settings.lastBookFile = "";
		        	HomeActivity.this.loadLastBook();
		        	Settings.saveSettings(HomeActivity.this);
	    	    }
	    	}
	    }}).show();
  }
  
  /**
   * Opens a file: ETB files in the player, everything else in the reader.
   */
  private void openFile(File aFile) {

	// The ETB test ignores case. Such files go to PlayerActivity with the archive path and an
	// unpack folder under the library root on external storage.
	if( aFile.getPath().toLowerCase().endsWith(".etb")) {
		
		Bundle bundle = new Bundle();
		bundle.putString("zipFile", ""+aFile.getPath());
		bundle.putString("_unzipFolder", Environment.getExternalStorageDirectory()
				 + "//Digital Editions/ZipFolder");
	  	Intent eduIntent = new Intent(this, PlayerActivity.class).putExtras(bundle);		
		startActivity(eduIntent);
		
	} else {
		try {
			Log.d("openFile.drmreader", aFile.getPath());
			
			// initialize a new instance
			Intent intent = new Intent().setClass(this, ReaderActivity.class);
			
			// Pass on the filename
			intent.putExtra("command", "showfile");
			// The reader is started with ReaderActivity.RESULT_CODE as its request code.
			// onActivityResult recognises the reader by result code instead and reads its 'result'
			// extra.
			intent.putExtra("filename", aFile.getPath());
			
			DialogFactory.showProgressDialog(this, this.getString(R.string.app_name), this.getString(R.string.wait));
			DialogFactory.showWaitToast(this);
			
			// Show the Reader
			startActivityForResult(intent, ReaderActivity.RESULT_CODE);
			
		} catch (Throwable e) {
			// Any failure to start the reader is only printed; the user gets no message from this
			// step.
			e.printStackTrace();
		}
	}
  }

  /**
   * Refills the list on every resume and reuses the adapters that fill built. It then restores the
   * saved view mode: 'grid' in any case selects the grid, and anything else, including null or
   * empty, selects the list. Settings are reloaded only when no user name is set.
   */
  @Override
  protected void onResume() {
    Log.d(this, "onResume");
    // Filling must come before the view mode is applied, because fill makes the list view visible;
    // the mode block below hides it again in grid mode.
    this.browseTo(this.rootDir);
	if (directoryList == null) {
		this.directoryList = new FileAdapter(this, this.directoryEntries);
	}
	this.setListAdapter(this.directoryList);
    if (this.directoryListGrid == null) {
      this.directoryListGrid = new HomeGridAdapterNotCosmo(this, this.directoryEntries, false);
    }
    this.gridView.setAdapter(this.directoryListGrid);
    
    final LinearLayout myLinearGrid = (LinearLayout) this.findViewById(R.id.gridviewlayout);
	final LinearLayout myLinearList = (LinearLayout) this.findViewById(R.id.listviewlayout);
      if(Settings.viewModeSelected!=null && Settings.viewModeSelected.length()>0 &&
    		  Settings.viewModeSelected.equalsIgnoreCase("grid")){
    		  myLinearGrid.setVisibility(View.VISIBLE);
        	  myLinearList.setVisibility(View.GONE);
    		  gridView.setVisibility(View.VISIBLE);
	    	  getListView().setVisibility(View.GONE);
	    	  gridOrListBtn.setImageResource(R.drawable.grid_icon);
      }else{
    	  myLinearGrid.setVisibility(View.GONE);
    	  myLinearList.setVisibility(View.VISIBLE);
    	  gridView.setVisibility(View.GONE);
    	  getListView().setVisibility(View.VISIBLE);
    	  gridOrListBtn.setImageResource(R.drawable.list_icon);
      }

    if (Settings.user == null || Settings.user.length() == 0) {
    	Settings.loadSettings(this);
    }
    super.onResume();
  }
  
  /**
   * Maps the special folder names to labels. Null or '$ALLDOCS$' in any case shows the 'all'
   * label, exactly '$TRASH$' shows the trash label, and any other name is shown as it is.
   */
  private void setCurrentFolderLabel() {
	  
	  // set the text of the folder button to the selected folder
	  if (Settings.currentFolder != null && !Settings.currentFolder.equalsIgnoreCase("$ALLDOCS$")) {
		  if (Settings.currentFolder.equals("$TRASH$")) {
			  folderBtn.setText(this.getString(R.string.trash)); 
		  } else {
			  folderBtn.setText(Settings.currentFolder);  
		  }
	  } else {
		  folderBtn.setText(getString(R.string.all));
	  }
  }
  
  /**
   * Checks cases in a fixed order. First come sorting (request 509) and folder actions
   * (FolderActionsActivity.REQUEST), matched on request code. Next come the reader and the file
   * picker, matched on result code. Anything else goes to the social login callback.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    Log.d("HomeActivity", "onActivityResult: resultCode=" + resultCode + ", requestCode=" + requestCode); 
    
    if(requestCode == 509){
    	this.browseTo(this.rootDir);
    } else if (requestCode == FolderActionsActivity.REQUEST) {
    	
    	// For this request, FolderActionsActivity.RESULT carries either DOCUMENT_FILE, meaning a book
    	// to delete, or nothing, meaning the folder changed.
    	if(resultCode == FolderActionsActivity.RESULT && data != null) {
    		String toDelete = data.getExtras().getString("DOCUMENT_FILE");
    		if (toDelete != null) {
    			// book to delete 
    			
	      		Log.d("HomeActivity", "HomeActivity.onActivityResult.FolderActionsActivity.toDelete=" + toDelete);
    			
    			// The returned path becomes a fresh entry and goes through the same confirmation
    			// dialog as a delete started from the list.
    			ACSMInfo acsm = new ACSMInfo(toDelete);
    			this.deleteBook(acsm);
    		} else {
      			// update the current folder
        		this.setCurrentFolderLabel();
        		
        		Log.d("HomeActivity", "onActivityResult: Settings.currentFolder=" + Settings.currentFolder);
      			
	    		this.browseTo(this.rootDir);
    		}
    	}
    } else if (resultCode == ReaderActivity.RESULT_CODE) {
    	Log.d("HomeActivity", "HomeActivity.onActivityResult.ReaderActivity.RESULT_CODE=" + ReaderActivity.RESULT_CODE); 
    	
    	Log.d("HomeActivity", data.getExtras().getString("result")); 
    	
    	// On 'noread', activation is treated as done when either the vendorid and vendorpass pair
    	// or the adobeid and adobepass pair is fully set. If it is not done, the user is offered
    	// the activation screen; otherwise a plain error is shown.
    	if (data.getExtras().getString("result").equals("noread")) {
	    	boolean isActivated = false;
	    	if ((Settings.vendorid.length() != 0 && Settings.vendorpass.length() != 0) || 
	    		(Settings.adobeid.length() != 0 && Settings.adobepass.length() != 0)) {
	    		isActivated = true;
	    	}
	    	if (!isActivated) {
	    		DialogFactory.getTwoOptionsDialog(this, this.getString(R.string.app_name), 
	    			this.getString(R.string.activate_before_try_to_read_drm), 
	    			this.getString(R.string.activate_adobe_id), this.getString(R.string.cancel), 
	    			new DialogInterface.OnClickListener() {
	    		@Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    	Log.d("choice home", "..." + which);
	    	    	if (which == Dialog.BUTTON_POSITIVE) {
	    	        	Bundle bundle = new Bundle();
	    	        	bundle.putBoolean("ISWIZARD", true);
	    	        	Intent intent = new Intent().setClass(HomeActivity.getInstance(), AdobeIdActivationActivity.class).putExtras(bundle);
	    	        	HomeActivity.getInstance().startActivity(intent);
	    		    }
	    		}}).show();
	    	} else {
	    		DialogFactory.showInfo(this, this.getString(R.string.app_name), this.getString(R.string.error_opening));
	    	}
    	}
    } else if (resultCode == FileActivity.RESULT_CODE) {
    	Bundle bundle = data.getExtras();
		if (bundle != null) {
			String filename = bundle.getString("pathname");
			// Only PDF and EPUB, matched ignoring case, are imported. The file keeps its own name,
			// so '/sdcard/Download/a.pdf' is copied as 'a.pdf' into the library folder. The list
			// is refilled only when the copy succeeds.
			if (filename.toLowerCase().endsWith(".pdf") || filename.toLowerCase().endsWith(".epub")) {
				// Either PDF or EPUB
		    	Log.d("HomeActivity", "Add File: " + filename); 
				String dePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Digital Editions";
				String name = filename.substring(filename.lastIndexOf("/") + 1);
				try {
					// now copy on the local file system
					FileInputStream copy = new FileInputStream(filename);
					if (Util.copyToFile(copy, dePath, name)) {
						// Tell the user that the file was imported
						DialogFactory.showInfo(this, this.getString(R.string.app_name), 
								this.getString(R.string.add_success).replace(
										this.getString(R.string.book_wildcard), name));
						this.browseTo(this.rootDir);
					} else {
					    // Tell the user about the failure
						DialogFactory.showInfo(this, this.getString(R.string.app_name), 
								this.getString(R.string.add_failure).replace(
										this.getString(R.string.book_wildcard), name));
					}
				} catch (FileNotFoundException e) {
					// if there is an error just log it
					Log.e(this, "ERROR Copying file: " + filename + " : " + e.getMessage());
				}
			} else {
				// notify user that this file is not supported yet
				DialogFactory.showInfo(this, this.getString(R.string.app_name), this.getString(R.string.add_notsupported));
			}
		}
    } else {
    	// Try the facebook authorize callback
		DigiBooksApplication.getFacebook().authorizeCallback(requestCode, resultCode, data); 
		// The settings screen relabels its login button only when an instance of it exists.
		if (ApplicationSettingsActivity.getInstance() != null) {
			ApplicationSettingsActivity.getInstance().changeFBlbl();
		}
  	  	Log.d("facebookClick", "Authorized " + requestCode + " / " + resultCode);
    }
  }

  /**
   * Builds a one-line status from the entry's title and the app name and hands it to
   * SocialSharing. The position indexes directoryEntries as currently shown.
   */
  public void twitterClick (int position) {
	  
	  ACSMInfo selectedBook = this.directoryEntries.get(position);
	  
	  Log.d(this, "twitterClick: " + selectedBook.getFile());
	  
	  String tweet = "I am reading " + selectedBook.getTitle() + " with " + 
			         this.getString(R.string.app_name) + ".";

	  SocialSharing.twitter(tweet, this);
	  
  }
  
  /**
   * A separate entry point that behaves exactly like folderClick.
   */
  public void actionsClick (int position) {
	  folderClick(position);
  }
  
  /**
   * Opens FolderActionsActivity for one book, passing its path, title and row. INFO holds the
   * title followed by author, publisher, format and description, each on its own line and only
   * when non-null. For example, title 'X' and author 'Y' with no other fields give 'X\nY'. The
   * screen's answer is handled in the FolderActionsActivity.REQUEST branch of onActivityResult.
   */
  public void folderClick (int position) {
	  
	  ACSMInfo selectedBook = this.directoryEntries.get(position);
	  Log.d(this, "folderClick: " + selectedBook.getFile());
	  
	  Intent intent = new Intent().setClass(this, FolderActionsActivity.class);
	  intent.putExtra("DOCUMENT_FILE", selectedBook.getFile());
	  intent.putExtra("DOCUMENT_NAME", selectedBook.getTitle());
	  intent.putExtra("ROW", position);
	  String info = selectedBook.getTitle();
	  if (selectedBook.getCreator() != null) 
		  info += "\n" + selectedBook.getCreator();
	  if (selectedBook.getPublisher() != null) 
		  info += "\n" + selectedBook.getPublisher();
	  if (selectedBook.getFormat() != null) 
		  info += "\n" + selectedBook.getFormat();
	  if (selectedBook.getDescription() != null) 
		  info += "\n" + selectedBook.getDescription();
	  intent.putExtra("INFO", info);
	  startActivityForResult(intent, FolderActionsActivity.REQUEST);

  }
  
  /**
   * Builds a JSON attachment by string concatenation and passes it to SocialSharing. With no
   * author, only the title and two download links are sent. With an author, a link, caption,
   * description and cover image are added; the book link is Settings.BOOK_URL_PREFIX plus the
   * identifier when that prefix is set.
   */
  public void facebookClick (int position) {


	  ACSMInfo book = this.directoryEntries.get(position);
	  String attachment;
	  if (book.getCreator() == null || book.getCreator().equals("")) {
		  attachment =
	      "{"
	        +"\"name\":"+"\""+ book.getTitle() +"\","
	        +"\"properties\":{"
	        + "\""+this.getString(R.string.download)+"\":{"
	        + "\"text\":\""+this.getString(R.string.app_name)+"\","
	        + "\"href\":\"" + "http://bookshop.example" + "\""
	        +"},"
	        + "\" \":{"
	        + "\"text\":\"Android Market\","
	        + "\"href\":\"" + "https://market.android.com/details?id=com.tallelor.rrsheth" + "\""
	        +"}"
	       +"}"
	      +"}";
	  } else {
		  attachment =
		      "{"
		        +"\"name\":\""+book.getTitle()+"\","
		        +"\"href\":\""+((Settings.BOOK_URL_PREFIX != null) ? 
		        		         Settings.BOOK_URL_PREFIX + book.getIdentifier() : "http://bookshop.example") + "\","
		        +"\"caption\":\""+book.getCreator()+"\","
		        +"\"description\":\""+book.getPublisher()+"\","
		        +"\"media\":["
		          +"{"
		            +"\"type\":\"image\","
		            +"\"src\":\""+book.getThumbnailURL()+"\","
		            +"\"href\":\"" + ((Settings.BOOK_URL_PREFIX != null) ? 
	        		                   Settings.BOOK_URL_PREFIX + book.getIdentifier() : "http://bookshop.example") + "\""
		          +"}"
		        +"],"
		        +"\"properties\":{"
		            + "\""+this.getString(R.string.download)+"\":{"
		            + "\"text\":\""+this.getString(R.string.app_name)+"\","
		            + "\"href\":\"" + "http://bookshop.example" + "\""
		            +"},"
		            + "\" \":{"
		            + "\"text\":\"Android Market\","
		            + "\"href\":\"" + "https://market.android.com/details?id=com.tallelor.rrsheth" + "\""
		            +"}"
		           +"}"
		      +"}";
	  }
	  SocialSharing.fbCheckIfYouCanPostAndPost(attachment, this);
  }

  /**
   * Sends an HTML body with the title as subject. When an author is known, the body also carries
   * the cover image, author, publisher and a book link built the same way as in facebookClick.
   */
  public void emailClick (int position) {
	  
	  ACSMInfo selectedBook = this.directoryEntries.get(position);
	  
	  Log.d("emailClick", "Selected " + position + " is " + selectedBook);
	  
	  String body;
	  if (selectedBook.getCreator() == null || selectedBook.getCreator().equals("")) {
		  body = "<p>I am reading " + selectedBook.getTitle() + "</p> <a href=\"" + 
	                "https://market.android.com/details?id=com.tallelor.rrsheth" + "\">" + this.getString(R.string.download) + " " + 
	                this.getString(R.string.app_name);
	  } else {
		  body =  "<p align=\"center\"><img src=\"" + selectedBook.getThumbnailURL() + "\" /></p>" + 
		 		  "<p>I am reading " + selectedBook.getTitle() + " from " + selectedBook.getCreator() + " " + 
		 		  selectedBook.getPublisher() + ". You can find it at " + "<a href=\"" + 
			          ((Settings.BOOK_URL_PREFIX != null) ? 
		              Settings.BOOK_URL_PREFIX + selectedBook.getIdentifier() : "http://bookshop.example") + "\">" +
		              "http://bookshop.example" + "</a></p>" + 
			       " <a href=\"" + "https://market.android.com/details?id=com.tallelor.rrsheth" + "\">" + this.getString(R.string.download) + " " + this.getString(R.string.app_name); 
	  }

	  SocialSharing.email(selectedBook.getTitle(), body, this);
  }
   
  /**
   * Offers the four sharing and folder actions for one entry. Each item index maps in array order
   * to a handler, so the items array and the switch must change together.
   */
  public void showBookMenu (final int position) {


	  ACSMInfo selectedBook = this.directoryEntries.get(position);
	  String title = selectedBook.getTitle();
	  final String[] items = {this.getString(R.string.android_homescreen_last_fb), 
				  				this.getString(R.string.android_homescreen_twitter), 
				  				this.getString(R.string.email), 
				  				this.getString(R.string.folder_options) };
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setTitle(title);
	  builder.setItems(items, new DialogInterface.OnClickListener() {
	      @Override
		  public void onClick(DialogInterface dialog, int item) {
			  switch (item) {
			  case 0: facebookClick(position); break;
			  case 1: twitterClick(position); break;
			  case 2: emailClick(position); break;
			  case 3: folderClick(position); break;
			  }
	      }
	  });
	  builder.show();
  }
  
  
  /**
   * Initializes the cover layout settings
   */
  private void initializeCoverLayout() {
	// Metrics come from the default display and are read once per onCreate.
	DisplayMetrics metrics = new DisplayMetrics();
	this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	CoverLayoutSettings.setMetrics(metrics);
  }


  /**
   * Gives subclasses and the package access to the library root.
   */
  protected File getRootDir() {
    return rootDir;
  }
  
  /** Confirmation on exit requirement */
  @Override
  public void onBackPressed() {
	// Back asks for confirmation first. Only the positive button runs the default back handling,
	// called through HomeActivity.super because the call is made from inside the listener's own
	// class.
	Log.d(this,"onBackPressed");
	DialogFactory.getTwoOptionsDialog(this, this.getString(R.string.app_name), 
			     this.getString(R.string.confirm_exit), 
			     this.getString(R.string.yes), this.getString(R.string.cancel), 
		         new DialogInterface.OnClickListener() {
      @Override
	  public void onClick(DialogInterface dialog, int which) {
	   	Log.d("choice", "..." + which);
	   	if (which == Dialog.BUTTON_POSITIVE) {
	   	  // release the menu
	   	  MenuFragment.menuAdapter = null;
	      HomeActivity.super.onBackPressed();
	   	}
	  }}).show();
  }
  
  /** Creates the options menu */
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflates file_menu, whose add item is handled in onOptionsItemSelected.
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.file_menu, menu);
      return true;
  }
  
  /** Called when a menu item is selected */
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean eventConsumed = false;

      switch (item.getItemId()) {
      // onActivityResult recognises the picker's answer by result code FileActivity.RESULT_CODE
      // and imports the returned path.
      case R.id.add:
    	// opened the file browser (returns a path)
      	Intent intent = new Intent().setClass(this, FileActivity.class);
      	startActivityForResult(intent, FileActivity.RESULT_CODE);    	  
      	eventConsumed = true;
      	break;
      default:
        eventConsumed = super.onOptionsItemSelected(item);
    }

    return eventConsumed;
  }
  
  }
