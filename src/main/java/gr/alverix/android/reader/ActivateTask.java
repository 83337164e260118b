/*
 * Performs native activation in the background from two string arguments while a cancelable wait
 * dialog covers ReaderActivity, then dismisses the dialog and passes the result string back
 * through the activity's exitToCaller.
 */
package gr.alverix.android.reader;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tallelor.rrsheth.R;

public class ActivateTask extends AsyncTask<String, Void, String> {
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
		// args[0] and args[1] are passed straight through, so execute needs at least two strings.
		String result=NativeCalls.getNativeCalls().performActivation(args[0], args[1]);
		return result;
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
