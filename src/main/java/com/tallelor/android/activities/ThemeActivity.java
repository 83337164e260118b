/*
 * Shows a list of two theme choices (the standard and special theme strings) through a
 * ThemeSelectorAdapter, with a cancel button that closes the screen. The adapter is built in
 * onCreate and only attached to the list view in onResume, so the list fills once the activity
 * resumes.
 */
package com.tallelor.android.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tallelor.android.adapters.ThemeSelectorAdapter;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;

/**
 * Class description: A miniature activity that displays a list of available
 * themes for the application.
 */

public class ThemeActivity extends ListActivity {

	// GUI references.
	private static ThemeSelectorAdapter adapter;
	private Button cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.themeactivity_layout);

		// The cancel button.
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();

			}

		});

		ArrayList<String> options = new ArrayList<String>();
		options.add(getString(R.string.standard_theme));
		options.add(getString(R.string.special_theme));

		// The adapter sits in a static field, so each new creation replaces the one built by any
		// earlier instance.
		adapter = new ThemeSelectorAdapter(this, options);

	}

	@Override
	protected void onResume() {

		super.onResume();
		// onCreate always runs before onResume, so the adapter is set by now. This runs on every
		// resume and reattaches the same adapter.
		getListView().setAdapter(adapter);
	}

}
