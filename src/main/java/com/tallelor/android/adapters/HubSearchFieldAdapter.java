/*
 * Lists a department's search fields by label, with a check on the field Hub reports as current.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.tallelor.android.hub.Hub;
import com.tallelor.hub.media.SearchField;

import java.util.List;

/**
 * The department's search fields by label, the current one checked.
 */
public class HubSearchFieldAdapter extends ArrayAdapter<SearchField> {

	public HubSearchFieldAdapter(Activity context, List<SearchField> objects) {
		// The single-choice row is a CheckedTextView, which getView relies on.
		super(context, android.R.layout.simple_list_item_single_choice, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView v = (CheckedTextView) super.getView(position, convertView, parent);
		v.setText(getItem(position).getLabel());
		// The check state comes from Hub, so redraw the list after the search field changes.
		v.setChecked(Hub.isSearchField(getItem(position)));
		return v;
	}
}
