/*
 * Lists file and folder names from the caller's list, each with an icon chosen from the name
 * alone. getItem walks the list up to the index and returns null past the end; getView then leaves
 * that row's text and image as they were. The first rule that fits sets the icon: a name
 * containing the DROPBOX_FOLDER constant gets the app logo. Otherwise, when insideDE is set, the
 * icon follows a known book extension. Otherwise a name with a dot counts as a file and one
 * without counts as a folder.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

public class DBFileListAdapter extends BaseAdapter {

	/** Parent Context. */
	private Activity parentActivity;
	/** List of files. */
	private ArrayList<String> files;
	/** The inflater used to turn XML into Views. */
	private LayoutInflater inflater;

	/**
	 * Unboxed during icon selection, so it must be non-null whenever a name fails the folder
	 * check.
	 */
	private Boolean insideDE;

	public DBFileListAdapter(Activity activity, ArrayList<String> fileNames,
			Boolean insideDE) {
		this.parentActivity = activity;

		files = fileNames;
		this.inflater = (LayoutInflater) parentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.insideDE = insideDE;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parentView) {

		// Don't inflate it unless we have to for efficiency sake.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.db_file_listview_row, parentView,
					false);
		}

		// Every bind resets the background to transparent.
		view.setBackgroundColor(Color.TRANSPARENT);

		ImageView fileImage = (ImageView) view
				.findViewById(R.id.DBlist_file_image);

		TextView textViewA = (TextView) view.findViewById(R.id.DBlist_file_name);

		final String item = getItem(pos);

		if (item != null) {
			textViewA.setText(item);

			// Set Image.
			if (item.contains(ApplicationSettingsActivity.DROPBOX_FOLDER)) {
				fileImage.setImageResource(R.drawable.icn_logo_digibooks);
			} else if (insideDE) {
				if (item.contains(".etb") || item.contains(".ETB")) {
					fileImage.setImageResource(R.drawable.etb);
				} else if (item.contains(".pdf") || item.contains(".PDF")) {
					fileImage.setImageResource(R.drawable.pdficon);
				} else if (item.contains(".epub") || item.contains(".EPUB")) {
					fileImage.setImageResource(R.drawable.epubicon);
				}
			} else if (item.contains(".")) {
				fileImage.setImageResource(R.drawable.file_image);
			} else {
				fileImage.setImageResource(R.drawable.folder);
			}

		}
		return view;
	}

	@Override
	public int getCount() {
		Log.i("getCount", "getCount" + files.size());
		return files.size();
	}

	/**
	 * A linear walk; an index past the end or a negative index returns null.
	 */
	@Override
	public String getItem(int index) {

		int cur = 0;
		for (String q : files) {
			if (cur == index) {
				Log.i("return q", "return q" + q);
				return q;
			}
			cur++;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getItemViewType(int pos) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
