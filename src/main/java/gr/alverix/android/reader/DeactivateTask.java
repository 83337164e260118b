/*
 * Runs native deactivation, which takes no input, on a background thread. A wait dialog is shown
 * over ReaderActivity before the call and dismissed afterwards, when the returned string is
 * forwarded to exitToCaller.
 */
package gr.alverix.android.reader;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tallelor.rrsheth.R;

public class DeactivateTask extends AsyncTask<Void, Void, String> {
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
	protected String doInBackground(Void... args) {
		return NativeCalls.getNativeCalls().performDeactivation();
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// getInstance can return null by the time the call finishes, and then the result is
		// dropped.
		if (ReaderActivity.getInstance() != null) {
		ReaderActivity.getInstance().exitToCaller(result);
		}
	}

}
