/*
 * Reads lesson metadata from an XML stream into public static fields, one for each known tag.
 * XmlPullParsing walks the pull events, and on each start tag whose name matches one of the
 * fields, ignoring case, it stores that element's text. The fields are never reset, so a tag
 * missing from this input keeps any value from an earlier call. Any exception during parsing is
 * logged and ends the walk, and the values read so far are kept.
 */
package com.tallelor.android.edu.player;

import com.tallelor.android.util.Log;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {

	public static XmlPullParser parser;
	public static InputStream in;

	/* INFORMATION TAGS */
	public static String lessonName = null;
	public static String lessonAuthor = null;
	public static String lessonPublisher = null;
	public static String lessonIsbn = null;
	public static String lessonKeywords = null;
	public static String lessonType = null;
	public static String lessonClass = null;
	/* CONNECTION TAGS */
	public static String lessonDB = null;
	public static String lessonMedia = null;
	public static String lessonVersion = null;

	/* ENCRYPTION TAGS */
	public static String lessonKey = null;
	
	public static String currentInfo;
	
	public static void XmlPullParsing(InputStream in) {
		Log.d("MPAINEI STO XMLPASRSER", "MPAINEI STO XMLPASRSER");
		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Namespace awareness is set before newPullParser so that the created parser has it.
		factory.setNamespaceAware(true);
		try {
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		int eventType;
		try {

			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(in, null); /* Set the new Input to the parser. */
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				Log.d("MPAINEI STO while XMLPASRSER", "MPAINEI STO while XMLPASRSER");
				// getName gives the element name for tag events; only the START_TAG branch uses
				// it.
				String tag = parser.getName();
				switch (eventType) {
				case (XmlPullParser.START_TAG):
					/* <information> tags:Reading at the parser */
					if (tag.equalsIgnoreCase("lessonName")) {
						// nextText moves the parser to this element's end tag, so the next() below
						// continues after the element; an element that holds child tags makes
						// nextText throw, which ends parsing.
						lessonName = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonAuthor")) {
						lessonAuthor = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonPublisher")) {
						lessonPublisher = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonIsbn")) {
						lessonIsbn = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonKeywords")) {
						lessonKeywords = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonType")) {
						lessonType = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonClass")) {
						lessonClass = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonDB")) {
						lessonDB = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonMedia")) {
						lessonMedia = parser.nextText();

					} else if (tag.equalsIgnoreCase("lessonVersion")) {
						lessonVersion = parser.nextText();
					} else if (tag.equalsIgnoreCase("lessonKey")) {
						lessonKey = parser.nextText();
					}

					Log.d("to tag ine ", "to tag ine:" + tag);
					break;
				case XmlPullParser.END_TAG:
					Log.d("END_TAG", "END_TAG");
				// END_TAG falls through to this break, so both cases only log or skip.
				case XmlPullParser.TEXT:
					break;
				}

				eventType = parser.next();
			}

		} catch (Exception e) {

			Log.i("parse.exception", "parse.exception");
			e.printStackTrace();

		}
		
		Log.i("lessonName", "" + lessonName);
		Log.i("lessonAuthor", "" + lessonAuthor);
		Log.i("lessonPublisher", "" + lessonPublisher);
		Log.i("lessonIsbn", "" + lessonIsbn);
		Log.i("lessonKeywords", "" + lessonKeywords);
		Log.i("lessonType", "" + lessonType);
		Log.i("lessonClass", "" + lessonClass);
		Log.i("lessonDB", "" + lessonDB);
		Log.i("lessonMedia", "" + lessonMedia);
		Log.i("lessonVersion", "" + lessonVersion);
		Log.i("lessonKey", "" + lessonKey);
		
	}
}
