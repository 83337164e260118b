/*
 * The three choices are held as the strings "always", "once" and "never" in
 * SocialSharing.fbPostOptionSelected, followed by a call to Settings.saveSettings. Each radio
 * button and its label text share one listener, which lights only its own radio, sets the string
 * and saves. onCreate draws the radios from the stored value and treats a missing or empty value
 * as "never".
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.util.SocialSharing;
import com.tallelor.rrsheth.R;

/**
 * Lets the user choose whether Facebook posts happen always, once or never; the choice is saved
 * with the settings at once.
 */
public class CosmoSettingsFacebook extends Activity {
	
	private ImageButton buttonOne;
	private ImageButton buttonTwo;
	private ImageButton buttonThree;
	private Button backBtn;
	private TextView postAlwaysText;
	private TextView postOnceText;
	private TextView postNeverText;

    /**
     * Sets the three images first and the option second. The three listeners differ only in which
     * radio is on and which string they store.
     */
    private View.OnClickListener buttonOneListener = new View.OnClickListener() { 
        public void onClick(View v) {
        	
        	buttonOne.setImageResource(R.drawable.cosmo_radio_btn_on);
        	buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
        	buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
    		// The string goes into a static field on SocialSharing, so it is shared with every
    		// other reader of that field in the process.
    		SocialSharing.fbPostOptionSelected = "always";
    		Settings.saveSettings(CosmoSettingsFacebook.this);

    				        }
    };
    private View.OnClickListener buttonTwoListener = new View.OnClickListener() { 
        public void onClick(View v) {
        	
        	buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
        	buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_on);
        	buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
    		SocialSharing.fbPostOptionSelected = "once";
    		Settings.saveSettings(CosmoSettingsFacebook.this);

    				        }
    };
    private View.OnClickListener buttonThreeListener = new View.OnClickListener() { 
        public void onClick(View v) {
        	
        	buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
        	buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
        	buttonThree.setImageResource(R.drawable.cosmo_radio_btn_on);
    		SocialSharing.fbPostOptionSelected = "never";
    		Settings.saveSettings(CosmoSettingsFacebook.this);

        }
    };
    /**
     * Back only closes; no save is needed here because each choice was saved when it was tapped.
     */
    private View.OnClickListener buttonBackListener = new View.OnClickListener() { 
        public void onClick(View v) {
        	finish();
        }
    };
	
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.cosmo_settings_facebook);
    	buttonOne = (ImageButton) findViewById(R.id.radio_button_1);
    	buttonOne.setOnClickListener(buttonOneListener);
    	buttonTwo = (ImageButton) findViewById(R.id.radio_button_2);
    	buttonTwo.setOnClickListener(buttonTwoListener);
        buttonThree = (ImageButton) findViewById(R.id.radio_button_3);
        buttonThree.setOnClickListener(buttonThreeListener);
        
        
    	// Each label shares its radio's listener, so a tap on the text selects the same option.
    	postAlwaysText = (TextView) findViewById(R.id.radio_button_1_textview);   
    	postAlwaysText.setOnClickListener(buttonOneListener);
    	postOnceText = (TextView) findViewById(R.id.radio_button_2_textview);   
    	postOnceText.setOnClickListener(buttonTwoListener);
    	postNeverText = (TextView) findViewById(R.id.radio_button_3_textview);  
    	postNeverText.setOnClickListener(buttonThreeListener);        
        
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(buttonBackListener);

        // A null or empty option becomes "never" and is written back to the field, but is not
        // saved until the user picks an option.
        if(SocialSharing.fbPostOptionSelected == null || SocialSharing.fbPostOptionSelected.length() == 0) {
        	SocialSharing.fbPostOptionSelected = "never";
        }
        
        // The literal comes first in each equals call, so a null value would not throw. Any value
        // other than the three strings leaves all radios as the layout drew them.
        if("always".equals(SocialSharing.fbPostOptionSelected)) 
        {
        	buttonOne.setImageResource(R.drawable.cosmo_radio_btn_on);
        	buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
        	buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
        }
        else if("once".equals(SocialSharing.fbPostOptionSelected)) 
        {
        	buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
        	buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_on);
        	buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
        }
        else if("never".equals(SocialSharing.fbPostOptionSelected))
        {
        	buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
        	buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
        	buttonThree.setImageResource(R.drawable.cosmo_radio_btn_on);
        }
    }
}
