/*
 * Offers the app languages from Settings.language_name in a spinner that opens on the stored
 * locale. Done sets the matching code as the locale, resets the catalog if it exists, starts a hub
 * re-initialisation and saves the settings.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.tallelor.android.Settings;
import com.tallelor.android.hub.HubInitTask;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class SelectLanguageActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combodialog);		
		final Spinner language = (Spinner) findViewById(R.id.language);		
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Settings.language_name);
		languageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		language.setAdapter(languageAdapter);
		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Names and codes are parallel arrays: spinner position i maps to
				// language_code[i].
				Settings.locale = Settings.language_code[language.getSelectedItemPosition()];
				Log.d(SelectLanguageActivity.class.getSimpleName(),"Selected language is: "+Settings.locale);
				// The reload flag and the catalog reset come before HubInitTask starts.
				Settings.hubNeedsReload = true;
				if (BooksCatalogActivity.getInstance() != null) {					
					BooksCatalogActivity.getInstance().reset();
				}
				new HubInitTask().execute();
				Settings.saveSettings(SelectLanguageActivity.this);
				finish();
			}
		});
		Log.d(this, "storedLanguage=" + Settings.locale);
		// The loop runs over the spinner's count and indexes language_code with it, so both arrays
		// need the same length; with no match the first language stays selected.
		for (int i = 0; i < language.getCount(); i++) {
			if (Settings.language_code[i].equals(Settings.locale)) {
				language.setSelection(i, false);
				break;
			}
		}		
	}
}
