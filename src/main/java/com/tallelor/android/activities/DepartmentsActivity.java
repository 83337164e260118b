/*
 * Lists the departments from Hub and, when one is tapped, stores it as Hub's current department
 * and closes, so the caller reads the choice from Hub rather than from a result.
 */
package com.tallelor.android.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tallelor.android.adapters.HubDepartmentAdapter;
import com.tallelor.android.hub.Hub;
import com.tallelor.hub.media.NameLabelPair;
import com.tallelor.rrsheth.R;

public class DepartmentsActivity extends ListActivity {
	// Request Id for starting the activity
	public static final int REQUEST = 0x0000027f;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.departments);
		getListView().setAdapter(
				new HubDepartmentAdapter(this, Hub.getDepartmentsList()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The cast relies on the adapter's items being NameLabelPair objects.
		NameLabelPair obj = (NameLabelPair) getListView().getItemAtPosition(
				position);
		Hub.setCurrentDepartment(obj);
		// Finishing only after the department is set means it is already stored when the caller
		// resumes.
		finish();
	}
}
