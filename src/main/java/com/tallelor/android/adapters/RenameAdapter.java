/*
 * Shows one row holding the current title and an input whose text is copied into
 * RenameActivity.textString on every edit, ready for the rename screen to read.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelor.android.activities.RenameActivity;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

/**
 * The one row of RenameActivity: the current title (entries[0]; entries[1] is the file) and a field
 * for the new one, whose text goes to RenameActivity.textString as it is typed.
 */
public class RenameAdapter extends BaseAdapter {

	private final Activity activity;
	/**
	 * Only index 0 is read here; the list must hold at least one element.
	 */
	private final ArrayList<String> entries;

	public RenameAdapter(Activity activity, ArrayList<String> entries) {
		this.activity = activity;
		this.entries = entries;
		// Cleared on construction, so text from an earlier rename doesn't carry over. It stays
		// empty until the user types.
		RenameActivity.textString = "";
	}

	@Override
	public int getCount() {
		// Always one row, however many entries there are.
		return 1;
	}

	@Override
	public String getItem(int position) {
		// The position is ignored; the one row always shows the first entry.
		return entries.get(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The watcher is attached only on a fresh inflate, so a recycled row never gets a
			// second one.
			row = activity.getLayoutInflater().inflate(R.layout.rename_row, parent, false);
			((EditText) row.findViewById(R.id.newTitle)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// Each edit overwrites the static with the whole text; clearing the field
					// leaves an empty string.
					RenameActivity.textString = s.toString();
				}
			});
		}
		((TextView) row.findViewById(R.id.oldTitle)).setText(getItem(position));
		return row;
	}
}
