/*
 * Runs a list-based file picker that starts at the external storage root. It shows folders and
 * .pdf, .epub and .acsm files. Every click goes through browseTo: folders are relisted by fill,
 * and a file goes to openFile. openFile returns the file's name and path to the caller under
 * RESULT_CODE and finishes the activity. Two text rows, current folder and up one level, head the
 * list and are recognised by their text when clicked.
 */
package gr.alverix.android.reader;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File selector activity. Used to select a file for opening.
 */
public class FileActivity extends ListActivity
{
	/**
	 * Intent extra key for the chosen file's bare name.
	 */
	public static final String BUNDLE_FILENAME = "filename";
	/**
	 * Intent extra key for the chosen file's full path.
	 */
	public static final String BUNDLE_PATHNAME = "pathname";
	/**
	 * Chosen once when the class loads, from 0 up to Integer.MAX_VALUE - 1, so callers must
	 * compare against this field; a random value of 0.5 gives 1073741823.
	 */
	public static final int RESULT_CODE = (int)(Integer.MAX_VALUE * Math.random());

	private enum DISPLAYMODE
	{
		ABSOLUTE, RELATIVE;
	};

	/**
	 * Set in onCreate, and moving upward stops here.
	 */
	private File rootDir = null;
	/**
	 * Final, so every listing uses full paths.
	 */
	private final DISPLAYMODE displayMode = DISPLAYMODE.ABSOLUTE;
	private List<String> directoryEntries = new ArrayList<String>();
	private File currentDirectory = new File("/");

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		rootDir = Environment.getExternalStorageDirectory();
		browseTo(rootDir);
	}

	private void browseTo(File aDirectory)
	{
		if (aDirectory != null)
		{
			if (aDirectory.isDirectory())
			{
				currentDirectory = aDirectory;
				// listFiles gives null when the folder can't be read, and the shown list is then
				// left as it is.
				if (aDirectory.listFiles() != null)
				{
					fill(aDirectory.listFiles());
				}
			}
			else
			{
				// Any path that is not a folder is taken as the chosen file.
				openFile(aDirectory);
			}
		}
	}

	private void fill(File[] files)
	{
		// Row 0 is always the current-folder label and row 1 is the up label unless at the root;
		// onListItemClick depends on this layout.
		directoryEntries.clear();
		// Add the Current directory entry
		directoryEntries.add(getString(R.string.current_dir));
		// Are we already at the root?
		if (!currentDirectory.equals(rootDir) && currentDirectory.getParent() != null)
		{
			directoryEntries.add(getString(R.string.up_one_level));
		}
		switch (displayMode)
		{
		case ABSOLUTE:
			for (File file : files)
			{
				// The extension test ignores case, so "/sdcard/Book.Pdf" becomes
				// "/SDCARD/BOOK.PDF" and matches; other files are hidden.
				if (file.isDirectory() || file.getPath().toUpperCase().endsWith(".PDF") || file.getPath().toUpperCase().endsWith(".EPUB") || file.getPath().toUpperCase().endsWith(".ACSM"))
					directoryEntries.add(file.getPath());
			}
			break;
		case RELATIVE: // On relative Mode, we have to add the current-path to the beginning
			// The folder prefix is cut off, so in /sdcard the file /sdcard/a.pdf shows as
			// "/a.pdf", and onListItemClick adds the prefix back.
			int currentPathStringLenght = currentDirectory.getAbsolutePath().length();
			for (File file : files)
			{
				if (file.isDirectory() || file.getAbsolutePath().toUpperCase().endsWith(".PDF") || file.getAbsolutePath().toUpperCase().endsWith(".EPUB") || file.getAbsolutePath().toUpperCase().endsWith(".ACSM"))
					directoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
			}
			break;
		}

		// A new adapter is built over the shared list on each fill.
		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this, R.layout.file_row, directoryEntries);

		this.setListAdapter(directoryList);
	}

	private void upOneLevel()
	{
		// At the root only a log line is written and nothing is relisted.
		if (currentDirectory.equals(rootDir))
			Log.d("Files Root", "Root Reached");
		else if (currentDirectory.getParent() != null)
			this.browseTo(currentDirectory.getParentFile());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int selectionRowID = position;
		// The position indexes directoryEntries directly because the adapter was built from that
		// same list.
		String selectedFileString = directoryEntries.get(selectionRowID);
		Log.d("FileActivity", "Selected " + position + " is " + selectedFileString);
		if (selectedFileString.equals(getString(R.string.current_dir)))
		{
			// Refresh
			this.browseTo(currentDirectory);
		}
		else if (selectedFileString.equals(getString(R.string.up_one_level)))
		{
			this.upOneLevel();
		}
		else
		{
			File clickedFile = null;
			switch (displayMode)
			{
			case ABSOLUTE:
				clickedFile = new File(directoryEntries.get(selectionRowID));
				break;
			case RELATIVE:
				clickedFile = new File(currentDirectory.getAbsolutePath() + directoryEntries.get(selectionRowID));
				break;
			default:
				break;
			}

			if (clickedFile != null)
			{
				this.browseTo(clickedFile);
			}
		}
		super.onListItemClick(l, v, position, id);
	}

	private void openFile(File aFile)
	{
		try
		{
			Intent intent = new Intent();
			// The bare name and the full path both go back to the caller, and finish then returns
			// control to it.
			intent.putExtra(BUNDLE_FILENAME, aFile.getName());
			intent.putExtra(BUNDLE_PATHNAME, aFile.getPath());
			setResult(RESULT_CODE, intent);
			finish();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
