/*
 * Lists the PDF and EPUB books kept in the Digital Editions folder on external storage as a grid
 * and a list, and lets the user search, open, delete, share and add them. fill turns the folder's
 * files into directoryEntries, pairing each .acsm file with its downloaded book, drops plain
 * duplicates, sorts by the DocumentsOrganization settings and wires the search and recent-book
 * buttons. loadData rescans through browseTo and rebinds both adapters to either the search result
 * or the full list; shownEntry makes the same choice, so view positions map back to the right
 * book. Opening goes browseTo, openFile, ReaderActivity, with outcomes handled in
 * onActivityResult, while three recent-book slots live in static Settings fields and are walked
 * with the superclass field currentLstBookIndex.
 */
package com.tallelor.android.cosmobooks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.activities.AdobeIdActivationActivity;
import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.slidemenu.MenuFragment;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.ACSMInfoSortByCreatorAsc;
import com.tallelor.android.util.ACSMInfoSortByCreatorDesc;
import com.tallelor.android.util.ACSMInfoSortByDateAsc;
import com.tallelor.android.util.ACSMInfoSortByDateDesc;
import com.tallelor.android.util.ACSMInfoSortByTitleAsc;
import com.tallelor.android.util.ACSMInfoSortByTitleDesc;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.CoverGenerator;
import gr.alverix.android.reader.FileActivity;
import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * UI to select a local book to read
 */
public class HomeGridActivity extends CosmoGridActivity {
	
	/**
	 * Replaced by a new adapter on every loadData call, so any reference kept elsewhere goes stale
	 * after a refresh.
	 */
	public HomeGridAdapter gridadapter;
	/**
	 * Rebuilt together with gridadapter from the same entries array, so the grid and list always
	 * show the same books.
	 */
	public HomeListAdapter listadapter;
	/**
	 * Directory to look for epub and acsm files.
	 */
	private File rootDir = new File(Environment
			.getExternalStorageDirectory().getAbsoluteFile()
			+ "/Digital Editions");

	/**
	 * Cleared and refilled by each fill call; view positions index into it whenever no search is
	 * active.
	 */
	public List<ACSMInfo> directoryEntries = new ArrayList<ACSMInfo>();
	
	/**
	 * Returns an instance of this activity. Required for access by other
	 * activities and dialogs.
	 * 
	 * @return this activity
	 */
	public static CosmoGridActivity getInstance(){
		// Delegates to getHomeInstance, so both accessors return the same object.
		return getHomeInstance();
	}
	
	
	public static HomeGridActivity getHomeInstance() {
		// Casts the shared instance field, which fill assigns to this activity.
		return ((HomeGridActivity) instance);
	}

