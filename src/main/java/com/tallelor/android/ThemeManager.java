/*
 * Stores the chosen theme name in private preferences and mirrors it into two static flags that
 * the rest of the app reads. setThemeStoredPref writes the name and applies it at once;
 * initThemeBools restores the flags from the stored name.
 */
package com.tallelor.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ThemeManager {

	public static boolean SIMPLETHEME;
	public static boolean SPECIALTHEME;
	public static final String THEMES = "themes";
	public static final String TYPE = "type";

    public static void setThemeStoredPref(Activity c, String s) {
        SharedPreferences prefs = c.getApplication().getSharedPreferences(THEMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TYPE, s);
        // commit writes synchronously, before the flags are changed.
        edit.commit();

        // An empty name or one containing "simple" selects the simple theme; a name matching
        // neither leaves both flags as they were.
        if(s.contains("simple") || s.length()==0) {
        	SIMPLETHEME = true;
        	SPECIALTHEME = false;
        } else if(s.contains("special")) {
        	SIMPLETHEME = false;
        	SPECIALTHEME = true;
        }

    }

    public static void initThemeBools(Activity c) {
        SharedPreferences prefs = c.getApplication().getSharedPreferences(THEMES, Context.MODE_PRIVATE);
        String type = prefs.getString(TYPE, "");

        if(type.contains("simple") || type.length()==0) {
        	SIMPLETHEME = true;
        	SPECIALTHEME = false;
        } else if(type.contains("special")) {
        	SIMPLETHEME = false;
        	SPECIALTHEME = true;
        }
    }
}
