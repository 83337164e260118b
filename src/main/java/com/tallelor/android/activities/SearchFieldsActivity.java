/*
 * Lists the hub's search fields, and when one is tapped it becomes the hub's current search field
 * and the screen closes.
 */
package com.tallelor.android.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tallelor.android.adapters.HubSearchFieldAdapter;
import com.tallelor.android.hub.Hub;
import com.tallelor.hub.media.SearchField;
import com.tallelor.rrsheth.R;

public class SearchFieldsActivity extends ListActivity {

	public static final int REQUEST = 534;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfields);
		getListView().setAdapter(
					new HubSearchFieldAdapter(this, Hub.getSearchFieldsList()));		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		// The cast assumes the adapter returns SearchField items for its positions.
		SearchField selected = (SearchField) getListView().getItemAtPosition(pos);		
		Hub.setCurrentSearchField(selected);
		finish();
	}
}