	/**
	 * Fills list with book items. From all files from the rootDir search for
	 * acsm, pdf and epub files.
	 * 
	 * @param files
	 *            list of files
	 */
	protected void fill(File[] files) {

		Log.d(this, "fill()");
		// Titles of the acsm entries whose book file exists, used after the loop to drop the
		// matching plain book entries.
		List<String> acsmFiles = new ArrayList<String>();
		// Cleared first so that repeated scans replace the list instead of appending to it.
		directoryEntries.clear();
		for (File file : files) {
			// The extension test upper-cases the whole path, so .acsm, .ACSM and .Acsm all match.
			if (file.getAbsolutePath().toUpperCase().endsWith(".ACSM")) {
				try {
					// ACSMInfo reads the acsm content from this stream; title, format and
					// thumbnail URL come from that parse.
					FileInputStream in = new FileInputStream(file);
					ACSMInfo acsm = new ACSMInfo(in);
					if (acsm != null) {
						acsm.setAcsm(file.getAbsolutePath());
						if (acsm.getFormat() != null && acsm.getTitle() != null) {
							// The downloaded book is expected at rootDir/title plus an extension
							// picked by the format text: e.g. title Moby with format
							// application/pdf gives .../Digital Editions/Moby.PDF, any format
							// without pdf gives Moby.EPUB.
							String filename = rootDir.getAbsolutePath()
									+ "/"
									+ acsm.getTitle()
									+ "."
									+ (acsm.getFormat().toLowerCase().contains(
											"pdf") ? "PDF" : "EPUB");
							// An acsm whose book has not been downloaded yet is skipped entirely
							// and appears nowhere in the list.
							if (new File(filename).exists()) {
								acsm.setFile(filename);
								if (acsm.getThumbnailURL() != null) {
									// The cover path is rootDir/title plus the thumbnail URL's
									// extension with img turned into jpg: for .../c.img this
									// yields Moby.jpg. The index is taken on the unreplaced URL,
									// which works because img and jpg have the same length.
									acsm.setThumb(rootDir.getAbsolutePath()
											+ "/"
											+ acsm.getTitle()
											+ "."
											+ acsm.getThumbnailURL()
													.replaceAll("img", "jpg")
													.substring(
															acsm.getThumbnailURL()
																	.lastIndexOf(
																			".") + 1));
									Log.i(this,
											"fill theti cover me to file"
													+ rootDir.getAbsolutePath()
													+ "/"
													+ acsm.getTitle()
													+ "."
													+ acsm.getThumbnailURL()
															.substring(
																	acsm.getThumbnailURL()
																			.lastIndexOf(
																					".") + 1));
								}
								// Both the entry and its title are recorded, so the removal pass
								// below can find the plain file of the same book.
								directoryEntries.add(acsm);
								acsmFiles.add(acsm.getTitle());
							}

						}
					}
				} catch (FileNotFoundException e) {
					// Only a missing file is caught here; the entry is then left out and the scan
					// goes on.
					Log.e(this, "Error parsing acsm: " + file.getName());
				}
			} else if (!file.getName().startsWith(".")
					&& (file.getAbsolutePath().toUpperCase().endsWith(".PDF") || file
							.getAbsolutePath().toUpperCase().endsWith(".EPUB"))) {
				// Hidden dot files are ignored; every other PDF or EPUB becomes an entry built
				// from its path alone.
				ACSMInfo acsm = new ACSMInfo(file.getAbsolutePath());
				directoryEntries.add(acsm);
			}
		}

		// drop plain book entries that are already listed through an acsm file
		List<ACSMInfo> toRemove = new ArrayList<ACSMInfo>();
		// A plain entry goes when its path contains any acsm title as a substring, e.g.
		// .../Moby.PDF for title Moby, since the acsm entry already points to that file.
		for (ACSMInfo dirFile : directoryEntries) {
			if (!dirFile.isACSM()) {
				for (String acsmFile : acsmFiles) {
					if (dirFile.getFile().contains(acsmFile)) {
						Log.d(this, "toRemove.add(" + dirFile + ")");
						toRemove.add(dirFile);
					}
				}
			}
		}
		// Removal runs as a separate pass because removing during the loop above would throw
		// ConcurrentModificationException.
		for (ACSMInfo rem : toRemove) {
			directoryEntries.remove(rem);
		}
		// The order comes from static DocumentsOrganization settings: anything other than ASC
		// sorts descending, and any field other than TITLE or AUTHOR sorts by date.
		if(DocumentsOrganization.sortOrder == DocumentsOrganization.SORT_ORDER.ASC){
			Log.i("exo ine asc","exo ine asc");
			if(DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.TITLE){
				Collections.sort(directoryEntries, new ACSMInfoSortByTitleAsc());
			}else if(DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.AUTHOR){
				Collections.sort(directoryEntries, new ACSMInfoSortByCreatorAsc());
			}else // SORTBY DATE
				Collections.sort(directoryEntries, new ACSMInfoSortByDateAsc());
		}else{
			Log.i("exo ine desc","exo ine desc");
			if(DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.TITLE){
				Collections.sort(directoryEntries, new ACSMInfoSortByTitleDesc());
			}else if(DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.AUTHOR){
				Collections.sort(directoryEntries, new ACSMInfoSortByCreatorDesc());
			}else // SORTBY DATE
				Collections.sort(directoryEntries, new ACSMInfoSortByDateDesc());
		}
		Log.d(this, "directoryEntries=" + directoryEntries.size());			
		// init search
		instance=this;
		// The listeners are attached again on every fill call; each setter replaces the previous
		// listener, so they do not pile up.
		final EditText searchField = (EditText) findViewById(R.id.search_string);
		final ImageButton clearSearchButton = (ImageButton) findViewById(R.id.clear_search_btn);
		searchField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search; returning false for all other keys
				// lets normal typing through.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						Log.d(this, "Search started");
						// The filter is trimmed and lower-cased and matched as a substring of the
						// lower-cased title, e.g. moby matches Moby Dick.
						String filter = searchField
								.getText().toString().trim().toLowerCase();
						if (filter.length() > 0) {
							isInSearchMode = true;
							// filtered is rebuilt from the current directoryEntries, and loadData
							// then binds it instead of the full list.
							filtered = new ArrayList<ACSMInfo>();
							for (ACSMInfo entry : directoryEntries) {
								if (entry.getTitle().toLowerCase()
										.contains(filter)) {
									filtered.add(entry);
								}
							}
							loadData();
						} else {
							// Pressing Enter on a blank field leaves search mode and shows every
							// book again.
							isInSearchMode = false;
							filtered = null;
							loadData();
						}

						// The keyboard is hidden and the key consumed so that Enter does not also
						// reach the field.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
						return true;
					}
				}
				return false;
			}
		});
		View.OnClickListener clearSearchListener =  new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("piani clearsearchclick","piani clearsearchclick");
				// Search mode always ends here; the popup is hidden only when the field was
				// already empty, so a first tap clears the text and a second tap closes the popup.
				isInSearchMode = false;
				filtered = null;
				Log.i("piani clearsearchclick","piani clearsearchclick me searchfield"+searchField.getText().toString()+"++");
				if(searchField.getText().toString().equalsIgnoreCase("")){
					Log.i("piani clearsearchclick","kai kani hide to searchfield");
					((RelativeLayout) findViewById(R.id.search_popup)).setVisibility(View.GONE);
				}
				searchField.setText("");
				loadData();

			}
		};
		clearSearchButton.setOnClickListener(clearSearchListener);
		
		// The recent-book area shows one of three Settings slots chosen by currentLstBookIndex: 0
		// for lastBook, 1 for lastBook1, 2 for lastBook2.
		final TextView lastBookTitle = (TextView) findViewById(R.id.book_title);  
		final ImageButton lastBookCover = (ImageButton) findViewById(R.id.last_read_book_cover);
		ImageButton nextLstBook = (ImageButton) findViewById(R.id.next_read_btn);
		ImageButton prevLstBook = (ImageButton) findViewById(R.id.previous_read_btn);
		
		
		
		View.OnClickListener nextButtonListener =  new View.OnClickListener() {
			public void onClick(View v) {				
				// Next moves forward from 0 or 1 and wraps around otherwise, e.g. 1 becomes 2 and
				// 2 becomes 0.
				if(currentLstBookIndex == 0 || currentLstBookIndex==1){
					currentLstBookIndex++;
					lastBookTitle.setText(currentLstBookIndex == 0 ? Settings.lastBookTitle : currentLstBookIndex == 1 ? Settings.lastBookTitle1 : Settings.lastBookTitle2);
					// The cover is the generated bitmap when there is one, else a PDF or EPUB
					// placeholder chosen by the file extension, else a generic image.
					Bitmap gen = CoverGenerator.getCover(currentLstBookIndex == 0 ? Settings.lastBookFile : currentLstBookIndex == 1 ? Settings.lastBookFile1 : Settings.lastBookFile2);
					if (gen != null) {
						lastBookCover.setImageBitmap(gen);
					} else if ((currentLstBookIndex == 0 ? Settings.lastBookFile : currentLstBookIndex == 1 ? Settings.lastBookFile1 : Settings.lastBookFile2)
								.toLowerCase().endsWith(".pdf")) {
						lastBookCover
								.setImageResource(R.drawable.no_cover_image_pdf);
					} else if ((currentLstBookIndex == 0 ? Settings.lastBookFile : currentLstBookIndex == 1 ? Settings.lastBookFile1 : Settings.lastBookFile2)
							.toLowerCase().endsWith(".epub")) {
						lastBookCover
								.setImageResource(R.drawable.no_cover_image_epub);
					} else {
						lastBookCover.setImageResource(R.drawable.noimage);
					}
				}else{
					// Wrap-around from the last slot back to slot 0.
					currentLstBookIndex=0;
					
					lastBookTitle.setText(Settings.lastBookTitle);
					Bitmap gen = CoverGenerator.getCover(Settings.lastBookFile);
					if (gen != null) {
						lastBookCover.setImageBitmap(gen);
					} else if (Settings.lastBookFile
								.toLowerCase().endsWith(".pdf")) {
						lastBookCover
								.setImageResource(R.drawable.no_cover_image_pdf);
					} else if (Settings.lastBookFile
							.toLowerCase().endsWith(".epub")) {
						lastBookCover
								.setImageResource(R.drawable.no_cover_image_epub);
					} else {
						lastBookCover.setImageResource(R.drawable.noimage);
					}
				}
			}
		};
		
		View.OnClickListener prevButtonListener =  new View.OnClickListener() {
			public void onClick(View v) {
				// Previous steps back from 1 or 2; from 0 it wraps to slot 2.
				if(currentLstBookIndex == 1 || currentLstBookIndex == 2){
					currentLstBookIndex--;
					lastBookTitle.setText(currentLstBookIndex == 0 ? Settings.lastBookTitle : currentLstBookIndex == 1 ? Settings.lastBookTitle1 : Settings.lastBookTitle2);
					Bitmap gen = CoverGenerator.getCover(currentLstBookIndex == 0 ? Settings.lastBookFile : currentLstBookIndex == 1 ? Settings.lastBookFile1 : Settings.lastBookFile2);
					if (gen != null) {
						lastBookCover.setImageBitmap(gen);
					} else if ((currentLstBookIndex == 0 ? Settings.lastBookFile : currentLstBookIndex == 1 ? Settings.lastBookFile1 : Settings.lastBookFile2)
								.toLowerCase().endsWith(".pdf")) {
						lastBookCover
								.setImageResource(R.drawable.no_cover_image_pdf);
					} else if ((currentLstBookIndex == 0 ? Settings.lastBookFile : currentLstBookIndex == 1 ? Settings.lastBookFile1 : Settings.lastBookFile2)
							.toLowerCase().endsWith(".epub")) {
						lastBookCover
								.setImageResource(R.drawable.no_cover_image_epub);
					} else {
						lastBookCover.setImageResource(R.drawable.noimage);
					}
				}else{
					// Wrap-around from slot 0 to the last slot, using the lastBook2 fields.
					currentLstBookIndex=2;					
					lastBookTitle.setText(Settings.lastBookTitle2);
					Bitmap gen = CoverGenerator.getCover(Settings.lastBookFile2);
					if (gen != null) {
						lastBookCover.setImageBitmap(gen);
					} else if (Settings.lastBookFile2
								.toLowerCase().endsWith(".pdf")) {
						lastBookCover
								.setImageResource(R.drawable.no_cover_image_pdf);
					} else if (Settings.lastBookFile2
							.toLowerCase().endsWith(".epub")) {
						lastBookCover
								.setImageResource(R.drawable.no_cover_image_epub);
					} else {
						lastBookCover.setImageResource(R.drawable.noimage);
					}
				}
			}
		};
		
		// Both carousel buttons only change what is shown; opening still goes through the click
		// listener set in loadLastBook.
		nextLstBook.setOnClickListener(nextButtonListener);
		prevLstBook.setOnClickListener(prevButtonListener);

	}

	/**
	 * Opens file in reader.
	 * 
	 * @param aFile
	 *            file to open
	 */
	private void openFile(File aFile) {
		try {
			Log.d(this, aFile.getPath());
			// The reader gets a showfile command plus the path; it replies through
			// onActivityResult with resultCode ReaderActivity.RESULT_CODE.
			Intent intent = new Intent()
					.setClass(HomeGridActivity.this, ReaderActivity.class);
			intent.putExtra("command", "showfile");
			intent.putExtra("filename", aFile.getPath());
			// The progress dialog and toast are shown before the reader starts, so they cover the
			// time it takes to open.
			DialogFactory.showProgressDialog(HomeGridActivity.this,
					getString(R.string.app_name), getString(R.string.wait));
			DialogFactory.showWaitToast(HomeGridActivity.this);			
			startActivityForResult(intent,
					ReaderActivity.RESULT_CODE);

		} catch (Throwable e) {
			// Any failure while building or starting the intent is only printed, leaving the user
			// on this screen.
			e.printStackTrace();
		}

	}

	/**
	 * Updates list based on the given file.
	 * 
	 * @param aDirectory
	 *            file to be used to update list. If it is a directory the list
	 *            is refilled, otherwise the file is opened.
	 */
	protected void browseTo(final File aDirectory){
		// A null argument does nothing, which keeps callers from having to check for null.
		if (aDirectory == null) {
			Log.i("browseTo()", "return1");
		} else if (aDirectory.isDirectory()) {
			// listFiles returns null when the folder is missing or cannot be read; the current
			// list is then kept unchanged.
			if (aDirectory.listFiles() == null) {
				Log.i("browseTo()", "return2");
			}else{
				Log.i("browseTo()", "trexi tin fill");
				// A directory is always rescanned, which also reattaches the search and carousel
				// listeners inside fill.
				fill(aDirectory.listFiles());
			}
		} else if (aDirectory.exists()) {
			Log.i("browseTo()", "trexi tin openfile");
			// A file that exists is opened; a path that is neither a directory nor an existing
			// file is ignored.
			openFile(aDirectory);
		}
	}
	
	@Override
	protected void loadData() {
		Log.i("loaddata()","loaddata() homegridactivity me isinsearchmode"+isInSearchMode);
		// The folder is rescanned first, so the adapters reflect the files on disk at this moment.
		browseTo(rootDir);
		ACSMInfo [] entries;
		// The search result is shown only while search mode is on and a result list exists;
		// otherwise the full list is used, the same choice shownEntry makes.
		if (isInSearchMode && filtered != null) {
			Log.i("loaddata()","loaddata() homegridactivity search mode");
			entries = filtered.toArray(new ACSMInfo[filtered.size()]);  
		}else {
			Log.i("loaddata()","loaddata() homegridactivity typpical mode");
			entries = directoryEntries.toArray(new ACSMInfo[directoryEntries.size()]);
			for(int i=0; i<entries.length;i++){
				Log.i("loaddata()","exo directoryentries me name:"+entries[i]);
			}
		}
		Log.i("loaddata()","telioni me to refresh");
		// New adapters are created with the current edit_mode, so toggling that mode takes effect
		// through loadData.
		gridadapter = new HomeGridAdapter(this, entries, edit_mode);
		listadapter = new HomeListAdapter(this, entries, edit_mode);
		homegridview.setAdapter(gridadapter);	
		homelistview.setAdapter(listadapter);
		((HomeGridAdapter) homegridview.getAdapter()).notifyDataSetChanged();
		((HomeListAdapter) homelistview.getAdapter()).notifyDataSetChanged();
	}
	
	@Override
	protected void loadLastBook() {
		
		// A missing or empty first slot hides the recent-book section and shows the plain header
		// instead.
		if(Settings.lastBookTitle==null || Settings.lastBookTitle.length()==0){
			findViewById(R.id.last_section).setVisibility(View.GONE);
			findViewById(R.id.home_header).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.last_section).setVisibility(View.VISIBLE);
			findViewById(R.id.home_header).setVisibility(View.GONE);
		}
		
		final ImageButton lastBookCover = (ImageButton) findViewById(R.id.last_read_book_cover);
		final TextView lastBookTitle = (TextView) findViewById(R.id.book_title);
		final TextView lastBookAuthor = (TextView) findViewById(R.id.book_author);  
		// The author line is always hidden, whatever Settings holds.
		lastBookAuthor.setVisibility(View.GONE);
		Log.d("loadlast", "loadlast me currentindex:"+currentLstBookIndex);
		// Title and file come from the slot chosen by currentLstBookIndex, which openItemAtPositon
		// sets to the slot just written.
		lastBookTitle.setText(currentLstBookIndex == 0 ? Settings.lastBookTitle : currentLstBookIndex == 1 ? Settings.lastBookTitle1 : Settings.lastBookTitle2);
		String curFile = currentLstBookIndex == 0 ? Settings.lastBookFile : currentLstBookIndex == 1 ? Settings.lastBookFile1 : Settings.lastBookFile2;
		// Unlike the carousel buttons, the placeholder checks test the path for null first, so an
		// unset slot shows the generic image.
		Bitmap gen = CoverGenerator.getCover(curFile);
		if (gen != null) {
			lastBookCover.setImageBitmap(gen);
		} else if (curFile != null &&
				curFile.toLowerCase().endsWith(".pdf")) {
			lastBookCover
					.setImageResource(R.drawable.no_cover_image_pdf);
		} else if (curFile != null &&
				curFile.toLowerCase().endsWith(".epub")) {
			lastBookCover
					.setImageResource(R.drawable.no_cover_image_epub);
		} else {
			lastBookCover.setImageResource(R.drawable.noimage);
		}
		/**
		 * on some devices views are not clickable, so possible to click on
		 * the text...
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
			
				try {
					// On click the slot's path is matched against the scanned entries by exact
					// string, so ReaderActivity.currentBook gets that entry's data; with no match
					// currentBook keeps its earlier value.
					String lastClickedFile = currentLstBookIndex == 0 ? Settings.lastBookFile : currentLstBookIndex == 1 ? Settings.lastBookFile1 : Settings.lastBookFile2;
					File clickedFile = new File(lastClickedFile);
					if (clickedFile != null) {
						for(ACSMInfo f : directoryEntries){
							if(f.getFile()!=null && f.getFile().equals(lastClickedFile )){
								ReaderActivity.currentBook=f;
							}
						}
						// browseTo opens the file only if it still exists; a deleted book leads to
						// nothing.
						browseTo(clickedFile);
					}

				} catch (Exception e) {
					// Errors such as a null path, which makes new File throw NullPointerException,
					// are only logged.
					Log.e(this, e.getMessage());
				}
			}
		};
		lastBookCover.setOnClickListener(listener);
		lastBookTitle.setOnClickListener(listener);
	}
	
	@Override
	public void openItemAtPositon(int position) {
		// The position is resolved through shownEntry, so a tap during a search opens the book
		// shown at that spot in the filtered list.
		final ACSMInfo selectedBook = shownEntry(position);
		Log.d(this, "openItemAtPositon(" + position + ") = "
				+ selectedBook);
		// currentBook is set before the reader is started, so it is already in place while the
		// book opens.
		ReaderActivity.currentBook = selectedBook;
		// open on single touch
		Log.d(this, "Opening file: " + selectedBook.getFile());

		File clickedFile = new File(selectedBook.getFile());
		if (clickedFile != null) {

			browseTo(clickedFile);
			// Slots fill in order 0, 1, 2; once all three are taken they shift down, dropping slot
			// 0, and the new book goes into slot 2. Example: A, B, C then opening D gives B, C, D
			// with index 2.
			if(Settings.lastBookTitle!=null && !Settings.lastBookTitle.equalsIgnoreCase("")){
				if(Settings.lastBookTitle1!=null && !Settings.lastBookTitle1.equalsIgnoreCase("")){
					if(Settings.lastBookTitle2!=null && !Settings.lastBookTitle2.equalsIgnoreCase("")){
						currentLstBookIndex =2;
						Settings.lastBookTitle=Settings.lastBookTitle1;
						Settings.lastBookThumb=Settings.lastBookThumb1;
						Settings.lastBookFile=Settings.lastBookFile1;
						
						Settings.lastBookTitle1=Settings.lastBookTitle2;
						Settings.lastBookThumb1=Settings.lastBookThumb2;
						Settings.lastBookFile1=Settings.lastBookFile2;
						
						Settings.lastBookTitle2=selectedBook.getTitle();
						Settings.lastBookThumb2=selectedBook.getThumb();
						Settings.lastBookFile2=selectedBook.getFile();
					}else{ 
						// >2 empty 
						Settings.lastBookTitle2=selectedBook.getTitle();
						Settings.lastBookThumb2=selectedBook.getThumb();
						Settings.lastBookFile2=selectedBook.getFile();
						currentLstBookIndex=2;
					}
				}else{ 
					// >1 empty
					Settings.lastBookTitle1=selectedBook.getTitle();
					Settings.lastBookThumb1=selectedBook.getThumb();
					Settings.lastBookFile1=selectedBook.getFile();
					currentLstBookIndex=1;
				}
			}else{ 
				// > 0 empty
				Settings.lastBookTitle=selectedBook.getTitle();
				Settings.lastBookThumb=selectedBook.getThumb();
				Settings.lastBookFile=selectedBook.getFile();
				currentLstBookIndex=0;
			}
			
			// The recent section is redrawn from the updated slots, then they are persisted so
			// they survive a restart.
			loadLastBook();

			Settings.saveSettings(this);
		}
	}


	public void deleteBook(final ACSMInfo book) {
		// The prompt text has the book_wildcard placeholder replaced by the book title.
		DialogFactory.getTwoOptionsDialog(HomeGridActivity.this,
				getString(R.string.app_name),
				getString(R.string.delete_prompt).replace(
						getString(R.string.book_wildcard), book.getTitle()),
				getString(R.string.delete), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("choice", "..." + which);
						// Only BUTTON1, the delete option, acts; cancelling leaves everything
						// untouched.
						if (which == DialogInterface.BUTTON1) {

							/**
							 * remove from library file
							 */
							DocumentsOrganization.remove(book.getFile());

							/**
							 * remove acsm, book and thumbnail files
							 */
							if (book.getAcsm() != null) {
								// Each delete result is ignored, so a file that cannot be removed
								// stays on disk and shows up again after the rescan.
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

							/**
							 * refresh list
							 */
							browseTo(rootDir);
							// Only slot 0 is checked; if the deleted book was there, it is reset
							// to placeholder text with empty paths and the change is saved.
							if (book.getTitle()
									.equals(Settings.lastBookTitle)) {
								/**
								 * remove last opened
								 */
								Settings.lastBookTitle = getString(R.string.last_opened);
								Settings.lastBookAuthor = getString(R.string.document);
								Settings.lastBookThumb ="";
								Settings.lastBookFile = "";
								loadLastBook();
								Settings.saveSettings(HomeGridActivity.this);
							}
							// Rebinds the adapters, which itself rescans the folder once more.
							loadData();
							return;
						}
					}
				}).show();
	}

	
	@Override
	public void onBackPressed() {
		Log.d(this, "onBackPressed");
		// Back never leaves directly; it asks for confirmation first.
		DialogFactory.getTwoOptionsDialog(HomeGridActivity.this,
				getString(R.string.app_name), getString(R.string.confirm_exit),
				getString(R.string.yes), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("choice", "..." + which);
						if (which == DialogInterface.BUTTON1) {
							// The shared menu adapter is cleared before the default back handling
							// closes this activity.
							MenuFragment.menuAdapter = null;
							HomeGridActivity.super.onBackPressed();
							return;
						}
					}
				}).show();
	}

	/** The entry at a position of the shown list: the search result while a search is on. */
	ACSMInfo shownEntry(int position) {
		// Throws IndexOutOfBoundsException for a position beyond the chosen list.
		return (isInSearchMode && filtered != null ? filtered : directoryEntries).get(position);
	}

	public void facebookClick(int position) {
		final ACSMInfo selectedBook = shownEntry(position);
		String json;
		// Without a creator only a short post is built with the title and download links; with one
		// the post adds a link, caption, publisher description and cover image.
		if(selectedBook.getCreator()==null || selectedBook.getCreator().equals("")){
			json="{\"name\":\""+selectedBook.getTitle()
		    		+"\",\"properties\":{\""
		    		+getString(R.string.download)
		    		+ "\":{\"text\":\"" + getString(R.string.app_name) + "\",\"href\":\"http://bookstore.example\"},\" \":{\"text\":\"Android Market\",\"href\":\"https://market.android.com/details?id=com.example.bookreader\"}}}";
		}else{
		    	json = "{\"name\":\""+selectedBook.getTitle()
		    	+"\",\"href\":\""+(Settings.BOOK_URL_PREFIX != null ? Settings.BOOK_URL_PREFIX+selectedBook.getIdentifier() : "http://bookstore.example")
		    	+"\",\"caption\":\""+selectedBook.getCreator()
		    	+"\",\"description\":\""+selectedBook.getPublisher()
		    	+"\",\"media\":[{\"type\":\"image\",\"src\":\""+selectedBook.getThumbnailURL()+"\",\"href\":\""+(Settings.BOOK_URL_PREFIX != null ? Settings.BOOK_URL_PREFIX +selectedBook.getIdentifier(): "http://bookstore.example")
		    	+"\"}],\"properties\":{\""
		    	+ getString(R.string.download)+"\":{\"text\":\"" + getString(R.string.app_name) +"\",\"href\":\"http://bookstore.example\"},\" \":{\"text\":\"Android Market\",\"href\":\"https://market.android.com/details?id=com.example.bookreader\"}}}";
		}
		// Building the JSON is all that happens here; permission checks and posting are left to
		// SocialSharing.
		SocialSharing.fbCheckIfYouCanPostAndPost(json, this);
	}
	

	public void twitterClick(int position) {
		ACSMInfo selectedBook = shownEntry(position);
		Log.d(this, "twitterClick: " + selectedBook.getFile());
		String tweet = "I am reading "+selectedBook.getTitle()+" with "+getString(R.string.app_name)+".";
		SocialSharing.twitter(tweet, this);
	}

	public void emailClick(int position) {
		ACSMInfo selectedBook = shownEntry(position);
		Log.d("emailClick", "Selected " + position + " is " + selectedBook);
		String message = "";
		// The HTML body is short without a creator; with one it adds the cover, creator, publisher
		// and book link.
		if(selectedBook.getCreator()==null || selectedBook.getCreator().equals("")){
			message = "<p>I am reading "+selectedBook.getTitle()+"</p> <a href=\"https://market.android.com/details?id=com.example.bookreader\">"
				+ getString(R.string.download) + " " + getString(R.string.app_name);
		}else{
			message = "<p align=\"center\"><img src=\""+selectedBook.getThumbnailURL()+"\" /></p><p>I am reading " +selectedBook.getTitle() +" from "+selectedBook.getCreator()+" "
					+selectedBook.getPublisher()+". You can find it at <a href=\"" + (Settings.BOOK_URL_PREFIX != null ? Settings.BOOK_URL_PREFIX +selectedBook.getIdentifier() : "http://bookstore.example") + "\">" +
							  "http://bookstore.example" + "</a></p> <a href=\"https://market.android.com/details?id=com.example.bookreader\">"
							+ getString(R.string.download) + " " + getString(R.string.app_name);
		}
		// The book title serves as the mail subject.
		SocialSharing.email(selectedBook.getTitle(), message, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("HomeActivity", "onActivityResult: resultCode=" + resultCode + ", requestCode=" + requestCode);
		// Request codes are tested before result codes: 509 only rescans the folder, 701 does
		// nothing, and only other requests fall through to the resultCode branches.
		if(requestCode == 509)
		{
			browseTo(rootDir);
		}	
		else if(requestCode == 701)
		{
			// nothing to do for this request
		}
		else if ( resultCode == ReaderActivity.RESULT_CODE ){
			Log.d("HomeActivity", data.getExtras().getString("result"));
			Log.d("HomeActivity", "1girnai me result"+data.getExtras().getString("result"));
			Log.d("HomeActivity", "2girnai kai to ReaderActivity.COMMAND_SHOWFILE_ERROR ine:noread");
			// noread from the reader is the one result acted on; any other result string is only
			// logged.
			if ( data.getExtras().getString("result")
					.equals("noread")) {
				boolean isActivated = false;
				// Counts as activated when either the vendor id and password or the adobeid and
				// adobepass pair are both non-empty.
				if ((Settings.vendorid.length() != 0 && Settings.vendorpass
						.length() != 0)
						|| (Settings.adobeid.length() != 0 && Settings.adobepass
								.length() != 0)) {
					isActivated = true;
				}
				if (!isActivated) {
					// Without activation the user is offered the activation screen, opened in
					// wizard mode through the ISWIZARD extra.
					DialogFactory
							.getTwoOptionsDialog(
									this,
									getString(R.string.app_name),
									getString(R.string.activate_before_try_to_read_drm),
									getString(R.string.cosmo_activate_id),
									getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.d("choice", "..." + which);
											if (which == DialogInterface.BUTTON1) {
												Bundle bundle = new Bundle();
												bundle.putBoolean("ISWIZARD",
														true);
												Intent intent = new Intent()
														.setClass(
																HomeGridActivity
																		.getHomeInstance(),
																AdobeIdActivationActivity.class)
														.putExtras(bundle);
												HomeGridActivity.getHomeInstance()
														.startActivity(intent);
												return;
											}
										}
									}).show();
				} else {
					Log.d(this, "HomeGridActivity error_opening");
					// With credentials set the book still could not be opened, so only a generic
					// error is shown.
					DialogFactory.showInfo(this,
							getString(R.string.app_name),
							getString(R.string.error_opening));
				}
			}
		}
		else if(resultCode == FileActivity.RESULT_CODE){
			// The file picker hands back the chosen path under the pathname key.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String filename = bundle.getString("pathname");
				// Only PDF and EPUB files are accepted, matched case-insensitively on the
				// extension.
				if (!filename.toLowerCase().endsWith(".pdf")
						&& !filename.toLowerCase().endsWith(".epub")) {
					DialogFactory.showInfo(HomeGridActivity.this,
							getString(R.string.app_name),
							getString(R.string.add_notsupported));
				} else {
					Log.d("HomeActivity", "Add File: " + filename);
					String dePath = Environment
							.getExternalStorageDirectory().getAbsoluteFile()
							+ "/Digital Editions";
					// The base name is kept: /sdcard/Download/x.epub is copied into Digital
					// Editions as x.epub.
					String f = filename.substring(filename
							.lastIndexOf("/") + 1);
					try {
						FileInputStream copy = new FileInputStream(
								filename);
						// copyToFile reports success as a boolean; only on success is the folder
						// rescanned so the new book appears.
						if (Util.copyToFile(copy, dePath, f)) {
							DialogFactory
									.showInfo(
											HomeGridActivity.this,
											getString(R.string.app_name),
											getString(
													R.string.add_success)
													.replace(
															getString(R.string.book_wildcard),
															f));
							browseTo(rootDir);
						} else {
							DialogFactory
									.showInfo(
											HomeGridActivity.this,
											getString(R.string.app_name),
											getString(
													R.string.add_failure)
													.replace(
															getString(R.string.book_wildcard),
															f));
						}
					} catch (FileNotFoundException e) {
						// A source that cannot be opened is only logged, with no dialog shown.
						Log.e(this, "ERROR Copying file: " + filename
								+ " : " + e.getMessage());
					}
				}
			}
		}
		else {
			// facebook app connect
			DigiBooksApplication.getFacebook().authorizeCallback(requestCode,
					resultCode, data);					
			if(ApplicationSettingsActivity.getInstance()!=null){
				ApplicationSettingsActivity.getInstance().changeFBlbl();
			}
			Log.d("facebookClick", "Authorized " + requestCode + " / "
					+ resultCode);
			
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The only item handled below is add; other items go to the superclass.
		inflater.inflate(R.menu.file_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			Intent intent = new Intent().setClass(HomeGridActivity.this, FileActivity.class);
			// FileActivity.RESULT_CODE doubles as the request code, and the reply is matched on
			// the result code in onActivityResult.
			startActivityForResult(intent, FileActivity.RESULT_CODE);						
			return true;		
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}
