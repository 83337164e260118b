package com.tallelor.android.rss;

/**
 * One item of an RSS feed as the info screen lists it; RssAsyncTask fills the fields.
 */
public class RssArticle {

	String title;
	String description;
	String link;

	public String getTitle() {
		return title;
	}

	/** The description with its HTML tags removed. */
	public String getNoHtmlDescription() {
		// Null gives an empty string; e.g. "<p>Hi</p> " becomes "Hi".
		return description == null ? "" : description.replaceAll("<[^>]*>", "").trim();
	}

	public String getLink() {
		return link;
	}
}
