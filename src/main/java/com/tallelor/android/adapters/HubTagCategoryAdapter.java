/*
 * Lists tag categories as plain one-line rows showing each category's label.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallelor.hub.media.NameLabelPair;

import java.util.List;

/**
 * The department's tag categories by label.
 */
public class HubTagCategoryAdapter extends ArrayAdapter<NameLabelPair> {

	public HubTagCategoryAdapter(Activity context, List<NameLabelPair> objects) {
		// The platform one-line row is a TextView, which getView casts to.
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		// The label replaces the toString text bound by the superclass.
		v.setText(getItem(position).getLabel());
		return v;
	}
}
