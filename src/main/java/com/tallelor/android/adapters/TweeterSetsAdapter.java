/*
 * Shows the tweet options as radio rows and keeps the tapped option in
 * SocialSharing.twitterOptionSelected. That value is persisted only when Settings.saveSettings
 * runs.
 */
package com.tallelor.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

/**
 * List adapter for the tweet setting, as FacebookPostSettsAdapter is for Facebook: rows 0, 1, 2
 * set SocialSharing.twitterOptionSelected to "always", "once", "never" (the default).
 */
public class TweeterSetsAdapter extends BaseAdapter {

	/**
	 * Row pos maps to OPTIONS[pos], so the label list must follow the same order. A label list
	 * with more than three entries makes getView index past the array.
	 */
	private static final String[] OPTIONS = { SocialSharing.POST_ALWAYS, SocialSharing.POST_ONCE, SocialSharing.POST_NEVER };
	private final ArrayList<String> options;
	private final LayoutInflater inflater;

	public TweeterSetsAdapter(Activity activity, ArrayList<String> options) {
		this.options = options;
		inflater = activity.getLayoutInflater();
		// A null or empty choice becomes POST_NEVER, so a row is checked on first show.
		if (SocialSharing.twitterOptionSelected == null || SocialSharing.twitterOptionSelected.length() == 0) {
			SocialSharing.twitterOptionSelected = SocialSharing.POST_NEVER;
		}
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Recycled rows are rebound, including fresh listeners below.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.tweeter_tweet_row, parent, false);
		RadioButton radio = (RadioButton) view.findViewById(R.id.tweeter_select_option);
		// The comparison ignores case, so a stored value differing only in case still checks its
		// row.
		radio.setChecked(OPTIONS[pos].equalsIgnoreCase(SocialSharing.twitterOptionSelected));
		TextView text = (TextView) view.findViewById(R.id.tweeter_option_col);
		text.setText(getItem(pos));
		// One listener serves both the radio button and its label, so tapping either selects the
		// row. Setting it replaces the listener left on a recycled view.
		View.OnClickListener select = new View.OnClickListener() {
			public void onClick(View v) {
				// Only the static field changes here; nothing is written to preferences.
				SocialSharing.twitterOptionSelected = OPTIONS[pos];
				// Redraws every row so the previously chosen one loses its check.
				notifyDataSetChanged();
			}
		};
		radio.setOnClickListener(select);
		text.setOnClickListener(select);
		return view;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public String getItem(int pos) {
		return options.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
