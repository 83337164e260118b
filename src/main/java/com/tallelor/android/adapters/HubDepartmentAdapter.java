/*
 * Lists the shop's departments by label, with a check on the department Hub reports as current.
 */
package com.tallelor.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.tallelor.android.hub.Hub;
import com.tallelor.hub.media.NameLabelPair;

import java.util.List;

/**
 * The shop's departments by label, the current one checked.
 */
public class HubDepartmentAdapter extends ArrayAdapter<NameLabelPair> {

	public HubDepartmentAdapter(Context context, List<NameLabelPair> objects) {
		// The platform's single-choice row is a CheckedTextView, which getView casts to.
		super(context, android.R.layout.simple_list_item_single_choice, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView v = (CheckedTextView) super.getView(position, convertView, parent);
		// Replaces the toString text that the superclass bound.
		v.setText(getItem(position).getLabel());
		// The check comes from Hub, not from the list's selection, so redraw the list after the
		// department changes.
		v.setChecked(Hub.isCurrentDepartment(getItem(position)));
		return v;
	}
}
