/*
 * Runs the reading screen. It opens a book through a native page provider, shows it in a page-curl
 * view, and wires the control bars to paging, zoom, brightness, search, bookmarks, notes,
 * highlights and cloud note sync. onCreate binds the views and their listeners, creates a fresh
 * ReadingInfo, then acts on any command in the launching intent and on any saved running state.
 * initViewer is the common path into reading: it loads the saved status, bookmarks, notes and
 * highlights into ReadingInfo, builds the NativePageProvider and starts the PageView. ReadingInfo
 * is the per-book state shared by the provider, the menus and the Bookmarks store, and
 * showPageCount re-syncs the page labels, slider and note and bookmark icons after the position
 * changes.
 */
package gr.alverix.android.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.activities.TextFormattingActivity;
import com.tallelor.android.activities.ViewSettingsActivity;
import com.tallelor.android.cosmobooks.ReaderBookmarksPopUp;
import com.tallelor.android.cosmobooks.ReaderGoToPopUp;
import com.tallelor.android.cosmobooks.ReaderHighlightsPopUp;
import com.tallelor.android.cosmobooks.ReaderNotesPopUp;
import com.tallelor.android.cosmobooks.ReaderToCPopUp;
import com.tallelor.android.cosmobooks.ReaderView;
import com.tallelor.android.adapters.HighlightColorsAdapter;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.cloud.CloudDownloadNotesTask;
import com.tallelor.android.cloud.CloudUploadNotesTask;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.LookUp;
import com.tallelor.android.util.PublicBookInfo;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.cloud.common.bean.Book;
import com.tallelor.cloud.common.bean.NoteBean;
import com.tallelor.rrsheth.R;
import com.tallelor.twitter.TwitterHandler;

