/*
 * Shows name/label pairs as a multiple-choice checklist for one tag category. The adapter stores
 * no checked state. Each bind asks Hub.getTags() whether the pair's name is selected under this
 * category, while the label is what is displayed.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.tallelor.android.hub.Hub;
import com.tallelor.hub.media.NameLabelPair;

import java.util.List;

public class HubTagAdapter extends ArrayAdapter<NameLabelPair>  {

	private String category;

	public HubTagAdapter(Activity context, List<NameLabelPair> objects, String category) {
		super(context, 0, objects);
		this.category=category;
	}

	public String getCategory() {
		return category;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView v = (CheckedTextView)convertView;
		if (v==null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (CheckedTextView)vi.inflate(android.R.layout.simple_list_item_multiple_choice, null);
		}
		NameLabelPair item = getItem(position);
		if (item != null) {
			v.setText(item.getLabel());
			// Recomputed on every bind, so a recycled row shows this tag's state rather than the
			// previous one's.
			v.setChecked(Hub.getTags().isSelected(category, item.getName()));
		}
		return v;
	}

}
