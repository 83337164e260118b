/*
 * Shows the app name followed by the installed version name, and closes on the back button.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallelor.rrsheth.R;

public class CosmoSettingsAbout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cosmo_settings_about);

        Button backToSettings =(Button) findViewById(R.id.back_to_settings);
        
        // Starts empty, so when the package lookup fails the label still shows the app name
        // followed by a space.
        String version = "";		        
        
        try {
        	
			// Reads versionName for this app's own package; flag 0 asks for no extra package
			// details.
			version = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        ((TextView)findViewById(R.id.app_name_version)).setText(getString(R.string.app_name) + " " + version);
        
        View.OnClickListener backToSettingsListener = new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // Back simply finishes, returning to the screen that opened this one.
                finish();
            }
        };
        
        backToSettings.setOnClickListener(backToSettingsListener);
        
    }
}
