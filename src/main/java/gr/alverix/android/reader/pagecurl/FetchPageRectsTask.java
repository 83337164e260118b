/*
 * Marks the shared SelectionRectsProxy as having fetched page rects and resets its
 * do-not-show-menu flag on an AsyncTask background thread. It then clears the proxy and passes the
 * native page rects string to updateCache, returning that result.
 */
package gr.alverix.android.reader.pagecurl;

import android.os.AsyncTask;

import com.tallelor.android.util.Log;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.SelectionRectsProxy;

public class FetchPageRectsTask extends AsyncTask<Void, Void,Boolean>{

	@Override
	protected Boolean doInBackground(Void... params) {

		 Log.d(this, "getPageRects TASK doInBackground");

		//turn on did already fetched
		SelectionRectsProxy.getInstance().setAlreadyFechedPageRects(true);

		SelectionRectsProxy.getInstance().setFalseHighlightDoNotShowMenu(false);

		SelectionRectsProxy.getInstance().clear();
		String rectsString = NativeCalls.getNativeCalls().getPageRects();

		//update the cache and return the exit value
		boolean oRet = SelectionRectsProxy.getInstance().updateCache(rectsString);

		return oRet;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(this, "getPageRects TASK completed onPostExecute me string ");
		// The result is the updateCache value returned by doInBackground; it is only logged here.
		super.onPostExecute(result);
	}


}
