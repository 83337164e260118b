/*
 * Settings sub-screen with a back button and three rows. Feedback opens an email chooser addressed
 * to the configured feedback address, the manual opens the help wizard, and about opens the
 * version screen. Each listener is built and attached in onCreate, and the screen holds no state
 * of its own.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tallelor.android.Settings;
import com.tallelor.android.activities.HelpWizardActivity;
import com.tallelor.rrsheth.R;

public class CosmoOtherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cosmo_settings_other);

        Button backToSettings =(Button) findViewById(R.id.back_to_settings);
        
        View.OnClickListener backToSettingsListener = new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen started this one.
                finish();
            }
        };
        
        backToSettings.setOnClickListener(backToSettingsListener);
        
        RelativeLayout feedbackRelativeLayout = (RelativeLayout)findViewById(R.id.cosmofeedbackRelative);
        
        View.OnClickListener deviceActivateListener = new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // EXTRA_EMAIL expects an array of recipients, so the single configured address is
                // wrapped in one.
                String[] mailto = {Settings.feedbackEmail};
                
                final Intent sendIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        Settings.feedbackSubject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                // The text/plain type lets any app that handles plain-text sends appear in the
                // chooser, not only email apps.
                sendIntent.setType("text/plain");
                // The chooser is titled with the feedback string and is shown every time instead
                // of using a remembered default app.
                startActivity(Intent.createChooser(
                        sendIntent, getResources().getString(R.string.feedback)));
            }
        };
        
        feedbackRelativeLayout.setOnClickListener(deviceActivateListener);
        
        RelativeLayout manualRelativeLayout = (RelativeLayout)findViewById(R.id.cosmoManualRelative);
        
        View.OnClickListener manualListener= new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // The outer class is named because a bare this here would be the listener, not a
                // Context.
                Intent intent = new Intent().setClass(CosmoOtherActivity.this, HelpWizardActivity.class);    		
                startActivity(intent);
            }
        };
        
        manualRelativeLayout.setOnClickListener(manualListener );
        
        RelativeLayout aboutRelativeLayout = (RelativeLayout)findViewById(R.id.cosmoAboutRelative);
        
        View.OnClickListener aboutListener= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent().setClass(CosmoOtherActivity.this, CosmoSettingsAbout.class);    		
                startActivity(intent); 
			}
		};
        
        aboutRelativeLayout.setOnClickListener(aboutListener);
        
    }
}
