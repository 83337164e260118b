/*
 * Builds one row per title, reusing a recycled view when the list offers one. The icon comes from
 * MenuItems by position, and the row at the selected index is painted dark grey. setSelected moves
 * the highlight and makes the list redraw its rows.
 */
package com.tallelor.android.slidemenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelor.rrsheth.R;

/**
 * The slide menu's rows: each item's icon and title; the selected row is highlighted.
 */
public class MenuAdapter extends ArrayAdapter<String> {

	private final int rowLayout;
	/**
	 * Position 0 is highlighted until setSelected is called.
	 */
	private int selected = 0;

	public MenuAdapter(Context context, int rowLayout, String[] items) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(MenuItems.getResourceDrawable(position));
		((TextView) row.findViewById(R.id.menuTitle)).setText(getItem(position));
		// The background is set in both cases, so a recycled row that was highlighted loses its
		// highlight.
		row.setBackgroundColor(position == selected ? Color.DKGRAY : Color.TRANSPARENT);
		return row;
	}
}
