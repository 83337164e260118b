/*
 * Runs the native fulfil call for args[0] off the UI thread while an indeterminate, cancelable
 * progress dialog shows on the current ReaderActivity. When it finishes, it closes the dialog and
 * passes the native result to exitToCaller.
 */
package gr.alverix.android.reader;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tallelor.rrsheth.R;

public class FulfillTask extends AsyncTask<String, Void, String>
{
	private ProgressDialog dialog;

	@Override
	protected void onPreExecute()
	{
		if (ReaderActivity.getInstance() != null)
			dialog = ProgressDialog.show(ReaderActivity.getInstance(), ReaderActivity.getInstance().getString(R.string.app_name),
				ReaderActivity.getInstance().getString(R.string.wait),
				true, true);
	}

	@Override
	protected String doInBackground(final String... args)
	{
		// Only the first argument is read, so execute needs at least one.
		return NativeCalls.getNativeCalls().fullFill(args[0]);
	}

	// can use UI thread here
	@Override
	protected void onPostExecute(final String result)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		if (ReaderActivity.getInstance() != null)
			ReaderActivity.getInstance().exitToCaller(result);
	}
}
