package com.tallelor.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Toast;

import com.tallelor.rrsheth.R;

/**
 * The application's dialogs: one shared progress dialog, information, error and option dialogs.
 */
public class DialogFactory {

	/**
	 * At most one progress dialog exists at a time; showing a new one dismisses the last.
	 */
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Activity activity, String title, String message) {
		dismissProgressDialog();
		// Indeterminate and not cancelable, so only dismissProgressDialog closes it.
		progressDialog = ProgressDialog.show(activity, title, message, true, false);
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window has already gone with its activity
			}
			// Cleared even when dismiss threw, so the same dialog is not dismissed a second time.
			progressDialog = null;
		}
	}

	public static void showInfo(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Shows the message; OK closes the activity. */
	public static void showInfoAndClose(final Activity activity, String title, String message) {
		// Not cancelable, so Back cannot close the dialog without finishing the activity.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	public static void showWaitToast(Activity activity) {
		Toast.makeText(activity, R.string.wait, Toast.LENGTH_SHORT).show();
	}

	public static void showFatalError(Activity activity) {
		showInfo(activity, activity.getString(R.string.app_name), activity.getString(R.string.fatal_error));
	}

	/** The first option is the positive button, the second the negative one. */
	public static AlertDialog getTwoOptionsDialog(Activity activity, String title, String message,
			String positive, String negative, DialogInterface.OnClickListener listener) {
		// One listener serves both buttons and tells them apart by which: BUTTON_POSITIVE or
		// BUTTON_NEGATIVE.
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(positive, listener).setNegativeButton(negative, listener).create();
	}

	/** The options are the positive, negative and neutral buttons, in that order. */
	public static AlertDialog getThreeOptionsDialog(Activity activity, String title, String first,
			String second, String third, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(activity).setTitle(title).setPositiveButton(first, listener)
				.setNegativeButton(second, listener).setNeutralButton(third, listener).create();
	}

	/**
	 * Shows the message unless the user has ticked "do not show again" for prefKey before.
	 * Returns whether it was shown.
	 */
	public static boolean showDoNotShowAgainDialog(Activity activity, String title, String message,
			final String prefKey) {
		// Choices are kept in the private "dialogs" preferences, keyed by prefKey.
		final SharedPreferences prefs = activity.getSharedPreferences("dialogs", Activity.MODE_PRIVATE);
		if (prefs.getBoolean(prefKey, false))
			return false;
		final CheckBox checkBox = new CheckBox(activity);
		checkBox.setId(R.id.checkboxview);
		checkBox.setText(R.string.do_not_show_again);
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(checkBox)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The choice is stored only on OK with the box ticked; closing with Back
						// shows the dialog again next time.
						if (checkBox.isChecked())
							prefs.edit().putBoolean(prefKey, true).commit();
					}
				}).show();
		// True means shown, not confirmed, since this returns before the user answers.
		return true;
	}
}
