/*
 * Lets the user pick one of two interface languages from Settings.language_code, labelled from
 * Settings.language_name, with the choice shown as radio images. Picking a language stores its
 * code in Settings.locale and marks the hub for reload. It then resets the catalog screen if one
 * exists, starts a new hub initialisation task, saves the settings and closes. The third radio row
 * is hidden in onCreate and has no listener. On open, an empty locale falls back to the first code
 * before the radios are drawn.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.activities.BooksCatalogActivity;
import com.tallelor.android.hub.HubInitTask;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class CosmoSelectLanguageActivity extends Activity {
    
    private ImageButton buttonOne;
    private ImageButton buttonTwo;
    private ImageButton buttonThree;
    private Button backBtn;
    private TextView english;
    private TextView greek;
    private TextView otherLang;
    /**
     * Runs in a fixed order: locale and reload flag first, then the catalog reset and hub
     * initialisation, then saving, then closing. The final log still runs after finish, because
     * finish only schedules the close.
     */
    private View.OnClickListener buttonOneListener = new View.OnClickListener() { 
        public void onClick(View v) {
            buttonOne.setImageResource(R.drawable.cosmo_radio_btn_on);
            buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
            buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
            Settings.locale = Settings.language_code[0];
            Log.d("SelectLanguageActivity", "Selected language is: " + Settings.locale);
            Settings.hubNeedsReload = true;
            if (BooksCatalogActivity.getInstance() != null) BooksCatalogActivity.getInstance().reset();
            new HubInitTask().execute();
            Settings.saveSettings(CosmoSelectLanguageActivity.this);
            finish();
            Log.i("CosmoSelectLanguageActivity","storedLanguage="+Settings.locale);          
        }
    };
    /**
     * Same steps as the first listener but with the second code, so a change to one listener needs
     * the same change in the other.
     */
    private View.OnClickListener buttonTwoListener = new View.OnClickListener() { 
        public void onClick(View v) {
            buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
            buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_on);
            buttonThree.setImageResource(R.drawable.cosmo_radio_btn_off);
            Settings.locale = Settings.language_code[1];
            Log.d("SelectLanguageActivity", "Selected language is: " + Settings.locale);
            Settings.hubNeedsReload = true;
            if (BooksCatalogActivity.getInstance() != null) BooksCatalogActivity.getInstance().reset();
            new HubInitTask().execute();
            Settings.saveSettings(CosmoSelectLanguageActivity.this);
            finish();
            Log.i("CosmoSelectLanguageActivity","storedLanguage="+Settings.locale);    
        }
    };
    private View.OnClickListener buttonBackListener = new View.OnClickListener() { 
        public void onClick(View v) {
            finish();
        }
    };

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.cosmo_selectlanguage);
        buttonOne = (ImageButton) findViewById(R.id.radio_button_1);
        buttonOne.setOnClickListener(buttonOneListener);
        buttonTwo = (ImageButton) findViewById(R.id.radio_button_2);
        buttonTwo.setOnClickListener(buttonTwoListener);
        buttonThree = (ImageButton) findViewById(R.id.radio_button_3);
        // The third option is hidden along with its label, so only two languages can be chosen.
        buttonThree.setVisibility(View.GONE);
        otherLang = (TextView) findViewById(R.id.radio_button_3_textview);
        otherLang.setVisibility(View.GONE);
        english = (TextView) findViewById(R.id.radio_button_1_textview);
        // The label texts share the radio listeners, so tapping a language name works like tapping
        // its button.
        english.setOnClickListener(buttonOneListener);
        greek = (TextView) findViewById(R.id.radio_button_2_textview);
        greek.setOnClickListener(buttonTwoListener);
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(buttonBackListener);
         
        // Labels come from language_name, so indexes 0 and 1 there must match the same indexes of
        // language_code.
        english.setText(Settings.language_name[0]);
        greek.setText(Settings.language_name[1]);
    
        
        // A missing locale defaults to the first code. This writes the shared setting but does not
        // save it.
        if (Settings.locale == null || Settings.locale.length() == 0)
        {
            Settings.locale = Settings.language_code[0];
        }
        
        // The comparison ignores case, so a stored code that differs only in letter case still
        // selects its radio.
        if (Settings.locale.equalsIgnoreCase(Settings.language_code[0]))
        {
            buttonOne.setImageResource(R.drawable.cosmo_radio_btn_on);
            buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_off);
            Log.i(this,"Settings.locale == Settings.language_code[0]");
        }
        
        else if(Settings.locale.equalsIgnoreCase(Settings.language_code[1]))
        {
            buttonOne.setImageResource(R.drawable.cosmo_radio_btn_off);
            buttonTwo.setImageResource(R.drawable.cosmo_radio_btn_on);
            Log.i(this,"Settings.locale == Settings.language_code[1]");
        }
        else {
            Log.i(this, "!Settings.language_code[1] && !Settings.language_code[0] kai Settings.locale =" + Settings.locale);
            Log.i(this, "!Settings.language_code[1] && !Settings.language_code[0] kai Settings.language_code[0] =" + Settings.language_code[0]);
            Log.i(this, "!Settings.language_code[1] && !Settings.language_code[0] kai Settings.language_code[1] =" + Settings.language_code[1]);
        }
    }
}
