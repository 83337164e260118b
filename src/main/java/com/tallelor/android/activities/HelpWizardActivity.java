/*
 * Steps through a fixed sequence of five help images with back and next buttons. onCreate stores a
 * do-not-show flag in shared preferences, then calls showNext to show the first image. Moving past
 * the last image may open the login screen through HomeActivity, and then closes the wizard.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.Util;

public class HelpWizardActivity extends Activity {

	private final static String DO_NOT_SHOW_KEY = "DoNotShowAgainHelpWizard.9";

	private final static int[] smallDevice =
	{ R.drawable.wizard_3a,
	R.drawable.wizard_3b,
	R.drawable.wizard_3c,
	R.drawable.wizard_3d,
	R.drawable.wizard_3e };

	/**
	 * Starts at -1 so the first showNext call moves to index 0.
	 */
	private int currentScreen = -1;

	private int[] screens = smallDevice;

	/**
	 * Opens the preferences file but returns false in every case, without reading the stored flag.
	 */
	public static boolean shouldShowWizard() {

		DigiBooksApplication.getInstance().getSharedPreferences(DO_NOT_SHOW_KEY, Context.MODE_PRIVATE);

		return false;
	}

	private void showNext() {

		// With five screens, next advances through indexes 0 to 4; pressing next at index 4 takes
		// the last-screen branch.
		if (currentScreen < screens.length - 1) {
			currentScreen++;

			((ImageView) findViewById(R.id.screenimage)).setImageBitmap(Util.decodeSampledBitmapFromResourceToScreenSize(getResources(), screens[currentScreen]));

		} else {

			// Last screen handler
			if (HomeActivity.getInstance() != null && (Settings.user == null || Settings.user.length() == 0)) { // has not logged on yet
				Log.d(this, "Showing Login after wizard");
				Bundle b = new Bundle();
				b.putBoolean("ISWIZARD", true);

				final Intent i = new Intent().setClass(HomeActivity.getInstance(), LoginActivity.class).putExtras(b);
				HomeActivity.getInstance().startActivity(i);
			}

			finish();
		}
	}

	private void showPreviews() {

		// Clamps at 0, so back on the first screen redraws the same image.
		if (currentScreen > 0) {
			currentScreen--;
		} else {
			currentScreen = 0;
		}

		((ImageView) findViewById(R.id.screenimage)).setImageBitmap(Util.decodeSampledBitmapFromResourceToScreenSize(getResources(), screens[currentScreen]));
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.helpwizard);

		screens = smallDevice;

		// The flag is written before the first image is shown, so it is set even if the wizard is
		// left early.
		SharedPreferences settings = DigiBooksApplication.getInstance().getSharedPreferences(DO_NOT_SHOW_KEY, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(DO_NOT_SHOW_KEY, true);
		editor.commit();

		showNext();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(this, "HelpWizardActivity.back");
				showPreviews();
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(this, "HelpWizardActivity.next");
				showNext();
			}
		});
	}

}
