/*
 * Streams the feed through a pull parser. The start of an item opens a new RssArticle, title,
 * description and link elements inside it fill its fields, and the end of the item appends it to
 * the list. doInBackground keeps the Payload's activity in a field so that onPostExecute, which
 * runs on the UI thread, can call it back.
 */
package com.tallelor.android.rss;

import android.os.AsyncTask;
import android.util.Xml;

import com.tallelor.android.activities.InfoActivity;
import com.tallelor.android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads an RSS feed in the background and hands its items to InfoActivity.setArticles, or null
 * when the feed cannot be read or parsed.
 */
public class RssAsyncTask extends AsyncTask<RssAsyncTask.Payload, Void, ArrayList<RssArticle>> {

	/** The screen to call back and the feed address. */
	public static class Payload {
		final InfoActivity activity;
		final String url;

		public Payload(InfoActivity activity, String url) {
			this.activity = activity;
			this.url = url;
		}
	}

	private InfoActivity activity;

	@Override
	protected ArrayList<RssArticle> doInBackground(Payload... payload) {
		// Only the first payload is read.
		activity = payload[0].activity;
		try {
			InputStream in = new URL(payload[0].url).openStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the parser detect it from the stream itself.
				parser.setInput(in, null);
				ArrayList<RssArticle> articles = new ArrayList<RssArticle>();
				// Stays null outside an item, so the channel's own title, description and link
				// elements are skipped.
				RssArticle article = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					String tag = parser.getName();
					// The event type is tested before tag.equals because getName returns null for
					// text events.
					if (event == XmlPullParser.START_TAG && tag.equals("item")) {
						article = new RssArticle();
					} else if (event == XmlPullParser.END_TAG && tag.equals("item")) {
						articles.add(article);
						article = null;
					} else if (event == XmlPullParser.START_TAG && article != null) {
						if (tag.equals("title")) {
							// nextText reads the element's text and stops on its end tag, so the
							// loop's next() carries on after the element.
							article.title = parser.nextText();
						} else if (tag.equals("description")) {
							article.description = parser.nextText();
						} else if (tag.equals("link")) {
							article.link = parser.nextText();
						}
					}
				}
				return articles;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(this, "rss " + payload[0].url + ": " + e);
			// A null result means the feed failed; an empty list means a feed with no items.
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<RssArticle> articles) {
		activity.setArticles(articles);
	}
}
