/*
 * Runs the native Cosmote activation off the UI thread with two string arguments. Meanwhile it
 * shows an indeterminate, cancelable wait dialog over the current ReaderActivity, and when done it
 * hands the returned string to that activity's exitToCaller.
 */
package gr.alverix.android.reader;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tallelor.rrsheth.R;

public class ActivateCosmoteTask extends AsyncTask<String, Void, String> {
	private ProgressDialog dialog;

	@Override
	protected void onPreExecute() {
		if (ReaderActivity.getInstance() != null) {
		dialog = ProgressDialog.show(ReaderActivity.getInstance(),
				ReaderActivity.getInstance().getString(R.string.app_name),
				ReaderActivity.getInstance().getString(R.string.wait), true,
				true);
		}
	}

	@Override
	protected String doInBackground(String... args) {
		// execute must be given at least two strings, or args[1] throws on the background thread.
		return NativeCalls.getNativeCalls().performCosmoteActivation(args[0],
				args[1]);
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (ReaderActivity.getInstance() != null) {
		ReaderActivity.getInstance().exitToCaller(result);
		}
	}

}
