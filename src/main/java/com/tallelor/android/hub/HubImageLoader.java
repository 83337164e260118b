package com.tallelor.android.hub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tallelor.android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote cover images off the UI thread and keeps them in memory by URL. A view that was
 * rebound to another URL meanwhile keeps its new image.
 */
public class HubImageLoader {

	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * At most two images load at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService loader = Executors.newFixedThreadPool(2);

	public HubImageLoader(Context context) {
	}

	/**
	 * Shows the cached image at once, or loads it and shows it when it arrives; refresh loads it
	 * again even when cached.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView view, boolean refresh) {
		// The tag marks the URL this view now wants, so a load that finishes for an earlier URL
		// does not overwrite it.
		view.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null && !refresh) {
			view.setImageBitmap(cached);
			return;
		}
		loader.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				// A failed load leaves both the view and the cache as they were.
				if (bitmap == null)
					return;
				// On a refresh this replaces the bitmap already cached for the URL.
				cache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(view.getTag()))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(HubImageLoader.class, "load " + url + ": " + e);
			return null;
		}
	}
}
