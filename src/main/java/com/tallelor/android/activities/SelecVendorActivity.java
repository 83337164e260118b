/*
 * Loads the vendor titles and methods saved as strings split by '#' in the vendorprefs preferences
 * into two static parallel lists. The titles fill a spinner that opens on the stored vendor title.
 * Done saves the method and title at the chosen position into Settings.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelecVendorActivity extends Activity {
	/**
	 * Parallel lists: the title at a position belongs to the method at the same position; each
	 * starts as one empty string until initArrays replaces it.
	 */
	public static List<String> vendorTitles = Arrays.asList("");
	public static List<String> vendorMethods = Arrays.asList("");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combodialog);
		
		initArrays();
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.vendors_list_ctrlr_title);
		
		TextView changesTime = (TextView) findViewById(R.id.changes_effect_time);
		changesTime.setText(R.string.vendors_select_info);
				
		final Spinner vendor = (Spinner) findViewById(R.id.language);		
		
		ArrayAdapter<String> vendorAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, vendorTitles);
		vendorAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		vendor.setAdapter(vendorAdapter);
		
		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Log.d(SelecVendorActivity.class.getSimpleName(),"on click vazi Settings.vendorMethodSelected" + Settings.vendorMethodSelected);
				int pos = vendor.getSelectedItemPosition();
				// A position of -1 (nothing selected) or past the end of either list saves
				// nothing, but the screen still closes.
				if (pos >= 0 && pos < vendorMethods.size() && pos < vendorTitles.size()) {
					Settings.vendorMethodSelected = vendorMethods.get(pos);
					Settings.vendorTitleSelected = vendorTitles.get(pos);
					Settings.saveSettings(SelecVendorActivity.this);
				}
				finish();
			}
		});
		
		// The spinner's count equals vendorTitles' size because the adapter is built on that list;
		// with no match the first entry stays selected.
		for (int i = 0; i < vendor.getCount(); i++) {
			if (vendorTitles.get(i).equals(Settings.vendorTitleSelected)) {
				vendor.setSelection(i, false);
				break;
			}
		}		
	}
	/**
	 * Needs HomeActivity.getInstance() to be non-null, since the preferences are reached through
	 * its application.
	 */
	public static void initArrays(){
		SharedPreferences settings = HomeActivity.getInstance().getApplication().getSharedPreferences("vendorprefs", MODE_PRIVATE);
		//get the titles and methods string and convert them in array by splitting "#"
		Log.d("initArrays","initArrays");
		String curTitles = settings.getString("vendorstitleslist", "");
		String curMethods = settings.getString("vendorsmethodslist", "");
		 
		Log.d("initArrays","current vendorstitleslist :" + curTitles);
		Log.d("initArrays","current vendorsmethodslist :" + curMethods);
		
			Log.d("initArrays","mi arxikopiimeno");
			// split drops trailing empty parts, so "a#b#" gives ["a","b"]; an empty stored string
			// gives [""], which the next loop removes, leaving an empty list.
			SelecVendorActivity.vendorTitles = new ArrayList<String>(Arrays.asList(curTitles.split("#")));

		 for(int i=0;i<SelecVendorActivity.vendorTitles.size();i++)
			 if(SelecVendorActivity.vendorTitles.get(i).length() ==0)
			 SelecVendorActivity.vendorTitles.remove(i);
		 
		for(int i=0;i<SelecVendorActivity.vendorTitles.size();i++)
			 Log.d("initArrays","current vendorstitles array from string :"+SelecVendorActivity.vendorTitles.get(i));
		 
		// Methods are split the same way, and a position in this list pairs with the same position
		// in vendorTitles.
		SelecVendorActivity.vendorMethods = new ArrayList<String>(Arrays.asList(curMethods.split("#")));

		for(int i=0;i<SelecVendorActivity.vendorMethods.size();i++)
			 if(SelecVendorActivity.vendorMethods.get(i).length() ==0)
			 SelecVendorActivity.vendorMethods.remove(i);
		 
		
		 for(int i=0;i<SelecVendorActivity.vendorMethods.size();i++)
			 Log.d("initArrays","current vendorsmethods array from string :"+SelecVendorActivity.vendorMethods.get(i));
	}
}
