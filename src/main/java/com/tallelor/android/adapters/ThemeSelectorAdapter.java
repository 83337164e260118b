/*
 * Shows one radio row per theme name, checked from ThemeManager's flags. A tap stores the chosen
 * theme, redraws the rows and shows a notice that a restart is needed.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.tallelor.android.ThemeManager;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

/**
 * The rows of ThemeActivity, one radio button per theme (0 standard, 1 special). A tap stores the
 * choice through ThemeManager; screens built afterwards use that theme's layouts.
 */
public class ThemeSelectorAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<String> options;

	public ThemeSelectorAdapter(Activity activity, ArrayList<String> options) {
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		// The count follows the options list, but only position 0 means the standard theme; every
		// other position maps to the special one.
		return options.size();
	}

	@Override
	public String getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RadioButton row = (RadioButton) (convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.themeactivity_row_layout, parent, false));
		row.setText(getItem(position));
		// The check state comes from ThemeManager's flags, not from this list, so it shows
		// whatever the flags hold at the moment of drawing.
		row.setChecked(position == 0 ? ThemeManager.SIMPLETHEME : ThemeManager.SPECIALTHEME);
		row.setOnClickListener(v -> {
			// Position 0 stores "simple"; any other position stores "special".
			ThemeManager.setThemeStoredPref(activity, position == 0 ? "simple" : "special");
			// Redraws the rows so each check re-reads the flags.
			notifyDataSetChanged();
			DialogFactory.showInfoAndClose(activity, activity.getString(R.string.app_name),
					activity.getString(R.string.restart_needed));
		});
		return row;
	}
}
