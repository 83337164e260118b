/*
 * Shows account-type choices as list rows, each with a radio button and a label, and keeps one
 * choice in the static selectedPosition and in Settings.accountTypeSelected. Each time getView
 * binds a row, it first works out selectedPosition again from the Settings value, then checks the
 * row whose position matches. A touch on either the label or the radio button writes positions 0
 * and 1 back to Settings and to a preferences editor. It then calls notifyDataSetChanged, so the
 * visible rows redraw from the new value.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

public class AccountsSelectorAdapter extends BaseAdapter {

	/** Parent Context. */
	private Activity parentActivity;
	/** The inflater used to turn XML into Views. */
	private LayoutInflater inflater;

	/**
	 * Static, so every adapter instance shares it; -1 means nothing is chosen yet, and getView
	 * overwrites it from Settings before using it.
	 */
	private static int selectedPosition = -1;

	private ArrayList<String> options;

	public AccountsSelectorAdapter(Activity activity,
			ArrayList<String> fileNames) {
		this.parentActivity = activity;

		options = fileNames;

		this.inflater = (LayoutInflater) parentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parentView) {

		// Don't inflate it unless we have to for efficiency sake.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.account_selector_row, parentView,
					false);
		}

		final String item = getItem(pos);

		if (item != null) {

			// Sets the stored name to a fixed casing and maps it to position 0 or 1; a non-empty
			// name that matches neither leaves selectedPosition as it was, and a null or empty
			// name falls back to position 0.
			if (Settings.accountTypeSelected != null
					&& Settings.accountTypeSelected.length() != 0) {
				if (Settings.accountTypeSelected.equalsIgnoreCase("Cosmote")) {
					Settings.accountTypeSelected = "Cosmote";
					selectedPosition = 0;
				} else if (Settings.accountTypeSelected
						.equalsIgnoreCase("Adobe")) {
					Settings.accountTypeSelected = "Adobe";
					selectedPosition = 1;
				}
			} else {
				Settings.accountTypeSelected = "Cosmote";
				selectedPosition = 0;
			}

			// The preferences file is named after the app_name string resource.
			SharedPreferences settings = parentActivity
					.getApplication()
					.getSharedPreferences(
							parentActivity.getString(R.string.app_name),
							Context.MODE_PRIVATE);

			// Each bound row gets its own editor, which the touch listeners below capture.
			final SharedPreferences.Editor editor = settings.edit();

			editor.clear();

			RadioButton r = (RadioButton) view
					.findViewById(R.id.accounts_select_option);

			// For example, with selectedPosition 1, only the row at pos 1 is checked.
			r.setChecked(selectedPosition == pos);

			final TextView col = (TextView) view
					.findViewById(R.id.accounts_option_col);

			col.setText(item);

			// Returns false so the touch is not consumed and the view's own touch handling still
			// runs.
			col.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					Log.i("Selected position", "position" + pos);

					selectedPosition = pos;

					if (selectedPosition == 0) {
						editor.putString("accounttypeselected", "Cosmote");
						Settings.accountTypeSelected = "Cosmote";
					} else if (selectedPosition == 1) {
						editor.putString("accounttypeselected", "Adobe");
						Settings.accountTypeSelected = "Adobe";
					}

					// The redraw runs getView again, which reads Settings again; touching a row at
					// position 2 or higher therefore leaves Settings unchanged, and the check goes
					// back to the earlier row.
					notifyDataSetChanged();

					return false;
				}
			});

			// Same handling as the label, so either part of the row selects it.
			r.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					Log.i("Selected position", "position" + pos);

					selectedPosition = pos;

					if (selectedPosition == 0) {
						editor.putString("accounttypeselected", "Cosmote");
						Settings.accountTypeSelected = "Cosmote";
					} else if (selectedPosition == 1) {
						editor.putString("accounttypeselected", "Adobe");
						Settings.accountTypeSelected = "Adobe";
					}

					notifyDataSetChanged();

					return false;
				}
			});

		}
		return view;
	}

	public void onRadioButtonClick(View v) {
		Log.i("00000000000", "0000000000");
	}

	@Override
	public int getCount() {
		Log.i("getCount", "getCount" + options.size());
		return options.size();
	}

	@Override
	public String getItem(int index) {
		// An index outside the list throws IndexOutOfBoundsException from ArrayList.get.
		return options.get(index);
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

		// Views of this type are not recycled, so getView inflates a new row for each bind.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