import gr.alverix.android.reader.pagecurl.Marker;
import gr.alverix.android.reader.pagecurl.PageHighlights;
import gr.alverix.android.reader.pagecurl.PageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReaderActivity extends Activity {
    /**
     * Static handle to the most recently created activity. It is set in onCreate and never cleared
     * in this class. getInstance returns it, and highlColorsSetAlertDial uses it as the dialog
     * context.
     */
    private static ReaderActivity instance;

    /**
     * Intent extra keys and values for the launch protocol. A caller puts one of the command
     * values under COMMAND, along with that command's own extras, and gets the outcome back under
     * COMMAND_RESULT. The fulfil and show-file commands both read their file name from the same
     * "filename" key.
     */
    public static final String COMMAND = "command";
    public static final String COMMAND_DEACTIVATE = "deactivate";
    public static final String COMMAND_FULFILL = "fulfill";
    public static final String COMMAND_FULFILL_FILENAME = "filename";
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_REGISTER_ID = "username";
    public static final String COMMAND_REGISTER_PASSWORD = "password";
    public static final String COMMAND_SHOWFILE = "showfile";
    public static final String COMMAND_SHOWFILE_FILENAME = "filename";
    /**
     * Values that exitToCaller puts under COMMAND_RESULT to tell the caller whether the requested
     * file could be shown.
     */
    public static final String COMMAND_SHOWFILE_OK = "okread";
    public static final String COMMAND_SHOWFILE_ERROR = "noread";
    public static final String COMMAND_RESULT = "result";
    public static final String COMMAND_RESULT_EXIT = "exit";
    
    
    /**
     * Its progress runs opposite to the page margin: the listener stores max minus progress as the
     * margin.
     */
    private SeekBar marginSlider;
    private SeekBar pagesSlider;
    private TextView bookTitle;
    private TextView page; 
    private TextView sliderPage;
    /**
     * Zero-based page picked while the pages slider is dragged. The provider only jumps to it when
     * the drag ends.
     */
    private int pagesSliderPage;
    /**
     * Stays null when the page-number setting is off, and each use checks for null first.
     */
    private TextView pageNumberDisplay;
    private PageView pageView;
    /**
     * Created by initViewer, so it stays null until a book has been opened. Most of the control
     * handlers dereference it directly.
     */
    private NativePageProvider pageProvider;
    /**
     * Reassigned whenever initViewer and checkSavedInstanceState take the values returned by
     * Bookmarks and the provider. Other code should read it through getReadingInfo instead of
     * keeping its own reference.
     */
    private ReadingInfo readingInfo;
    
    private View readerTop;
    private View readerBottom;
    
	private ImageButton closeButton, inverseButton, darkButton, lightButton, zoomInButton, zoomOutButton;
	private ImageButton previousButton, nextButton, lockButton, orientationButton, reflowButton;
	private ImageButton bookmarkButton, noteButton, startMarker, endMarker;
	private ImageButton tocButton, bookmarksButton, notesButton, cloudUploadButton, cloudDownloadButton;
	private ImageButton publicNotesButton, noteEditorPublic, highlightsButton;

    
    private EditText noteEditor;
    private EditText highlightEditor;
    private ImageView magnifier;
    
    /**
     * Default display. It supplies the density used for the magnifier's fallback size and the
     * width that setMarginSlider subtracts.
     */
    private Display display;
    
	/**
	 * Keys for the saved-instance bundle. Every value except the reflow flag is stored as a string
	 * and parsed back in checkSavedInstanceState.
	 */
	private static final String STATE_PAGE = "page";
	private static final String STATE_ZOOM = "zoom";
	private static final String STATE_FILENAME = "filename";
	private static final String STATE_FILETYPE = "filetype";
	private static final String STATE_RUNNING = "running";
	private static final String STATE_RUNNING_OK = "OK";
	private static final String STATE_RUNNING_STOPPED = "STOPPED";
	private static final String STATE_WIDTH = "width";
	private static final String STATE_HEIGHT = "height";
	private static final String STATE_REFLOW = "reflow";
	
	/**
	 * Picked at random when the class loads, so it differs from one process run to the next.
	 * Callers must compare against this field, not against a literal.
	 */
	public static final int RESULT_CODE = (int)(Integer.MAX_VALUE * Math.random());
	
	/**
	 * Mirrors whether the top and bottom bars are shown. It is flipped only by
	 * setReadingControlsVisibility.
	 */
	private boolean READING_CONTROLS_VISIBLE;
	/**
	 * True once initViewer has shown a book, and false again after performClose when the activity
	 * was not opened to show a single file.
	 */
	private boolean READING_MODE;
    /**
     * Set outside this class. It is read for the social prompt, the copy restriction in the
     * selection menu, the cloud document hash and isPreloaded.
     */
    public static ACSMInfo currentBook;

    
    // hide controls timer
    private static final int HIDE_CONTROLS_TIMEOUT = 6000;
    /**
     * While this is false, hideControlsTimer does nothing, so mUpdateTimeTask is never posted and
     * the bars stay until toggled.
     */
    private static final boolean HIDE_CONTROLS_TIMER = false;
    private Handler mHandler = new Handler();
	/**
	 * Kept after checkForCallCommands so performClose can tell whether closing should return a
	 * result to the caller.
	 */
	private String command;
	private ImageButton txtFormattingBtn;
	private LinearLayout txtFormattingLin;
	/**
	 * Start and end positions of the selection last passed to showSelectedTextMenu. saveHighlight
	 * stores the highlight note under them later.
	 */
	private String highlightStartBM;
	private String highlightEndBM;
	
    public static ReaderActivity getInstance() {
    	return instance;
    }
    public NativePageProvider getPageProvider() {
    	return pageProvider;
    }
    public PageView getPageView() {
    	return this.pageView;
    }
    
    /**
     * Reads the command from the launch extras; with no extras the command stays null and nothing
     * happens. The register, deactivate and fulfil commands put an empty NoPageProvider into the
     * page view and hide the bars before starting their async task. The show-file command instead
     * opens the book. readingInfo must already exist when this runs.
     */
    private void checkForCallCommands() {
		Bundle extras = getIntent().getExtras(); 
	    if(extras != null) {
	        command = extras.getString(COMMAND);
	    }
	    
        if (command != null) {
	        // The account type is compared ignoring case. A register command with any other
	        // account type matches no branch and does nothing.
	        if (command.equals(COMMAND_REGISTER) && Settings.accountTypeSelected.equalsIgnoreCase("Adobe")) {
				pageView.initialize(new NoPageProvider(), Settings.page_turn_normal, Settings.page_animation_active);
				setReadingControlsVisibility(false);
	            String id = extras.getString(COMMAND_REGISTER_ID);
	            String password = extras.getString(COMMAND_REGISTER_PASSWORD);
	            new ActivateTask().execute(new String[] {id, password});
	 
	        } else if (command.equals(COMMAND_REGISTER) && Settings.accountTypeSelected.equalsIgnoreCase("Cosmote")) {
				pageView.initialize(new NoPageProvider(), Settings.page_turn_normal, Settings.page_animation_active);
				setReadingControlsVisibility(false);
	        	String id = extras.getString(COMMAND_REGISTER_ID);
	            String password = extras.getString(COMMAND_REGISTER_PASSWORD);
	            new ActivateCosmoteTask().execute(new String[] {id, password});
	        	
	        } else if (command.equals(COMMAND_DEACTIVATE)) {
				pageView.initialize(new NoPageProvider(), Settings.page_turn_normal, Settings.page_animation_active);
				setReadingControlsVisibility(false);
	            new DeactivateTask().execute();
	            
	        } else if (command.equals(COMMAND_FULFILL)) {
				pageView.initialize(new NoPageProvider(), Settings.page_turn_normal, Settings.page_animation_active);
				setReadingControlsVisibility(false);
	            String filename = extras.getString(COMMAND_FULFILL_FILENAME);
	            new FulfillTask().execute(new String[] {filename});
	            
	        } else if (command.equals(COMMAND_SHOWFILE)) {
	        	String tmpfile = extras.getString(COMMAND_SHOWFILE_FILENAME);
	    		// Without a file name the activity returns the error result at once, and
	    		// initViewer never runs.
	    		if (tmpfile == null) {
					Log.i(this, "checkForCallCommands tmpfile == null exitToCaller(COMMAND_SHOWFILE_ERROR)");
	    			exitToCaller(COMMAND_SHOWFILE_ERROR);
	    			return;
	    		}
            	readingInfo.setScreenDimensions(this);
            	readingInfo.setFilename(tmpfile);
            	// Page 1 is only a starting value. initViewer moves on to the saved last position
            	// when one exists.
            	readingInfo.setPage(1);
  				// finish() inside exitToCaller does not stop this method, so the progress dialog
  				// is still dismissed on the following lines.
  				if (!initViewer()) {
  					DialogFactory.dismissProgressDialog();
					Log.i(this, "checkForCallCommands !initViewer() exitToCaller(COMMAND_SHOWFILE_ERROR)");
                	exitToCaller(COMMAND_SHOWFILE_ERROR);
  				}
  				DialogFactory.dismissProgressDialog();
	        }
		}
	}

    /**
     * Places the magnifier above the touch point by its own height, or below it when the touch is
     * no further down than that height. It is centred horizontally and clamped to the left edge.
     * With h = w = 180, a touch at (100, 400) gives top 220 and left 10; at x = 50 the left margin
     * clamps to 0. A null image or visible = false hides it instead.
     */
    public void setMagnifierPosition(Bitmap img, int x, int y, boolean visible) {
    	if(visible && img != null) {
  			magnifier.setImageBitmap(img);
			magnifier.setVisibility(View.VISIBLE);
			View view = findViewById(R.id.magnifier);
			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) view.getLayoutParams();
			int h = magnifier.getHeight();
			int w = magnifier.getWidth();
			// Before its first layout the view reports zero size, so a 120 dp square is assumed.
			// densityDpi / 160 scales it: at 240 dpi that is 1.5, giving 180 px.
			if(h == 0 || w == 0) {
	  			DisplayMetrics metrics = new DisplayMetrics();
	  			display.getMetrics(metrics);
	  			float density = (float)metrics.densityDpi / DisplayMetrics.DENSITY_MEDIUM;
	  			h = w = Math.round(120*density);
  				Log.d(this, "initializing magnifier with default size");
			}
			((MarginLayoutParams)params).topMargin = (y>h)?(y - h):(y + h);
			((MarginLayoutParams)params).leftMargin = (x-w/2>0)?(x - w/2):0;
			magnifier.setLayoutParams(params);
  		} else
  			magnifier.setVisibility(View.GONE);
    }
    
    /**
     * Moves the start handle to the selection start that PageHighlights reports. Its top is one
     * line height above the point and it is two line heights tall. Its left edge is shifted 16 px
     * left on SDK levels above 10 and 32 px on older ones. For p = (200, 300) with height 20, that
     * gives top 280, left 184 and height 40.
     */
    public Marker positionStartMarker() {
    	Marker p = PageHighlights.getInstance().getSelectionStart();
		View view = startMarker;
		ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) view.getLayoutParams();
		((MarginLayoutParams)params).topMargin = (int)p.y - p.getHeight();
		((MarginLayoutParams)params).leftMargin = (int)p.x - 16*((Build.VERSION.SDK_INT > 10)?1:2);
		((MarginLayoutParams)params).height = 2*p.getHeight();
		startMarker.setLayoutParams(params);
    	return p;
    }
    
    /**
     * Same as positionStartMarker for the selection end, except the handle's top sits at the end
     * point itself, so it hangs downward from the line.
     */
    public Marker positionEndMarker() {
    	Marker p = PageHighlights.getInstance().getSelectionEnd();
		View view = endMarker;
		ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) view.getLayoutParams();
		((MarginLayoutParams)params).topMargin = (int)p.y;
		((MarginLayoutParams)params).leftMargin = (int)p.x - 16*((Build.VERSION.SDK_INT > 10)?1:2);
		((MarginLayoutParams)params).height = 2*p.getHeight();
		endMarker.setLayoutParams(params);
    	return p;
    }
    
    /**
     * True only when both selection handles are shown.
     */
    public boolean areMarkersVisible() {
    	return startMarker.getVisibility() == View.VISIBLE && endMarker.getVisibility() == View.VISIBLE;
    }
    
	/**
	 * Hiding the handles also clears the selection held in PageHighlights, so whatever was
	 * selected is dropped with them.
	 */
	public void setHighlightMarkersVisibility(boolean visible) {
    	if(visible) {
    		startMarker.setVisibility(View.VISIBLE);
    		endMarker.setVisibility(View.VISIBLE);
    	} else {
    		startMarker.setVisibility(View.GONE);
    		endMarker.setVisibility(View.GONE);
    		PageHighlights.getInstance().clear();
    	}
	}
    
	/**
	 * Re-reads the page-number setting. A null field makes every later page-number update skip the
	 * label.
	 */
	public void showPageNumbers() {
		if (Settings.page_number_display)
			pageNumberDisplay = (TextView)findViewById(R.id.page_number_display);
		else
			pageNumberDisplay = null;
	}
	
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   Log.d("AlveRixAndroidReader","Running onCreate");
				// ThemeManager.SIMPLETHEME decides which of the two reader layouts is inflated,
				// and every later findViewById depends on it.
				setContentView(ThemeManager.SIMPLETHEME ? R.layout.readernew_brown : R.layout.fst_readernew_brown);
	        instance = this;
	        // only opening a book is news; activation and fulfilment run here too
	        boolean opensBook = COMMAND_SHOWFILE.equals(getIntent().getStringExtra(COMMAND));
	    	// The social prompts are only offered when the matching session is valid or the user
	    	// is logged in.
	    	if(opensBook && SocialSharing.currentFb != null && SocialSharing.currentFb.isSessionValid())
	    		SocialSharing.toPostOrNotToPost(getInstance(), currentBook);
	    	if(opensBook && TwitterHandler.isLoggedIn())
	    		SocialSharing.toTweetOrNotToTweet(getInstance());
			Log.d("AlveRixAndroidReader","Running onCreate.2");
            // Keeps the screen awake while reading and hides the status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            txtFormattingBtn = (ImageButton) findViewById(R.id.format_text_btn);
            txtFormattingLin = (LinearLayout) findViewById(R.id.formattextlin);
            page = (TextView)findViewById(R.id.page);
            sliderPage = (TextView)findViewById(R.id.slider_page);
            readerTop = (View) findViewById(R.id.top);
    		readerBottom = (View) findViewById(R.id.bottom);
            closeButton = (ImageButton) findViewById(R.id.close);        
            inverseButton = (ImageButton) findViewById(R.id.contrast);
            darkButton = (ImageButton) findViewById(R.id.dark);
            lightButton = (ImageButton) findViewById(R.id.light);
            zoomInButton = (ImageButton) findViewById(R.id.zoomin);
            zoomOutButton = (ImageButton) findViewById(R.id.zoomout);
            previousButton = (ImageButton) findViewById(R.id.previous);
            nextButton = (ImageButton) findViewById(R.id.next);
            lockButton = (ImageButton) findViewById(R.id.lock);
            orientationButton = (ImageButton) findViewById(R.id.orientation_lock);
            reflowButton = (ImageButton) findViewById(R.id.reflow);
            bookmarkButton = (ImageButton) findViewById(R.id.bookmark);
            highlightsButton = (ImageButton) findViewById(R.id.highlights_btn);
            noteButton = (ImageButton) findViewById(R.id.note);

            marginSlider = (SeekBar) findViewById(R.id.margin);
            pagesSlider = (SeekBar) findViewById(R.id.pages);
            pageView = (PageView) findViewById(R.id.flipper); 
            noteEditor = (EditText) this.findViewById(R.id.note_editor); 
            highlightEditor = (EditText) this.findViewById(R.id.highlight_editor); 
            tocButton = (ImageButton) findViewById(R.id.toc);
            notesButton = (ImageButton) findViewById(R.id.notes);
            publicNotesButton = (ImageButton) findViewById(R.id.publicnotes);
            bookmarksButton = (ImageButton) findViewById(R.id.bookmarks);
            cloudUploadButton = (ImageButton) findViewById(R.id.cloudupload);
            cloudDownloadButton = (ImageButton) findViewById(R.id.clouddownload);
            noteEditorPublic = (ImageButton) this.findViewById(R.id.note_editor_public);
		      // The page-number label is only bound when the setting is on, so the field otherwise
		      // stays null.
		      if (Settings.page_number_display)
		    	  pageNumberDisplay = (TextView)findViewById(R.id.page_number_display);          
	        bookTitle = (TextView)findViewById(R.id.booktitle);    
            magnifier = (ImageView) findViewById(R.id.magnifier);
 
     		// Opens the formatting screen with the current font, background, spacing, margin,
     		// alignment, text colour and publisher-format settings passed as extras.
     		OnClickListener fo = new OnClickListener() {
     			public void onClick(View v) {
     				Intent intent = new Intent().setClass(ReaderActivity.this, TextFormattingActivity.class);
     				intent.putExtra("tmpselectedfont", Settings.selectedFont);
     				intent.putExtra("tmpselectedbckgcolor", Settings.selectedBckgColor);
     				intent.putExtra("tmpselectedlinespace", Settings.selectedLineSpacing);
     				intent.putExtra("tmpselectedMrgin", Settings.selectedMarginsAdjustment);
     				intent.putExtra("tmpselectedtxtalignment", Settings.selectedTextAlignment);
     				intent.putExtra("tmpselectedtxtcolor", Settings.selectedTextColor);
     				intent.putExtra("tmpselectedpublformat", Settings.selectedUsePublFormat);
     		        startActivity(intent);
     			}
     		};
     		// Only one of the two layouts may contain the formatting button, so the listener is
     		// attached only when it was found.
     		if (txtFormattingBtn != null)
     			txtFormattingBtn.setOnClickListener(fo);
			
	        startMarker = (ImageButton) findViewById(R.id.marker1);
	        // Drags the selection start using raw screen coordinates. The provider returns whether
	        // the selection actually changed; only then are the handle, magnifier and page view
	        // updated. DOWN must return true so the view keeps receiving MOVE and UP. UP hides the
	        // magnifier.
	        startMarker.setOnTouchListener(new View.OnTouchListener() {
		        public boolean onTouch(View view, MotionEvent me) {
		          boolean handled = false;
		          int x = (int)me.getRawX();
		          int y = (int)me.getRawY();
		          
		          if(me.getAction() == MotionEvent.ACTION_DOWN) {
		        	  Log.d(this, "startMarker.ACTION_DOWN");
		        	  handled = true;
		          } else if(me.getAction() == MotionEvent.ACTION_MOVE) {
		        	  Log.d(this, "startMarkerACTION_MOVE");
		        	  if(pageProvider.selectionStartMove(x, y)) {
			      		  Marker p = positionStartMarker();
			        	  pageProvider.showMagnifierAt((int)p.x, (int)p.y, p.getHeight());
			        	  pageView.refresh();
		        	  }
		        	  handled = true;
		          } else if(me.getAction() == MotionEvent.ACTION_UP) {
		        	  Log.d(this, "startMarker.ACTION_UP");
		        	  setMagnifierPosition(null, 0, 0, false);
		        	  handled = true;
		          }
		          return handled;
		        }
		      });	        

	        endMarker = (ImageButton) findViewById(R.id.marker2);
	        // Mirror of the start-handle listener, moving the selection end through
	        // selectionEndMove and positionEndMarker.
	        endMarker.setOnTouchListener(new View.OnTouchListener() {
		        public boolean onTouch(View view, MotionEvent me) {
		          boolean handled = false;
		          int x = (int)me.getRawX();
		          int y = (int)me.getRawY();
		          
		          if(me.getAction() == MotionEvent.ACTION_DOWN) {
		        	  Log.d(this, "endMarker.ACTION_DOWN");
		        	  handled = true;
		          } else if(me.getAction() == MotionEvent.ACTION_MOVE) {
		        	  Log.d(this, "endMarker.ACTION_MOVE");
		        	  if(pageProvider.selectionEndMove(x, y)) {
			        	  Marker p = positionEndMarker();
			        	  pageProvider.showMagnifierAt((int)p.x, (int)p.y, p.getHeight());
			        	  pageView.refresh();
		        	  }
		        	  handled = true;
		          } else if(me.getAction() == MotionEvent.ACTION_UP) {
		        	  Log.d(this, "endMarker.ACTION_UP");
		        	  setMagnifierPosition(null, 0, 0, false);
		        	  handled = true;
		          }
		          return handled;
		        }
		      });	        

            // Turns slider progress into a margin of max minus progress. With max 300 and progress
            // 100, the margin is 200. A change to 0 that did not come from the user is ignored, so
            // a programmatic reset leaves the margin alone.
            marginSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					hideControlsTimer();
	       			if (progress != 0 || fromUser) {
		            	readingInfo.setMargin(marginSlider.getMax() - progress);
		    			Log.d(this, "marginSlider.setOnSeekBarChangeListener.setMargin: " + readingInfo.getMargin() + "=" +  marginSlider.getMax() + "-" + progress);
		            	pageProvider.move();
		            	pageView.refresh();
	       			}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
            	
            });

            // While dragging, only the label changes; the jump happens in onStopTrackingTouch. The
            // label shows the one-based page.
            pagesSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					hideControlsTimer();
					int pages = pageProvider.getPages();
					if(Settings.page_turn_normal) {
						pagesSliderPage = progress;
					} else {
						// With reversed page turning the slider is mirrored. With 10 pages (max 9),
						// progress 3 selects page index 6. The label shows that index plus one.
						pagesSliderPage = seekBar.getMax() - progress;
					}
					sliderPage.setText("" + (pagesSliderPage + 1));
				}

				// While dragging, the slider's own page label replaces the normal page counter;
				// the two swap back on release.
				public void onStartTrackingTouch(SeekBar seekBar) {
					sliderPage.setVisibility(View.VISIBLE);
					page.setVisibility(View.GONE);
				}

				// Jumps to the zero-based page worked out during the drag, then redraws and
				// restores the normal counter.
				public void onStopTrackingTouch(SeekBar seekBar) {
					DialogFactory.showWaitToast(ReaderActivity.this);
					pageProvider.gotoPage(pagesSliderPage);
					pageView.refresh();
					sliderPage.setVisibility(View.GONE);
					page.setVisibility(View.VISIBLE);
				}
            	
            });
            
     		// Toggles the note editor and shows the bars. Closing the editor saves the note for
     		// the current page and also hides the public-note toggle.
     		OnClickListener nt = new OnClickListener() {
     			public void onClick(View v) {
     				setReadingControlsVisibility(true);
     				if (noteEditor.getVisibility() == View.VISIBLE) {
     					noteEditor.setVisibility(View.INVISIBLE);
     					noteEditorPublic.setVisibility(View.INVISIBLE);
     					saveNote();
     				} else {
     					noteEditor.setVisibility(View.VISIBLE);
     				}
     			}
     		};
     		// The icon and its text button share one listener, and the same pattern is used for
     		// the menus below.
     		findViewById(R.id.note_button).setOnClickListener(nt);
     		findViewById(R.id.note_button_btn).setOnClickListener(nt);
     		
     		// Without a cloud login this only shows an info dialog. Otherwise the three-option
     		// listener treats the negative button as upload and the neutral button as download;
     		// any other button does nothing.
     		OnClickListener cl = new OnClickListener() {
     			public void onClick(View v) {
     				Log.d(this, "cloudUploadButton.onClick");
     				if (Settings.cloudUser == null) {
     					DialogFactory.showInfo(ReaderActivity.this, getString(R.string.app_name), getString(R.string.cloud_no_login));
     				} else {
     					DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
     						public void onClick(DialogInterface dialog, int which) {
       		     				Log.d(this, "getThreeOptionsDialog=" + which);
       							if (which == Dialog.BUTTON_NEGATIVE)
       								cloudUploadAction();
       							else if (which == Dialog.BUTTON_NEUTRAL)
       								cloudDownloadAction();
     						}
     					};
     					DialogFactory.getThreeOptionsDialog(ReaderActivity.this,
     							getString(R.string.cosmo_cloud),
     							getString(R.string.cancel), getString(R.string.cosmo_upload), 
     							getString(R.string.cosmo_download), l).show();
     				}
     			}
     		};
     		findViewById(R.id.cloud).setOnClickListener(cl);
     		findViewById(R.id.cloud_btn).setOnClickListener(cl);
     		
     		// In the store handled by showCosmoPopUp this opens the go-to pop-up. Otherwise it
     		// switches the bottom bar to the info menu and hides the other four menus.
     		OnClickListener in = new OnClickListener() {
     			public void onClick(View v) {
     				if (showCosmoPopUp(ReaderGoToPopUp.class)) return;
     				findViewById(R.id.cloudmenu).setVisibility(View.GONE);
     				findViewById(R.id.infomenu).setVisibility(View.VISIBLE);
     				findViewById(R.id.pagemenu).setVisibility(View.GONE);
     				findViewById(R.id.formatmenu).setVisibility(View.GONE);
     				findViewById(R.id.formatmenu2).setVisibility(View.GONE);
     			}
     		};
     		findViewById(R.id.info).setOnClickListener(in);
     		findViewById(R.id.info_btn).setOnClickListener(in);
     		
     		// Opens the view settings screen unless showCosmoPopUp already showed its own pop-up.
     		OnClickListener fo2 = new OnClickListener() {
     			public void onClick(View v) {
     				if (showCosmoPopUp(ReaderView.class)) return;
     				Intent intent = new Intent().setClass(ReaderActivity.this, ViewSettingsActivity.class);
     		        startActivity(intent);
     			}
     		};
     		findViewById(R.id.format).setOnClickListener(fo2);
     		findViewById(R.id.format_btn).setOnClickListener(fo2);
     		
     		// Hides the bars and page number and opens an empty search bar. The button labels are
     		// reset to find and done because the handlers below read those labels to decide what a
     		// press means.
     		OnClickListener se = new OnClickListener() {
     			public void onClick(View v) {
     				setReadingControlsVisibility(false);		
     				if (pageNumberDisplay != null)
     					pageNumberDisplay.setVisibility(View.GONE);
     				findViewById(R.id.searchbar).setVisibility(View.VISIBLE);
    				((EditText)findViewById(R.id.searchfield)).setText("");
    				((Button)findViewById(R.id.searchbtn)).setText(getString(R.string.find));
    				((Button)findViewById(R.id.searchdone)).setText(getString(R.string.done));
     			}
     		};
     		findViewById(R.id.search).setOnClickListener(se);
     		findViewById(R.id.search_btn).setOnClickListener(se);
     		
    		((Button) findViewById(R.id.searchdone)) .setOnClickListener(new OnClickListener() {
             			public void onClick(View v) {
    						if(((Button)findViewById(R.id.searchdone)).getText().equals(getString(R.string.previous))) {
        						String s = ((EditText)findViewById(R.id.searchfield)).getText().toString();
    			    			if (pageProvider.findText(s, true))
    			    				pageView.refresh();
    			    			else {
    			    				Log.d("FindText", "FindText: Text not found");
    			    				DialogFactory.showInfo(ReaderActivity.this, getString(R.string.app_name),
    			    						getString(R.string.search_not_found)); 
    			    			}
    						} else {
    							findViewById(R.id.searchbar).setVisibility(View.GONE);
    		     				setReadingControlsVisibility(true);
    						}
    	    			}
             		});
     		((Button) findViewById(R.id.searchbtn)) .setOnClickListener(new OnClickListener() {
             			public void onClick(View v) {
        					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        					imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.searchfield)).getWindowToken(), 0);
    						String s = ((EditText)findViewById(R.id.searchfield)).getText().toString();
			    			if (pageProvider.findText(s, false)) {
			    				pageView.refresh();
			    				((Button)findViewById(R.id.searchbtn)).setText(getString(R.string.next));
			    				((Button)findViewById(R.id.searchdone)).setText(getString(R.string.previous));
			    			} else {
			    				Log.d("FindText", "FindText: Text not found");
			    				DialogFactory.showInfo(ReaderActivity.this, getString(R.string.app_name),
			    						getString(R.string.search_not_found)); 
			    			}
    	    			}
             		});
    		
    		notesButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				showNotesMenu();
    			}
    		});
    		// The position array and the two text arrays are parallel by index: a click goes to
    		// nt[which] and then shows the full text at the same index. Any exception from the
    		// jump is swallowed. With no public notes an info dialog is shown instead.
    		publicNotesButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				hideControlsTimer();
    				final String[] nt = readingInfo.getPublicNotesArray();
        			if (nt.length > 0) {
        				final String[] nttxt = readingInfo.getPublicNotesTextArray(nt);
        				String[] ntstxt = readingInfo.getPublicNotesShortTextArray(nt);
        				AlertDialog.Builder builder = new AlertDialog.Builder(ReaderActivity.this);
        				builder.setTitle(getString(R.string.public_notes));
        				builder.setItems(ntstxt, new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						try {
        							pageProvider.gotoBookmark(nt[which]);
        							pageView.refresh();
        							DialogFactory.showInfo(ReaderActivity.this, getString(R.string.note), nttxt[which]);
        						} catch (Exception e) {}
        					}
        				});
        				builder.show();
        			} else
        				DialogFactory.showInfo(ReaderActivity.this, getString(R.string.cloud), getString(R.string.public_notes_not_found));
    			}
    		});
            bookmarksButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		Log.i(this, "Patise bookmarksButton");
            		showBookmarksMenu();
            	}
            });
            tocButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
    				showToCMenu();
            	}
            });
            
            // Resets brightness, inverts both the provider and the view, then re-syncs the counter
            // and redraws.
            inverseButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
                    hideControlsTimer();
        			DialogFactory.showWaitToast(ReaderActivity.this);
    				pageProvider.brightnessReset();
                    pageProvider.inverse();
                    pageView.inverse();
                    showPageCount(readingInfo);
                    pageView.refresh();
            	}
            });
            
            noteButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		showNoteEditor();
            	}
            });
            
            // Flips the public flag of the current page's note and swaps its icon to match. The
            // key is the bookmark string for the current page.
            noteEditorPublic.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		hideControlsTimer();
            		String cur = NativeCalls.getNativeCalls().getCurrentPageBookmark();
        			if (readingInfo.hasPublicNote(cur)) {
        				noteEditorPublic.setBackgroundResource(R.drawable.public_inactive);
        				readingInfo.setPublicNote(cur, false);
        			} else {
        				noteEditorPublic.setBackgroundResource(R.drawable.public_active);
        				readingInfo.setPublicNote(cur, true);
        			}
            	}
            });

            // Toggles a bookmark on the current page: it is removed when one exists and saved
            // otherwise.
            bookmarkButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		Log.i(this, "Patise bookmarkButton");
        			hideControlsTimer();
        			String curPage = NativeCalls.getNativeCalls().getCurrentPageBookmark();
        			if (readingInfo.isBookmark(curPage)) {
        				removeBookmark();
        			} else 
        				saveBookmark(curPage);
            	}
            });
            
            // The brightness buttons only call the provider; no refresh is issued here.
            darkButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
                    hideControlsTimer();
        			DialogFactory.showWaitToast(ReaderActivity.this);
    				pageProvider.brightnessDown();
            	}
            });
            lightButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
                    hideControlsTimer();
        			DialogFactory.showWaitToast(ReaderActivity.this);
    				pageProvider.brightnessUp();
            	}
            });
            
            zoomInButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
                    hideControlsTimer();
        			DialogFactory.showWaitToast(ReaderActivity.this);
    				zoomIn();
            	}
            });
            zoomOutButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
                    hideControlsTimer();
        			DialogFactory.showWaitToast(ReaderActivity.this);
    				zoomOut();
            	}
            });
            // Toggles scroll lock between 0 and 1, where any value other than 1 becomes 1. The
            // icon is then set from the new value.
            lockButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
                    hideControlsTimer();
                    if (readingInfo.getScrollLock() == 1)
                    	readingInfo.setScrollLock(0);
                    else
                    	readingInfo.setScrollLock(1);
                    if (readingInfo.getScrollLock() == 1) {
                    	lockButton.setImageResource(R.drawable.lock);
                    } else {
                    	lockButton.setImageResource(R.drawable.unlock);
                    }          	
            	}
            });
            // The orientation button is always hidden; the orientation lock comes from the stored
            // view settings.
            orientationButton.setVisibility(View.GONE);
			ViewSettingsActivity.setOrientationLock();
            // Entering reflow stops the page from being moved and zooms in one step; leaving
            // reflow allows moving again and zooms out one step. The flag is written before the
            // zoom, so handleZoom sees the new mode.
            reflowButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
                    hideControlsTimer();
        			DialogFactory.showWaitToast(ReaderActivity.this);
                    if (readingInfo.isInPdfReflowMode()){
                    	readingInfo.setPdfReflow(false);
                    	reflowButton.setImageResource(R.drawable.reflow);
                    	pageProvider.canMove(true);
                    	zoomOut(); 	
                    } else {
                    	readingInfo.setPdfReflow(true);
                    	reflowButton.setImageResource(R.drawable.reflow_not);
                    	pageProvider.canMove(false);
                    	zoomIn();
                    }
                    setReadingControlsVisibility(true);
            	}
            });
            
            closeButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		performClose();
            	}
            });

            // The page view asks the provider for the new page itself, so no explicit refresh
            // follows.
            previousButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
    				DialogFactory.showWaitToast(ReaderActivity.this);
                    hideControlsTimer();
                    // With reversed page turning the previous and next buttons swap directions. The
                    // page view asks the provider for the page itself.
                    if(Settings.page_turn_normal) {
                    		pageView.previous();
                    } else {
                        	pageView.next();
                    }
            	}
            });

            nextButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
                    hideControlsTimer();  
    				DialogFactory.showWaitToast(ReaderActivity.this);
                    if(Settings.page_turn_normal) {
                    		pageView.next();
                    } else {
                        	pageView.previous();
                    }
            	}
            });
            
            // Must come before setReadingMode and checkForCallCommands, which both read
            // readingInfo.
            readingInfo = new ReadingInfo();
            
    		// Starts with the bars hidden. initViewer switches to reading mode once a book loads.
    		setReadingMode(false);
    		checkForCallCommands();
    		// Runs after the command handling, so a restored running state reopens its saved book
    		// on top of whatever the command opened.
    		checkSavedInstanceState(savedInstanceState);
            
    		cloudUploadButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		Log.d(this, "cloudUploadButton.onClick");
            		cloudUploadAction();
            	}
            });
    		cloudDownloadButton.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		Log.d(this, "cloudDownloadButton.onClick");
            		cloudDownloadAction();
            	}
            });
    		highlightsButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				showHighlightsMenu();
    			}
    		});
    		
    		// The intro hints appear only in reading mode and not after a restore. They are shown
    		// when the book is not in reflow mode, or when the reflow hint call returns false.
    		if (READING_MODE && !fromPreviousRunningState && (!readingInfo.isInPdfReflowMode() || !DialogFactory.showDoNotShowAgainDialog(this, getString(R.string.hint), 
    				getString(R.string.reflow_warning), "readerReflowHint" + readingInfo.getFilename()))) {
        		DialogFactory.showDoNotShowAgainDialog(this, getString(R.string.hint), getString(R.string.reader_links_hint) + 
        				"\n\n" + getString(R.string.reader_highlight_hint) + "\n\n" + getString(R.string.reader_highlight_select_hint), "readerIntroHints");
    		}
    		fromPreviousRunningState = false;
    		
    		// PDFs hide the formatting controls. Other books get a custom background only when
    		// publisher formatting is off, night mode is off and the chosen background is not 1.
    		if (readingInfo.isPDF()) {
    			if (txtFormattingBtn != null) {
	    			txtFormattingBtn.setVisibility(View.GONE);
	    			txtFormattingLin.setVisibility(View.GONE);
    			}
    		} else if (Settings.selectedUsePublFormat.equalsIgnoreCase("no") && !isInNightMode()
    				&& Settings.selectedBckgColor != 1) {
    			Log.i(this, "pageView.setBackgroundToSomeThingElse me bckg color:" + Settings.selectedBckgColor);
				pageView.setBackgroundToSomeThingElse(Settings.selectedBckgColor);
			}
    		
    		checkFileSizeForP2Z();
	    }

		/**
		 * Called back when the upload task finishes; it closes the progress dialog and reports a
		 * failure.
		 */
		public void doneWithUploadNotes(boolean success) {
			DialogFactory.dismissProgressDialog();
			if (!success)
				DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.cloud_error));
		}

		/**
		 * A null list means the download failed and an empty list means the book was not found.
		 * Otherwise the notes are stored in readingInfo and the view jumps to the position Cloud
		 * returns, when one is returned.
		 */
		public void doneWithDownloadNotes(List<NoteBean> notes) {
			DialogFactory.dismissProgressDialog();
			if (notes != null) {
				if (notes.size() != 0) {
					for (NoteBean nb : notes) {
						Log.d(this, "Note: (" + nb.getId() + nb.getStartPos() + nb.getBook() + nb.getNoteType() + nb.getNoteText());
					}
					String pos = Cloud.saveNotesForDocument(readingInfo, notes);
					if (pos != null) {
						pageProvider.gotoBookmark(pos);
						pageView.refresh();
					}
				} else
					DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.cloud_book_not_found));					
			} else
				DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.cloud_error));
		}

		public ReadingInfo getReadingInfo() {
    		return readingInfo;
    	}
    	
        /**
         * Shows the lock button and margin slider only for filetype 0. The slider's range is the
         * bitmap width minus half the display width: 1600 and 800 give a max of 1200. An exception
         * from setMax is printed and the old max kept.
         */
        public void setMarginSlider(int bitmapWidth) {
			Log.d(this, "bitmap.Width=" + bitmapWidth + ", display.Width=" + display.getWidth());
			if (readingInfo.getFiletype() == 0) {
				lockButton.setVisibility(View.VISIBLE);
				marginSlider.setVisibility(View.VISIBLE);
			} else {
				lockButton.setVisibility(View.GONE);
				marginSlider.setVisibility(View.GONE);
			}
			
			try {
				marginSlider.setMax(bitmapWidth - display.getWidth()/2);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
    	/**
    	 * Also used to leave reading mode. Entering it shows the bars and updates the zoom buttons
    	 * for the current zoom.
    	 */
    	private void setReadingMode(boolean reading) {
			Log.d(this, "READING_MODE=" + reading);
    		READING_MODE = reading;
    		if (reading) {
        		setReadingControlsVisibility(true);
        		resetZoomControls();
    		} else {
    			setReadingControlsVisibility(false);
    		}
		}
        
    	/**
    	 * The page-number label is shown only while the bars are hidden. Every call resets the
    	 * bottom bar to the page menu. When hiding, the note icon is also hidden unless the
    	 * current page has a note. The lock, margin, reflow and icon states are then refreshed
    	 * from readingInfo.
    	 */
    	private void setReadingControlsVisibility(boolean visible) {
       		READING_CONTROLS_VISIBLE = visible;
       		if (pageNumberDisplay != null) {
	           	if (READING_CONTROLS_VISIBLE)
	           		pageNumberDisplay.setVisibility(View.GONE);
	           	else
	           		pageNumberDisplay.setVisibility(View.VISIBLE);
       		}
       		findViewById(R.id.pagemenu).setVisibility(View.VISIBLE);
       		findViewById(R.id.cloudmenu).setVisibility(View.GONE);
       		findViewById(R.id.infomenu).setVisibility(View.GONE);
       		findViewById(R.id.formatmenu).setVisibility(View.GONE);
       		findViewById(R.id.formatmenu2).setVisibility(View.GONE);
    		if (visible) {
    			readerTop.setVisibility(View.VISIBLE);
    			bookmarkButton.setVisibility(View.VISIBLE);
    			findViewById(R.id.searchbar).setVisibility(View.GONE);
    			readerBottom.setVisibility(View.VISIBLE);
    			findViewById(R.id.center).setVisibility(View.VISIBLE);
    		} else {
    			readerTop.setVisibility(View.GONE);
    			findViewById(R.id.searchbar).setVisibility(View.GONE);
    			readerBottom.setVisibility(View.GONE);
    			findViewById(R.id.center).setVisibility(View.INVISIBLE);
    			String cur = NativeCalls.getNativeCalls().getCurrentPageBookmark();
    			if (!readingInfo.hasNote(cur))
    				noteButton.setVisibility(View.INVISIBLE);
    		}

    		if (readingInfo.getFiletype() == 0) {
    			lockButton.setVisibility(View.VISIBLE);
    		} else {
    			marginSlider.setVisibility(View.GONE);
    			lockButton.setVisibility(View.GONE);
    		}
    		
    		if (readingInfo.canReflow()) {
    			reflowButton.setVisibility(View.VISIBLE);
    		} else {
    			reflowButton.setVisibility(View.GONE);
    		}
    		
           	if (readingInfo.getScrollLock() == 1) { 
           		lockButton.setImageResource(R.drawable.lock);
           	} else {
           		lockButton.setImageResource(R.drawable.unlock);
           	}
    		
           	if (readingInfo.isInPdfReflowMode()){
           		reflowButton.setImageResource(R.drawable.reflow_not);
           	} else {
           		reflowButton.setImageResource(R.drawable.reflow);
           	}
		}
        
    	/**
    	 * Used by the menu key to flip the bars.
    	 */
    	public void showHideReadingControls() {
    		setReadingControlsVisibility(!READING_CONTROLS_VISIBLE);
    	}
    	   	
    	/**
    	 * Returns whether an editor was open. The note editor is checked first; closing either
    	 * editor saves its text, to the page note or the selected highlight.
    	 */
    	public boolean hideNoteEditor() {
    		boolean handled = true;
    		Log.d(this, "hideNoteEditor 1");
    		if (noteEditor.getVisibility() == View.VISIBLE) {
    			Log.d(this, "hideNoteEditor noteEditor VISIBLE");
        		noteEditor.setVisibility(View.INVISIBLE);
        		noteEditorPublic.setVisibility(View.INVISIBLE);
            	saveNote();
    		} else if (highlightEditor.getVisibility() == View.VISIBLE) {
    			Log.d(this, "highlightEditor noteEditor VISIBLE");
    			highlightEditor.setVisibility(View.INVISIBLE);
    			saveHighlight();
    		} else
    			handled = false;
    		return handled;
    	}

    	/**
    	 * Sets the bookmark icon from whether the current page position is bookmarked.
    	 */
    	private void loadBookmarks() {
    		String cur = NativeCalls.getNativeCalls().getCurrentPageBookmark();
    		if (readingInfo.isBookmark(cur)) {
    			bookmarkButton.setImageResource(R.drawable.bookmark_active_new);
    		} else {
    			bookmarkButton.setImageResource(R.drawable.bookmark_inactive_new);
    		}
    	}

    	/**
    	 * Saves the bookmark and persists all bookmarks immediately.
    	 */
    	private void saveBookmark(String bm) {
    		// The bookmark is stored under its position key, with the page number shown on screen as
    		// its label.
    		String cur = "" + (NativeCalls.getNativeCalls().getCurrentPage() + 1);    		
        	readingInfo.setBookmark(bm, cur);
    		bookmarkButton.setImageResource(R.drawable.bookmark_active_new);
        	Bookmarks.saveBookmarks(readingInfo, true);
    	}

    	/**
    	 * Removes the bookmark for the position read at this moment, then persists the change.
    	 */
    	private void removeBookmark() {
    		String cur = NativeCalls.getNativeCalls().getCurrentPageBookmark();
    		readingInfo.removeBookmark(cur);
    		bookmarkButton.setImageResource(R.drawable.bookmark_inactive_new);
        	Bookmarks.saveBookmarks(readingInfo, true);
    	}
    	
    	/**
    	 * Fills the editor and icons from the current page's note. Without a note the editor is
    	 * cleared and the note icon is hidden unless the bars are shown.
    	 */
    	private void loadNote() {
    		String cur = NativeCalls.getNativeCalls().getCurrentPageBookmark();
    		if (readingInfo.hasNote(cur)) {
    			String note = readingInfo.getNote(cur);
    			noteEditor.setText(note);
    			noteButton.setBackgroundResource(R.drawable.note_active);
    			noteButton.setVisibility(View.VISIBLE);
    			if (readingInfo.hasPublicNote(cur))
    				noteEditorPublic.setBackgroundResource(R.drawable.public_active);
    			else
    				noteEditorPublic.setBackgroundResource(R.drawable.public_inactive);
    		} else {
        		noteEditor.setText("");
    			noteEditorPublic.setBackgroundResource(R.drawable.public_inactive);
    			noteButton.setBackgroundResource(R.drawable.note_inactive);
    			if (!READING_CONTROLS_VISIBLE)
    				noteButton.setVisibility(View.INVISIBLE);
    		}
    	}

    	/**
    	 * Text is trimmed, so a note of only spaces counts as empty. An empty note removes both
    	 * the note and its public flag. Notes are persisted on every call.
    	 */
    	private void saveNote() {
    		String cur = NativeCalls.getNativeCalls().getCurrentPageBookmark();
    		String note = noteEditor.getText().toString().trim();
    		if (note.length() > 0) {
            	readingInfo.setNote(cur, note);
    			noteButton.setBackgroundResource(R.drawable.note_active);
    			noteButton.setVisibility(View.VISIBLE);
    		} else {
            	readingInfo.removeNote(cur);
            	readingInfo.setPublicNote(cur, false);
    			noteButton.setBackgroundResource(R.drawable.note_inactive);
    		}
        	Bookmarks.saveNotes(readingInfo, true);
    	}
    	
    	/**
    	 * Removing before posting keeps at most one pending hide, restarting the countdown on each
    	 * interaction.
    	 */
    	private void hideControlsTimer() {
    		if (HIDE_CONTROLS_TIMER) {
            	mHandler.removeCallbacks(mUpdateTimeTask);
    			mHandler.postDelayed(mUpdateTimeTask, HIDE_CONTROLS_TIMEOUT);
    		}
    	}
    	
    	/**
    	 * Hides the bars when the countdown ends.
    	 */
    	private Runnable mUpdateTimeTask = new Runnable() {
    		public void run() {
    	        setReadingControlsVisibility(false);
    		}
    	};

	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    if (resultCode == FileActivity.RESULT_CODE) {
		    	readingInfo.setFilename("");
		    	if (data != null) {
			        Bundle extras = data.getExtras(); 
			        if (extras != null)
			        	readingInfo.setFilename(extras.getString("pathname"));
			    }
		    	Log.d("AlveRixReader", "Path = " + readingInfo.getFilename());
				try {
				    if(readingInfo.getFilename().toUpperCase().endsWith(".ACSM")) {
				    	NativeCalls.getNativeCalls().fullFill(readingInfo.getFilename());
				    } else {
		                initViewer();
		                pageProvider.canMove(readingInfo.getFiletype() != 1);
				    }
	            } catch (Throwable e) {
	            	Log.e("AlveRixReader", e.toString());
	            }
		    }
		}

	    @Override
	    public void onSaveInstanceState(Bundle outState) {
		    Log.d("AlveRixAndroidReader","Running onSaveInstanceState");			
		    // The current position of an open book is persisted before the bundle is filled, so it
		    // resumes there later even if the bundle is lost.
		    if (readingInfo.getFilename() != null) {
			    readingInfo.setLastBookmark(NativeCalls.getNativeCalls().getCurrentPageBookmark());
			    Bookmarks.saveStatus(readingInfo, true);
		    }
		    if (!READING_MODE) {
			    outState.putString(STATE_RUNNING, STATE_RUNNING_STOPPED);
		    } else {
			    outState.putString(STATE_RUNNING, STATE_RUNNING_OK);
		    	outState.putString(STATE_FILENAME, readingInfo.getFilename());
		    	outState.putString(STATE_FILETYPE, (readingInfo.getFiletype()+""));
		    	outState.putString(STATE_PAGE, (readingInfo.getPage()+""));
		    	outState.putString(STATE_HEIGHT, (readingInfo.getScreenHeight()+""));
		    	outState.putString(STATE_WIDTH, (readingInfo.getScreenWidth()+""));
		    	outState.putString(STATE_ZOOM, (readingInfo.getZoom()+""));
		    	outState.putBoolean(STATE_REFLOW, readingInfo.isInPdfReflowMode());
		    }
		    super.onSaveInstanceState(outState);
	    }
	    
	    /**
	     * Set by checkSavedInstanceState and cleared at the end of onCreate; it keeps the intro
	     * hints from showing after a restore.
	     */
	    boolean fromPreviousRunningState = false;
	    /**
	     * Acts only when the bundle carries the running marker along with a file name, page and
	     * type. It builds a new ReadingInfo from the bundle and reopens the book through
	     * initViewer. A parse failure is logged and the book stays closed.
	     */
	    private void checkSavedInstanceState(Bundle savedInstanceState) {
		    if ((savedInstanceState != null) && (STATE_RUNNING_OK.equals(savedInstanceState.getString(STATE_RUNNING)))) {
			    Log.d("AlveRixAndroidReader","From previous running state");
			    fromPreviousRunningState = true;
			    String tmpfile = savedInstanceState.getString(STATE_FILENAME);
			    String tmpfiletype = savedInstanceState.getString(STATE_FILETYPE);
			    Boolean tmpReflowMode = savedInstanceState.getBoolean(STATE_REFLOW);
			    String tmppage = savedInstanceState.getString(STATE_PAGE);
			    String tmpheightstr = savedInstanceState.getString(STATE_HEIGHT);
			    String tmpzoomstr = savedInstanceState.getString(STATE_ZOOM);
			    String tmpwidthstr = savedInstanceState.getString(STATE_WIDTH);
			    if ((tmpfile != null) && (tmppage != null) && (tmpfiletype != null)) {
				    try {
					    readingInfo = new ReadingInfo();
					    readingInfo.setFilename(tmpfile);
					    // Its return value is discarded here, unlike the same call in initViewer.
					    Bookmarks.saveHighlights(readingInfo, false);
					    readingInfo.setFiletype(Integer.parseInt(tmpfiletype));
					    readingInfo.setPdfReflow(tmpReflowMode);
					    readingInfo.setZoom(Double.parseDouble(tmpzoomstr));
					    readingInfo.setScreenDimensions(this);
					    if ((tmpwidthstr != null)&&(tmpheightstr != null)) {
						    int tmpwidth = Integer.parseInt(tmpwidthstr);
						    int tmpheight = Integer.parseInt(tmpheightstr);
						    if ((tmpwidth != readingInfo.getScreenWidth())&&
						    	(tmpheight != readingInfo.getScreenHeight())) {
							    Log.d("AlveRixAndroidReader", "Screen Size has Changed");
						    }
					    }
					    initViewer();
				    } catch (Exception e) {
					    Log.e("AlveRixAndroidReader","Error parsing saved state");
				    }
			    }
		    }
	    }
	    
	    /**
	     * The file type comes from the name alone: a name ending in PDF in any case gives 0, so
	     * book.pdf gives 0 and book.epub gives 1. Each Bookmarks call replaces readingInfo with
	     * its result. Only a non-negative page count continues into reading mode. The result is
	     * readingInfo's status, or false when the count is negative.
	     */
	    private boolean initViewer() {
    		DialogFactory.showWaitToast(this);
	    	Log.d(this, "ReaderActivity.initViewer");
	    	boolean status = false;
	        readingInfo.setScreenDimensions(this);
	        if (readingInfo.getFilename().toUpperCase().endsWith("PDF"))
	            readingInfo.setFiletype(0);
	        else
	         	readingInfo.setFiletype(1);
	        readingInfo = Bookmarks.saveStatus(readingInfo, false);
	        readingInfo = Bookmarks.saveBookmarks(readingInfo, false);
	        readingInfo = Bookmarks.saveNotes(readingInfo, false);
	        readingInfo = Bookmarks.saveHighlights(readingInfo, false);
	        // The public-notes button is hidden each time a book is opened.
	        publicNotesButton.setVisibility(View.GONE);

        	// Movement is enabled only for filetype 0. showPage returns the ReadingInfo the rest
        	// of this method uses.
        	pageProvider = NativePageProvider.createNewNativePageProvider(this, readingInfo, display);
        	
            pageProvider.canMove(readingInfo.getFiletype() != 1);
            pageProvider.forceBrighness();
            readingInfo = pageProvider.showPage();
            int pages = pageProvider.getPages();
            if (pages >= 0) {
	        	readingInfo.setToC(NativeCalls.getNativeCalls().getToC(readingInfo.getFilename()));
	        	readingInfo.setMaxpages(pages);
        		Log.d("AlveRixReader", "Pages =" + readingInfo.getMaxpages());
                showPageCount(readingInfo);
                status = readingInfo.isStatus();
	        	setReadingMode(true);
	        	pageView.initialize(pageProvider, Settings.page_turn_normal, Settings.page_animation_active);
				
				// When a last position was saved, the view jumps there, overriding the starting
				// page.
				if (readingInfo.getLastBookmark().length() > 0) {
	        		Log.d("AlveRixReader", "getLastBookmark=" + readingInfo.getLastBookmark());
	        		pageProvider.gotoBookmark(readingInfo.getLastBookmark());
	        		pageView.refresh();
            	}
            }
    		return status;
	    }
	    
	    /**
	     * Raises the zoom by one and passes the old factor so the provider can rescale from it.
	     * The counter and the zoom buttons are then updated; zoom 19 becomes 20, which disables
	     * zoom-in.
	     */
	    public void zoomIn() {
			double oldfactor = readingInfo.getZoom();
			readingInfo.setZoom(readingInfo.getZoom()+1);
			pageProvider.handleZoom(oldfactor);
			pageView.refresh();
            showPageCount(readingInfo);
			resetZoomControls();
	    }
		public void zoomOut() {
			double oldfactor = readingInfo.getZoom();
			readingInfo.setZoom(readingInfo.getZoom()-1);
			pageProvider.handleZoom(oldfactor);
			pageView.refresh();
            showPageCount(readingInfo);
			resetZoomControls();
	    }
		/**
		 * Zoom-in is disabled at 20 or more and zoom-out at 5 or less. zoomIn and zoomOut
		 * themselves do not check these limits.
		 */
		private void resetZoomControls() {
			if (readingInfo.getZoom() >= 20) 
				zoomInButton.setEnabled(false);
			else 
				zoomInButton.setEnabled(true);
			if (readingInfo.getZoom() <= 5) 
				zoomOutButton.setEnabled(false);
			else 
				zoomOutButton.setEnabled(true);			
		}
		
		/**
		 * A null reason is sent as the exit result.
		 */
		protected void exitToCaller(String why) {
			Log.d(this, "exitToCaller: " + why);
			Intent intent = new Intent();
			intent.putExtra(COMMAND_RESULT,(why==null?COMMAND_RESULT_EXIT:why));
			setResult(RESULT_CODE, intent);
			finish();
		}
		/**
		 * Saves the current position before closing. When the activity was opened to show a file,
		 * it frees the provider's memory and returns the OK result. Otherwise it only leaves
		 * reading mode and the activity stays open.
		 */
		private void performClose() {
			readingInfo.setLastBookmark(NativeCalls.getNativeCalls().getCurrentPageBookmark());
	        Bookmarks.saveStatus(readingInfo, true);
	        if (COMMAND_SHOWFILE.equals(command)) {
		        pageProvider.freeMemory();
                exitToCaller(COMMAND_SHOWFILE_OK);
	        } else
	        	setReadingMode(false);
		}
    		
	    /**
	     * For filetype 0 the provider's count is treated as the last page index, so it is shown
	     * plus one: a count of 9 at page 0 shows "1/10" with slider max 9. Other types show the
	     * count as is: 10 gives "1/10" and max 9. With reversed turning the slider position is
	     * mirrored. It also persists the status and reloads the note and bookmark icons.
	     */
	    public void showPageCount(ReadingInfo rinfo) {
			int pages = pageProvider.getPages();
     		if (bookTitle != null)
    			bookTitle.setText(Settings.lastBookTitle);
			if (rinfo.getFiletype() == 0) {
	            page.setText(""+(rinfo.getPage()+1)+"/"+(pages+1));
	    		if (pageNumberDisplay != null)
	        		pageNumberDisplay.setText(""+(rinfo.getPage()+1));
		        pagesSlider.setMax(pages);
	            
			} else {
	    		if (pageNumberDisplay != null)
	        		pageNumberDisplay.setText(""+(rinfo.getPage()+1));
				page.setText(""+(rinfo.getPage()+1)+"/"+pages);
		        pagesSlider.setMax(pages - 1);
			}
            if (Settings.page_turn_normal) {
		        pagesSlider.setProgress(rinfo.getPage());
            } else {
		        pagesSlider.setProgress(pagesSlider.getMax() - rinfo.getPage());
            }
            Bookmarks.saveStatus(rinfo, true);
            loadNote();
            loadBookmarks();
	    }
	    
	    /**
	     * Stores the editor text against the range from the last showSelectedTextMenu call,
	     * persists it and redraws.
	     */
	    private void saveHighlight() {
    		String note = highlightEditor.getText().toString().trim();
    		Log.d(this, "save highlight me text = " + note);
        	readingInfo.setHighlight(highlightStartBM, highlightEndBM, note);
        	Bookmarks.saveHighlights(readingInfo, true);
			pageProvider.refresh();
    		pageView.refresh();
	    }

		/**
		 * Records the selection range for saveHighlight. The full list and the short list share
		 * their first three entries, so indexes 0 to 2 mean the same action in both. Only those
		 * three are offered when copying is not allowed.
		 */
		public void showSelectedTextMenu(final String text, final boolean isStored, final String startPos, final String endPos) {
			Log.d(this, "showSelectedTextMenu(" + text + "," + isStored + "," + startPos + "," + endPos + ")");
			highlightStartBM = startPos;
			highlightEndBM = endPos;
			hideControlsTimer();
			String[] ss = {
					(isStored ? getString(R.string.highlight_remove) : getString(R.string.highlight)),
					getString(R.string.select_highlight_color),
					getString(R.string.note),
					getString(R.string.copy),
					getString(R.string.android_homescreen_last_fb),
					getString(R.string.android_homescreen_twitter),
					getString(R.string.email),
					getString(R.string.sms),
					getString(R.string.google),
					getString(R.string.wikipedia),
					getString(R.string.translate)
	    	};
			String[] nc = {
					(isStored ? getString(R.string.highlight_remove) : getString(R.string.highlight)),
					getString(R.string.select_highlight_color),
					getString(R.string.note)
	    	};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			boolean canCopy = true;
			// Copying and sharing are dropped when currentBook reports the flag checked here.
			if (ReaderActivity.currentBook != null && ReaderActivity.currentBook.isPsichogios())
				canCopy = false;
			builder.setItems((canCopy?ss:nc), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(this, "onClick.text=" + text);
					switch(which) {
					case 0:
						// Removes the stored highlight, persists it, hands the updated set to the
						// native side and then redraws, in that order.
						if (isStored) {
							Log.d(this, "showSelectedTextMenu.RemoveHighlight");
				        	readingInfo.removeHighlight(startPos, endPos);	
				        	Bookmarks.saveHighlights(readingInfo, true);
				        	NativeCalls.getNativeCalls().addHighlights(readingInfo);
							pageProvider.refresh();
				    		pageView.refresh();}
						else {
							Log.d(this, "showSelectedTextMenu.Highight");
				        	// A new highlight takes the colour chosen in settings, the first colour until one is.
				        	readingInfo.setHighlightWithText(startPos, endPos, text, Settings.selectedhighlightColor.startsWith(ReadingInfo.COLOR_FLAG) ? Settings.selectedhighlightColor : ReadingInfo.HLT_COLOR_4);
				        	Bookmarks.saveHighlights(readingInfo, true);
				        	NativeCalls.getNativeCalls().addHighlights(readingInfo);
							pageProvider.refresh();
				    		pageView.refresh();
                    	    Log.e("setHighlightMarkersVisibility HIDE ONCLICK !ISSTORED ","setHighlightMarkersVisibility HIDE ONCLICK !ISSTORED ");
				    	    // Hiding the handles also clears the selection.
				    	    setHighlightMarkersVisibility(false);

			        	  }	
						break;
						
						case 1:
							Log.d(this, "highlColorsSetAlertDial call");
							highlColorsSetAlertDial();
							break;	

					// Opens the highlight editor with the note stored for this range.
					// hideNoteEditor saves it when the editor is closed.
					case 2:
			        	Log.d(this, "showSelectedTextMenu.Note");
			        	String note = readingInfo.getHighlight(startPos, endPos);
			    		highlightEditor.setText(note);
			    		highlightEditor.setVisibility(View.VISIBLE);
			    		break;	
					case 3:
			        	Log.d(this, "showSelectedTextMenu.Copy");
			        	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			        	clipboard.setText(text);
			        	break;	
					case 4:
			        	Log.d(this, "showSelectedTextMenu.Facebook.text=" + text);
			    		// Builds the JSON attachment with the selected text as its name and passes
			    		// it to the social sharing helper.
			    		String attachment = "{\"name\":\"" + text  + "\"," + 
				    				"\"properties\":{\"" + getString(R.string.download) + "\":" + 
				    				"{\"text\":\"" + getString(R.string.app_name) + "\",\"href\":\"http://publisher.example\"}," +
				    				"\" \":" +
				    				"{\"text\":\"Android Market\",\"href\":\"https://market.android.com/details?id=com.example.reader\"}}}";
			        	SocialSharing.fbCheckIfYouCanPostAndPost(attachment, ReaderActivity.this);
			        	break;	
					case 5:
			        	Log.d(this, "showSelectedTextMenu.Twitter");
			    		SocialSharing.twitter(text, ReaderActivity.this);
			        	break;	
					case 6:
			        	Log.d(this, "showSelectedTextMenu.Email");
			    		SocialSharing.email(getString(R.string.app_name), text, ReaderActivity.this );
			        	break;	
					case 7:
			        	Log.d(this, "showSelectedTextMenu.SMS");
			    		SocialSharing.sms(text, ReaderActivity.this );
			        	break;	
					case 8:
			        	Log.d(this, "showSelectedTextMenu.Google");
			        	LookUp.google(text, ReaderActivity.this );
			        	break;	
					case 9:
			        	Log.d(this, "showSelectedTextMenu.Wikipedia");
			        	LookUp.wikipedia(text, ReaderActivity.this );
			        	break;	
					case 10:
			        	Log.d(this, "showSelectedTextMenu.Translate");
			        	LookUp.translate(text, ReaderActivity.this );
			        	break;	
					}
				}});
			builder.show();
		}
		
	    /**
	     * Volume keys are consumed on key down so the system volume does not change; the page
	     * turns on key up.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        Log.d(this, "onKeyDown:" + keyCode);
	        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	        	return true;
	      	return  super.onKeyDown(keyCode, event);         
	    }

	    /**
	     * The volume keys always map down to previous and up to next, whatever the page-turn
	     * setting, unlike the on-screen buttons.
	     */
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    	boolean handled = true;
	        Log.d(this, "onKeyUp:" + keyCode);
	        if (keyCode == KeyEvent.KEYCODE_MENU)  
	        	showHideReadingControls();
	        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
	        	pageView.previous();
	        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	        	pageView.next();
	        else
	        	handled = super.onKeyUp(keyCode, event);
        	return handled;
	    }
	    
	    /**
	     * After the yes button, store books are hashed from their store and book id and other
	     * files from the path and cloud user. isPublic tells the download task which kind it is.
	     */
	    private void cloudDownloadAction() {
			if (Settings.cloudUser == null) {
				DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.cloud_no_login));
			} else {
				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == Dialog.BUTTON_POSITIVE) {
							String hash;
							Boolean isPublic;
							if (PublicBookInfo.isBookFromStore(readingInfo)) {
								isPublic = true;
								String bookId = PublicBookInfo.getBookId(readingInfo);
								String store = PublicBookInfo.getBookStore(readingInfo);
								hash = Cloud.getDocumentHashForBook(bookId, store, isPreloaded(), currentBook);
							} else {
								isPublic = false;
								hash = Cloud.getDocumentHashForFile(readingInfo.getFilename(), Settings.cloudUser, isPreloaded(), currentBook);
							}
		 					Log.d(this, "cloudDownloadButton: hash=" + hash);
		 					DialogFactory.showProgressDialog(ReaderActivity.this, getString(R.string.app_name), getString(R.string.cloud_sync));
		 					new CloudDownloadNotesTask().execute(hash, isPublic);
						}
					}
				};
				DialogFactory.getTwoOptionsDialog(this, getString(R.string.app_name),
						getString(R.string.cloud_download_message),
						getString(R.string.yes), getString(R.string.no), l).show();
			}
    	}
    	
	    /**
	     * After the yes button, store books send no Book object. For other files a private Book
	     * with id 0 and the file hash is sent along with the local notes.
	     */
	    private void cloudUploadAction() {
			if (Settings.cloudUser == null) {
				DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.cloud_no_login));
			} else {
				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == Dialog.BUTTON_POSITIVE) {
							String hash;
							Book book;
							if (PublicBookInfo.isBookFromStore(readingInfo)) {
								String bookId = PublicBookInfo.getBookId(readingInfo);
								String store = PublicBookInfo.getBookStore(readingInfo);
								hash = Cloud.getDocumentHashForBook(bookId, store, isPreloaded(), currentBook);
								book = null;
							} else {
								hash = Cloud.getDocumentHashForFile(readingInfo.getFilename(), Settings.cloudUser, isPreloaded(), currentBook);
								book = new Book();
								book.setId(0L);
								book.setHash(hash);
								book.setPrivateFlag(true);
							}
		 					Log.d(this, "cloudUploadButton: hash=" + hash);
							List<NoteBean> notes = Cloud.getNotesForDocument(readingInfo);
		 					DialogFactory.showProgressDialog(ReaderActivity.this, getString(R.string.app_name), getString(R.string.cloud_sync));
		 					new CloudUploadNotesTask().execute(hash, book, notes);
						}
					}
				};
				DialogFactory.getTwoOptionsDialog(this, getString(R.string.app_name),
						getString(R.string.cloud_upload_message),
						getString(R.string.yes), getString(R.string.no), l).show();
			}
	    }

	    /** The Cosmo skin ("cosmobooks" store) shows its own pop-up instead; returns whether it did. */
	    private boolean showCosmoPopUp(Class<?> popUp) {
	    	if (!Settings.store.equalsIgnoreCase("cosmobooks"))
	    		return false;
	    	startActivity(new Intent(this, popUp));
	    	return true;
	    }

	    /**
	     * Keys and labels are parallel arrays, so a click jumps to the key at the same index. Any
	     * error from the jump is swallowed.
	     */
	    public void showBookmarksMenu() {
	    	if (showCosmoPopUp(ReaderBookmarksPopUp.class)) return;
    		hideControlsTimer();
			final String[] bk = readingInfo.getBookmarksArray();
			String[] bktxt = readingInfo.getBookmarksTextArray(bk);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.bookmarks));
			builder.setItems(bktxt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						pageProvider.gotoBookmark(bk[which]);
						pageView.refresh();
					} catch (Exception e) {}
				}
			});
			builder.show();
	    }
	    
	    /**
	     * The title text clicked is mapped back to a position through getToCItemPosition.
	     */
	    public void showToCMenu() {
	    	if (showCosmoPopUp(ReaderToCPopUp.class)) return;
    		hideControlsTimer();
			final String[] toc = readingInfo.getToC();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.toc));
			builder.setItems(toc, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pageProvider.gotoBookmark(readingInfo.getToCItemPosition(toc[which]));
					pageView.refresh();
				}
			});
			builder.show();
	    }
	    
	    /**
	     * Lists page notes and then every highlight that has a note. A highlight key is split at
	     * its first '|' into start and end, so "a|b" gives "a" and "b". A click jumps to the start
	     * position.
	     */
	    public void showNotesMenu() {
	    	if (showCosmoPopUp(ReaderNotesPopUp.class)) return;
    		hideControlsTimer();
    		Log.d(this, "showNotesMenu");
    		final String[] tmpNt1 = readingInfo.getNotesArray();
			final String[] tmpNttxt1 = readingInfo.getNotesTextArray(tmpNt1);
			
			List<String> tmpNt = new ArrayList<String>(Arrays.asList(tmpNt1));
    		List<String> tmpnttxt = new ArrayList<String>(Arrays.asList(tmpNttxt1));
    		
			//emfanizi to highlights table kai vriski oti to sigkekrimeno highlight exi kai note?
			String[] hlt = readingInfo.getHighlightsArray();
			for (int i = 0; i < hlt.length; i++) {
				Log.d(this, "showNotesMenu me nt : " + hlt[i]);
				
				String hlt1 = hlt[i].substring(0, (hlt[i].indexOf("|")));
				String hlt2 = hlt[i].substring((hlt[i].indexOf("|")+1));
				
				if (readingInfo.getHighlight(hlt1, hlt2).length()>0) {
					tmpnttxt.add(readingInfo.getHighlight(hlt1, hlt2));
					tmpNt.add(hlt1);
					Log.d("emfanizi to highlights table kai vriski oti to sigkekrimeno highlight EXI note", "emfanizi to highlights table kai vriski oti to sigkekrimeno highlight EXI note");
				}
				else{
					Log.d("emfanizi to highlights table kai vriski oti to sigkekrimeno highlight DEN EXI note", "emfanizi to highlights table kai vriski oti to sigkekrimeno highlight DEN EXI note");
				}
				
			}
			
			
			// Positions and texts stay parallel because each highlight with a note appended one
			// item to both lists.
			final String[] nt = tmpNt.toArray(new String[tmpNt.size()]);
			final String[] nttxt = tmpnttxt.toArray(new String[tmpnttxt.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.notes));
			builder.setItems(nttxt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						pageProvider.gotoBookmark(nt[which]);
						pageView.refresh();
					} catch (Exception e) {}
				}
			});
			builder.show();
			return;
	    }

	    
	    /**
	     * Each row shows a highlight's text and, for non-epub books, a page label. A click jumps
	     * to the highlight's start.
	     */
	    public  void showHighlightsMenu() {
	    	if (showCosmoPopUp(ReaderHighlightsPopUp.class)) return;
	    	
	    	DialogFactory.showWaitToast(this);
	    	final String[] nttxt = readingInfo.getHighlightsText().toArray(new String[0]);
    		// The rows are the highlights without a note (one with a note is listed with the
    		// notes), so the page column and the click pick their entries by the same rule.
    		ListAdapter highlAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.highlight_alertdialog_row, nttxt) {
    			// Fetched again for the adapter; row positions index into these arrays and into
    			// xt.
    			final String[] nttxt = readingInfo.getHighlightsText().toArray(new String[0]);
    			final String[] xt = readingInfo.getHighlightsWithoutNoteArray();
       

    			@Override
            	public View getView(int position, View convertView, ViewGroup parent) {   
    				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// A row is inflated only once. A recycled convertView is filled again with the
					// text of its new position.
					if (convertView == null) {
    				convertView = inflater.inflate(R.layout.highlight_alertdialog_row, null);

						holder = new ViewHolder();
						holder.title = (TextView) convertView.findViewById(R.id.highlightTitle);
						holder.pageNum = (TextView) convertView.findViewById(R.id.highlightPage);

						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
   
						String txt;
						String pageTxt;
						// Text of 50 characters or more is cut to its first 49 plus "...", so a
						// 60-character text shows as 52.
						if (nttxt[position].length() < 50) 
    					txt = nttxt[position];
						else
    						txt = nttxt[position].substring(0, 49) + "...";

						holder.title.setText(txt);

						// The page label is cut from the stored highlight key. Everything up to
						// the first comma and the last character are dropped, then the text is
						// taken up to the next comma. For "A,3,B]" that gives "3,B" and then
						// "Page:3".
						if(readingInfo.getFiletype() != 1) {
							String pageStr = "Page:";
							String s2 = xt[position];
							
							Log.d(this, "highlightsButton.setOnClickListener.s2=" + s2);
							String s3 = null;

							int idx1 = s2.indexOf(",");

							s2 = s2.substring(idx1+1, s2.length()-1);
							int idx2 = s2.indexOf(",");
							s3 = s2.substring(0, idx2);
							pageTxt = pageStr + s3;

							holder.pageNum.setText(pageTxt);
						} else {
							holder.pageNum.setVisibility(View.GONE);
						}
    				return convertView;
            }
            	
            	
            	class ViewHolder {
            	   TextView title;
            	   TextView pageNum;
            	  }
            	ViewHolder holder;
            };

            
            hideControlsTimer();
			final String[] nt = readingInfo.getHighlightsWithoutNoteArray();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.highlights));
			builder.setAdapter(highlAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The jump uses the part of the key before its first '|'.
						String b = nt[which].substring(0, nt[which].indexOf('|'));
						Log.d(this, "goto highlight: " + b);
						pageProvider.gotoBookmark(b);
						pageView.refresh();
					} catch (Exception e) {}
				}
			});
			builder.show();
	    }

	    /**
	     * The same toggle as the note button listener, but without showing the bars.
	     */
	    public void showNoteEditor() {
    		hideControlsTimer();
			if (noteEditor.getVisibility() == View.VISIBLE) {
	    		noteEditor.setVisibility(View.INVISIBLE);
    			noteEditorPublic.setVisibility(View.INVISIBLE);
    			saveNote();
	    	} else {
	    		noteEditor.setVisibility(View.VISIBLE);
	    	}
	    }
	    
		/**
		 * PDFs start at 5 in portrait and 6.5 in landscape; other types start at 5. Reflow mode or
		 * a non-PDF adds 4, so an epub gets 9 and a reflowed PDF gets 9 or 10.5.
		 */
		private void setDefaultZoom() {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (getReadingInfo().getFiletype() == 0) {
				getReadingInfo().setZoom(5 * (display.getHeight() > display.getWidth() ? 1 : 1.3));
			} else {
		    	getReadingInfo().setZoom(5);
			}
			if (getReadingInfo().isInPdfReflowMode() || !getReadingInfo().isPDF()) {
	    		Log.d("", "setDefaultZoom for ePub and Reflow");
				getReadingInfo().setZoom(getReadingInfo().getZoom()+4);
			} 
		}
	    
	    /**
	     * Clears scroll and margin and resets to the default zoom, then rescales from the old
	     * factor. Unlike refresh, it does not redraw the page view.
	     */
	    public void resetAction() {
			getReadingInfo().setScroll(0);
			getReadingInfo().setMargin(0); 
			double oldfactor = getReadingInfo().getZoom();
			setDefaultZoom();
			pageProvider.handleZoom(oldfactor);
	    }
	    
	    /**
	     * Re-renders at the current zoom by passing it as the old factor, then redraws.
	     */
	    public void refresh() {
			double oldfactor = getReadingInfo().getZoom();
			pageProvider.handleZoom(oldfactor);
			pageView.refresh();
	    }
	    
	    public boolean isInNightMode() {
	    	return pageProvider.nighMode();
	    }
	    

		/**
		 * Static, so it uses the static instance as the dialog context. It lists the four
		 * highlight colour names. The window size is set after show, once the dialog window
		 * exists.
		 */
		public static void highlColorsSetAlertDial() {
			
			
						  
			String[] o = new String[] {DigiBooksApplication.getInstance().getString(R.string.first_hlt_col),DigiBooksApplication.getInstance().getString(R.string.second_hlt_col),DigiBooksApplication.getInstance().getString(R.string.third_hlt_col),DigiBooksApplication.getInstance().getString(R.string.fourth_hlt_col)}  ;

			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			
			
			ArrayList<String> x = new ArrayList<String>();
			for (int i=0;i<(o.length);i++){
	        	x.add(o[i]);
				
			}
			
			
			builder.setTitle(R.string.select_highlight_color);
			Log.d("", "highlightwithcolor settings");
			HighlightColorsAdapter h = new HighlightColorsAdapter(instance, x);
			builder.setAdapter(h, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Log.d(this, "highlightcolor settings select");
					} catch (Exception e) {}
				}
			});

			builder.setPositiveButton(DigiBooksApplication.getInstance().getString(R.string.ok),
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	dialog.dismiss();
		                    }
		                }
		                );
			
			AlertDialog  alertDialog = builder.create();
			
			alertDialog.show();
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    lp.copyFrom(alertDialog.getWindow().getAttributes());
		    lp.width = 330;
		    lp.width = 330;
		    lp.height = 800; 

		    alertDialog.getWindow().setAttributes(lp);
		}
		
		/**
		 * Takes the name between "Editions/" and the .epub or .pdf extension, checking .epub
		 * first, so ".../Editions/abc.epub" gives "abc". It returns true when any asset under
		 * "books" contains that name. It returns false when currentBook is null, when the asset
		 * list fails, or when nothing matches.
		 */
		public boolean isPreloaded(){
			boolean preloaded = false;
			if (currentBook!=null){
				Log.d(this, "isPreloaded me getifile" + currentBook.getFile());
				Log.d(this, "isPreloaded me getTitle" + currentBook.getTitle());
				Log.d(this, "isPreloaded me getCreator" + currentBook.getCreator());
				
				String filename = currentBook.getFile();
				if (filename.contains(".epub"))
					filename = filename.substring(filename.indexOf("Editions/")+9, filename.indexOf(".epub"));
				else if (filename.contains(".pdf"))
					filename = filename.substring(filename.indexOf("Editions/")+9, filename.indexOf(".pdf"));
			
				Log.d(this, "isPreloaded me filename meta tin metatropi" + filename);
				
				Resources res = getResources();
		        AssetManager assets = res.getAssets();
		        
				try {
					String[] fileList = assets.list("books");
					if (fileList != null) {
						for (int i=0; i<fileList.length; i++) {
							Log.d(this, "isPreloaded checkari gia to" + fileList[i]);
							if (fileList[i].contains(filename)){
								Log.d(this, "isPreloaded girnai true");
								return true;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d(this, "isPreloaded girnai false");

			}
			return preloaded;
		}
		
		/**
		 * Pinch zoom is turned off for non-PDF books larger than 10 MiB (10485760 bytes) when the
		 * disabling setting is on, and turned on again otherwise. A missing file has length 0 and
		 * so enables it. Exceptions are ignored.
		 */
		public void checkFileSizeForP2Z(){
			if(this.readingInfo != null){
				try{
					File openedBook=new File(readingInfo.getFilename());
					Log.i(this, "The size of the opened book is" +String.valueOf(openedBook.length()));	
					//if bigger than 10MB we want to disable pinch in for epub files
					if(openedBook.length()>(1024*1024*10) && readingInfo.isPDF()==false
							&& Settings.DISABLE_PINCH_IN_EPUB_FOR_BIG_FILES){
						Settings.READER_ALLOW_PINCH_IN_EPUB=false;
					}
					else
						Settings.READER_ALLOW_PINCH_IN_EPUB=true;

				}catch (Exception e) {
				}
			}
		}
		
		  
		
}
