/*
 * Takes a title and a file from the intent extras and shows both in a list through RenameAdapter.
 * Save writes the static textString as the file's new title metadata and saves the metadata.
 * Cancel, Save and a tap on any list item all close the screen. The title, file and text are kept
 * in static fields shared with other code.
 */
package com.tallelor.android.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tallelor.android.adapters.RenameAdapter;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.DocumentMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RenameActivity extends ListActivity {
	private static RenameActivity instance;
	private Button save;
	private Button cancel;
	public static String textString="";
	public static String title="";
	public static String file="";
	
	
	public static RenameActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(this,"on create");
		setContentView(R.layout.rename_new);
		
		instance = this;
		
		// The launching intent must carry extras, and those extras should hold the title and file
		// keys.
		Bundle bundle = this.getIntent().getExtras();
	    
	      
	    	title = bundle.getString("title");
	    	Log.d(this, "1bundle.getString(title)"+bundle.getString(title));
		    Log.d(this, "1title"+title);
		    
	    	file = bundle.getString("file");
	    	Log.d(this, "bundle.getString(title)"+bundle.getString(title));
		    Log.d(this, "title"+title);
	   
	    	
	    	Log.d(this, "2bundle.getString(file)"+bundle.getString(file));
		    Log.d(this, "2file"+file);
		
		save = (Button) findViewById(R.id.order);
		save.setText("Save");
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d(this,"sto save exo textString:"+RenameActivity.textString);
				// An empty textString writes nothing, so Save then acts like Cancel.
				if(RenameActivity.textString.length() > 0){
					Map<String, String> myMap = new HashMap<String, String>();
					myMap.put("title", RenameActivity.textString);

					// The title goes in as a one-entry map under the key title, keyed by the file
					// taken from the extras.
					DocumentMetadata.setTitle(file, myMap);
					DocumentMetadata.saveMetadata();
					
					 
				}
				// Cleared on every Save so the next rename starts with no pending text.
				RenameActivity.textString = "";
				finish();
			}
	       });
		Log.d(this,"rename_file5");
		// List order is fixed: the title at position 0 and the file at position 1.
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(title);
		titles.add(file);
		Log.d(this,"sto rename exo title:"+title);
		RenameAdapter entries = new RenameAdapter(RenameActivity.this,
				titles);
		getListView().setAdapter(entries);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
	
		finish();
	}
}
