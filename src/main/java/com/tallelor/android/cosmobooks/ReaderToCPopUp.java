/*
 * Shows the book's table of contents in a list popup; tapping an entry looks up its position,
 * moves the reader there, redraws the page and closes.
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

/**
 * PopUp for the Table of Contents.
 *
 */
public class ReaderToCPopUp extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_reader_list_popup);
		((TextView)findViewById(R.id.title)).setText(R.string.toc);
		findViewById(R.id.edit_close_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		getListView().setDividerHeight(1);

		// Rows come from getToC(); the click handler calls getToC() again and indexes it by row,
		// so both calls must return the entries in the same order.
		getListView().setAdapter(new ArrayAdapter(this, R.layout.cosmo_reader_list_popup_row, R.id.content, ReaderActivity.getInstance().getReadingInfo().getToC()));
	}

	/**
	 * Jumps to the selected Table of Contents entry.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id)
	{
		super.onListItemClick(l, v, pos, id);
		Log.d(this,"onListItemClick.pos="+pos);
		// The entry's text is turned into a bookmark by getToCItemPosition, and the page provider
		// jumps to that bookmark.
		ReaderActivity.getInstance().getPageProvider().gotoBookmark(ReaderActivity.getInstance().getReadingInfo().getToCItemPosition(ReaderActivity.getInstance().getReadingInfo().getToC()[pos]));
		ReaderActivity.getInstance().getPageView().refresh();
		finish();
	}
}
