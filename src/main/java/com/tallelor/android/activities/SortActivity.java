/*
 * Presents the library's sort field and order as radio buttons preset from DocumentsOrganization.
 * Done copies the choice back into DocumentsOrganization's static fields and saves them; Cancel
 * leaves those fields as they were.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;

import com.tallelor.android.ThemeManager;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.DocumentsOrganization.SORT_FIELD;
import com.tallelor.android.util.DocumentsOrganization.SORT_ORDER;
import com.tallelor.rrsheth.R;

/**
 * Chooses the field and order of the local library list. Done keeps both in files.org through
 * DocumentsOrganization; HomeActivity starts this for request 509 and re-reads the list on return.
 */
public class SortActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both theme layouts must use the same view ids, because the lookups below don't depend on
		// the theme.
		setContentView(ThemeManager.SIMPLETHEME ? R.layout.sortnew : R.layout.fst_sortnew);

		final RadioButton title = (RadioButton) findViewById(R.id.first_rd_btn);
		final RadioButton author = (RadioButton) findViewById(R.id.second_rd_btn);
		final RadioButton date = (RadioButton) findViewById(R.id.third_rd_btn);
		final RadioButton asc = (RadioButton) findViewById(R.id.fourth_rd_btn);
		final RadioButton desc = (RadioButton) findViewById(R.id.fifth_rd_btn);
		// The buttons are preset from the current static values. If sortField is none of the
		// three, no field button starts checked.
		title.setChecked(DocumentsOrganization.sortField == SORT_FIELD.TITLE);
		author.setChecked(DocumentsOrganization.sortField == SORT_FIELD.AUTHOR);
		date.setChecked(DocumentsOrganization.sortField == SORT_FIELD.DATE);
		asc.setChecked(DocumentsOrganization.sortOrder == SORT_ORDER.ASC);
		desc.setChecked(DocumentsOrganization.sortOrder == SORT_ORDER.DESC);

		findViewById(R.id.done).setOnClickListener(v -> {
			// Checked in the order title, then author, so anything else, including nothing
			// checked, becomes DATE. Likewise any order other than ascending becomes DESC.
			DocumentsOrganization.sortField = title.isChecked() ? SORT_FIELD.TITLE
					: author.isChecked() ? SORT_FIELD.AUTHOR : SORT_FIELD.DATE;
			DocumentsOrganization.sortOrder = asc.isChecked() ? SORT_ORDER.ASC : SORT_ORDER.DESC;
			// The choice is saved before finish, so the screen that started this one reads the new
			// order when it returns.
			DocumentsOrganization.save();
			finish();
		});
		// Cancel leaves the sort fields exactly as they were.
		findViewById(R.id.cancel).setOnClickListener(v -> finish());
	}
}
