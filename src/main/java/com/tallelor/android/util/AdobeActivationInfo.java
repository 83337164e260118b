/*
 * Reads a user name and fingerprint from an XML activation file and exposes them through static
 * helpers. Each match overwrites the field, so parse keeps the text of the last username and
 * fingerprint elements it finds, matched without regard to case. Both static helpers read the same
 * fixed file path. They return an empty string when the file is missing or the element is absent.
 */
package com.tallelor.android.util;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class AdobeActivationInfo {

    private static String USERNAME = "username";
    private static String FINGER = "fingerprint";
    
    private String username;
    private String fingerprint;

    /**
     * Parsing happens in the constructor, so the getters are ready as soon as the object exists.
     */
    public AdobeActivationInfo(InputStream in) {
        super();
        
        Log.d(this, "ACSMInfo");

        parse(in);
    }
    
    public String getUsername() {
        return username;
    }

    public String getFingerprint() {
        return fingerprint;
    }
    	
    public void parse(InputStream in) {
        
        Log.d(this, "parse.start");
        
        XmlPullParser parser = Xml.newPullParser();
        
        try {
            parser.setInput(in, null);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                final String tag = parser.getName();

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tag.equalsIgnoreCase(USERNAME)) {
                        username = parser.nextText();
                    }
                    if (tag.equalsIgnoreCase(FINGER)) {
                        fingerprint = parser.nextText();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;
                }

                eventType = parser.next();
            }
        }
        catch (Exception e) {
            // Parse errors are logged and swallowed, so fields read before the error keep their
            // values and the rest stay null.
            Log.e(this, "parse.exception");
            e.printStackTrace();
        }

        Log.d(this, "parse.end");
    }
    
    public static String getActivationFile() {
    	String activationFile = "";
    	
		try {
			FileInputStream in = new FileInputStream("/mnt/sdcard/.adobe-digital-editions/activation.xml");
			AdobeActivationInfo ade = new AdobeActivationInfo(in);
			
			Log.d("getActivationFile","AdobeID=" + ade.getUsername());

			// A null user name leaves the result empty, so callers get "" both for a missing file
			// and for a missing element.
			if( ade.getUsername() != null )
				activationFile = ade.getUsername();
		}
		catch (FileNotFoundException e) {
			activationFile = "";
			Log.e("getActivationFile","ERROR loading Adobe Digital Editions Activation.xml");
		}
		
		return activationFile;
	}
    
    /**
     * Follows the same steps as getActivationFile but returns the fingerprint, while still logging
     * the user name under the same tag.
     */
    public static String getActivationFingerprint() {
    	String fingerPrint = "";
    	
		try {
			FileInputStream in = new FileInputStream("/mnt/sdcard/.adobe-digital-editions/activation.xml");
			AdobeActivationInfo ade = new AdobeActivationInfo(in);
			
			Log.d("getActivationFile","AdobeID=" + ade.getUsername());

			if( ade.getFingerprint() != null )
				fingerPrint = ade.getFingerprint();
		}
		catch (FileNotFoundException e) {
			fingerPrint = "";
			Log.e("getActivationFile","ERROR loading Adobe Digital Editions Activation.xml");
		}
		
		return fingerPrint;
	}

}
