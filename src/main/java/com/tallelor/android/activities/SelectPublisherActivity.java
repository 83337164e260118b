/*
 * Lets the user choose a publisher by country. The country spinner drives the publisher list from
 * Cloud, and both spinners open on the publisher that matches Settings.base. Done compares the
 * chosen publisher's API URL with Settings.base. Only when it differs does it reset the login,
 * replace the store URLs, reset the catalog, start a hub re-initialisation and save the settings.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.tallelor.android.Settings;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.hub.HubInitTask;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class SelectPublisherActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectpublisher);
		final Spinner country = (Spinner) findViewById(R.id.country);		
		final Spinner publisher = (Spinner) findViewById(R.id.publisher);		
		Button done = (Button) findViewById(R.id.done);
		String [] countries = Cloud.getActiveCountries(); 
		// With no active countries both spinners are disabled and Done only closes, so the code
		// below never runs on an empty adapter.
		if(countries.length == 0){
			done.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {					
					finish();
				}
			});
			country.setEnabled(false);
			publisher.setEnabled(false);
			return;
		} 
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, countries);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		country.setAdapter(countryAdapter);
		
		// The first list comes from whichever country the country spinner selects at this point,
		// before the stored country is restored below.
		ArrayAdapter<String> publisherAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Cloud.getPublishersForCountry(country.getSelectedItem().toString()));
		publisherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		publisher.setAdapter(publisherAdapter);
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Each country selection rebuilds the publisher list and, if the stored publisher
				// is in it, selects it again; getPosition returns -1 when it is absent.
				ArrayAdapter<String> publisherAdapter = new ArrayAdapter<String>(SelectPublisherActivity.this,
						android.R.layout.simple_spinner_item, Cloud.getPublishersForCountry(country.getSelectedItem().toString()));
				publisherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
				publisher.setAdapter(publisherAdapter);				
				int storedPos = publisherAdapter.getPosition(Cloud.getStoreForApiUrl(Settings.base));
				if (storedPos >= 0) {
					publisher.setSelection(storedPos, false);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {}			
		});
		done.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				String newname = publisher.getSelectedItem().toString();
				String newapiUrl = Cloud.getApiUrlForPublishers(newname);
				Log.d(SelectPublisherActivity.class.getSimpleName(),"newapiUrl:"+newapiUrl);
				String newinfoUrl = Cloud.getInfoUrlForPublishers(newname);
				String newmanualUrl = Cloud.getManualUrlForPublishers(newname);
				Log.d(SelectPublisherActivity.class.getSimpleName(),"newinfoUrl:"+newinfoUrl);
				// on a publisher change, reset the login and reload the hub
				if (!Settings.base.equalsIgnoreCase(newapiUrl)) {
					Log.d(SelectPublisherActivity.class.getSimpleName(),"Settings have changed");
					Settings.hubNeedsReload = true;
					// The user, password and session are cleared because they belonged to the
					// previous store.
					Settings.user = null;
					Settings.password = null;
					Settings.ssoid = null;
					Settings.base = newapiUrl;
					Settings.infoUrl =  newinfoUrl;
					Settings.manualUrl = newmanualUrl;
					Settings.newsRss = Cloud.getNewsRss(newname);
					Settings.rssUrl = Cloud.getRssUrl(newname);
					Settings.store = newname;
					if (BooksCatalogActivity.getInstance() != null) {
						BooksCatalogActivity.getInstance().reset();
					}
					new HubInitTask().execute();
					Settings.saveSettings(SelectPublisherActivity.this);
				}
				finish();
			}
		});
		Log.d(this, "storeName=" + Settings.store);
		Log.d(this, "Settings.apiUrl=" + Settings.base);
		// The stored publisher and its country are looked up from the current API URL.
		String storedPub = Cloud.getStoreForApiUrl(Settings.base);
		Log.d(this, "storedPub=" + storedPub);
		String storedCountry = Cloud.getCountryForPublisher(storedPub);
		Log.d(this, "storedCountry=" + storedCountry);
		// With no match the first country stays selected.
		for (int i = 0; i < country.getCount(); i++) {
			if (country.getItemAtPosition(i).equals(storedCountry)) {
				country.setSelection(i, false);
				break;
			}
		}
		// This matches against the publisher list currently in the adapter; the country listener
		// selects the stored publisher again whenever it rebuilds that list.
		for (int i = 0; i < publisher.getCount(); i++) {
			if (publisher.getItemAtPosition(i).equals(storedPub)) {
				publisher.setSelection(i, false);
				break;
			}
		}		
	}
}
