/*
 * Opens a browser view (ACTION_VIEW) on a mobile Google search, an English Wikipedia search or a
 * Google Translate page for the given text. Uri.encode escapes the text so that spaces and symbols
 * stay within the query parameter.
 */
package com.tallelor.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LookUp {
	public static void google(String text, Activity activity) {
		String googleUrl = "http://www.google.com/m?q=" + Uri.encode(text);
		Intent browserIntent = new android.content.Intent(
				android.content.Intent.ACTION_VIEW, Uri.parse(googleUrl));
		activity.startActivity(browserIntent);
	}

	public static void wikipedia(String text, Activity activity) {
		String wikipediaUrl = "http://en.wikipedia.org/w/index.php?search="
				+ Uri.encode(text);
		Intent browserIntent = new android.content.Intent(
				android.content.Intent.ACTION_VIEW, Uri.parse(wikipediaUrl));
		activity.startActivity(browserIntent);
	}

	public static void translate(String text, Activity activity) {

		// sl=auto lets the service detect the source language, and tl=en always translates into
		// English.
		String url = "http://translate.google.com/m?hl=en&sl=auto&tl=en&ie=UTF-8&prev=_m&q="
				+ Uri.encode(text);
		Intent browserIntent = new android.content.Intent(
				android.content.Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(browserIntent);
	}
}
