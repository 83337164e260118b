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
 * Settings screen with three image buttons acting as a radio group for the Twitter sharing option;
 * the choice, SocialSharing.twitterOptionSelected, is saved with the settings at once.
 */
public class CosmoSettingsTwitter extends Activity {
	private ImageButton buttonOne;
	private ImageButton buttonTwo;
	private ImageButton buttonThree;
	private TextView tweetAlwaysText;
	private TextView tweetOnceText;
	private TextView tweetNeverText;
	private Button backBtn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cosmo_settings_twitter);
        
        buttonOne = (ImageButton)findViewById(R.id.radio_button_1);
        // Each choice is wired to both the image button and its label, so tapping either text or
        // icon selects that option.
        buttonOne.setOnClickListener(buttonOneListener);
        buttonTwo = (ImageButton)findViewById(R.id.radio_button_2);
        buttonTwo.setOnClickListener(buttonTwoListener);
        buttonThree = (ImageButton)findViewById(R.id.radio_button_3);
        buttonThree.setOnClickListener(buttonThreeListener);
        
        tweetAlwaysText = (TextView)findViewById(R.id.radio_button_1_textview);
        tweetAlwaysText.setOnClickListener(buttonOneListener);
        tweetOnceText = (TextView)findViewById(R.id.radio_button_2_textview);
        tweetOnceText.setOnClickListener(buttonTwoListener);
        tweetNeverText = (TextView)findViewById(R.id.radio_button_3_textview);
        tweetNeverText.setOnClickListener(buttonThreeListener);
        
        backBtn = (Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(buttonBackListener);
        
        // A null or empty option is treated as "never", so one of the three buttons is always
        // shown as selected on entry.
        if(SocialSharing.twitterOptionSelected==null ||SocialSharing.twitterOptionSelected.length()==0  ){
        	SocialSharing.twitterOptionSelected = "never";
        }
        // Decide which radio button to be automatically selected/checked,
        // based on the current value of SocialSharing.twitterOptionSelected.
        if("always".equals(SocialSharing.twitterOptionSelected)){
	        buttonOne.setImageResource(R.drawable.cosmo_radio_btn_on);
	        buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
	        buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
        }else if("once".equals(SocialSharing.twitterOptionSelected)){
	        buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
	        buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_on);
	        buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
        }else if("never".equals(SocialSharing.twitterOptionSelected)){
	        buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
	        buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
	        buttonThree.setImageResource(R.drawable.cosmo_radio_btn_on);
        }
	}
	
	// To handle the input on the radio button.  This function selects the appropriate radio button and sets the TwitterOption accordingly.
		private View.OnClickListener buttonOneListener = new View.OnClickListener() {
			// All three images are set on each click so exactly one button shows as on, then the
			// shared option is updated and saved straight away; there is no confirm or cancel step.
			public void onClick(View v){
				buttonOne.setImageResource(R.drawable.cosmo_radio_btn_on);
				buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
				buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
		       	  SocialSharing.twitterOptionSelected = "always";
		       	  Settings.saveSettings(CosmoSettingsTwitter.this);
			}
		};
		private View.OnClickListener buttonTwoListener = new View.OnClickListener() {
			public void onClick(View v){
	            
				buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
				buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_on);
				buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
		       	  SocialSharing.twitterOptionSelected = "once";
		       	  Settings.saveSettings(CosmoSettingsTwitter.this);
			}
		};
		private View.OnClickListener buttonThreeListener = new View.OnClickListener(){
			public void onClick(View v){
	            
				buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
				buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
				buttonThree.setImageResource(R.drawable.cosmo_radio_btn_on);
		       	  SocialSharing.twitterOptionSelected = "never";
		       	  Settings.saveSettings(CosmoSettingsTwitter.this);
			}
		};
		
		// Go back to the app
		private View.OnClickListener buttonBackListener = new View.OnClickListener(){
			public void onClick(View v){
	            
				// Leaving the screen keeps whatever option was last tapped.
				finish();
			}
	   };
	
}
