/*
 * Shows the current book's notes in a list popup; tapping a row moves the reader to that note,
 * redraws the page and closes. The close button only finishes, while the add button first asks the
 * reader to open its note editor and then finishes.
 */
package com.tallelor.android.cosmobooks;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReaderActivity;

/**
 * PopUp for the notes.
 *
 */
public class ReaderNotesPopUp extends ListActivity
{
	/** The cached notes. */
	private String[] nt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_reader_list_popup_notes);
		findViewById(R.id.edit_close_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.add_note_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ReaderActivity.getInstance().showNoteEditor();
				finish();
			}
		});

		getListView().setDividerHeight(1);


		// Kept in a field because onListItemClick indexes it; the row texts are built from this
		// same array, so row pos lines up with nt[pos].
		nt=ReaderActivity.getInstance().getReadingInfo().getNotesArray();
		String[] nttxt=ReaderActivity.getInstance().getReadingInfo().getNotesTextArray(nt);
		getListView().setAdapter(new ArrayAdapter(this, R.layout.cosmo_reader_list_popup_row, R.id.content, nttxt));
	}

	/**
	 * Jumps to the selected note.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id)
	{
		super.onListItemClick(l, v, pos, id);
		Log.d(this,"onListItemClick.pos="+pos);
		ReaderActivity.getInstance().getPageProvider().gotoBookmark(nt[pos]);
		// Redraw after the jump so the new position is shown before the popup closes.
		ReaderActivity.getInstance().getPageView().refresh();
		finish();
	}
}
