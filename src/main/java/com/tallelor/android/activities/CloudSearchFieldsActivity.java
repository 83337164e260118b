/*
 * Offers the four cloud search fields as a list and, on a tap, stores the matching
 * Cloud.SEARCH_FIELD in the shared static Cloud.searchField before closing. The choice is not
 * returned as an activity result, so the caller reads Cloud.searchField afterwards.
 */
package com.tallelor.android.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallelor.android.cloud.Cloud;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchFieldsActivity extends ListActivity {

	public static final int REQUEST = 713;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfields);

		List<String> fields = new ArrayList<String>();
		fields.add(getString(R.string.search_isbn));
		fields.add(getString(R.string.search_author));
		fields.add(getString(R.string.search_title));
		fields.add(getString(R.string.search_text));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fields);
		getListView().setAdapter(adapter);

	}


	// set the cloud search field from the selected entry
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);

		// The row is mapped back by comparing its text with the same string resources that built
		// the list, so the match holds in any locale; a row matching none leaves the search field
		// unchanged, though the screen still finishes.
		String selected = (String)getListView().getItemAtPosition(pos);

		if (selected.equals(getString(R.string.search_isbn))) {
			Cloud.searchField = Cloud.SEARCH_FIELD.ISBN;
		} else if (selected.equals(getString(R.string.search_author))) {
			Cloud.searchField = Cloud.SEARCH_FIELD.AUTHOR;
		} else if (selected.equals(getString(R.string.search_title))) {
			Cloud.searchField = Cloud.SEARCH_FIELD.TITLE;
		} else if (selected.equals(getString(R.string.search_text))) {
			Cloud.searchField = Cloud.SEARCH_FIELD.TEXT;
		}


		// close the list
		finish();


	}

}
