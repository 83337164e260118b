/*
 * Forwards every message to android.util.Log under one fixed prefix, with the caller's tag added
 * after a tab. Overloads take a tag string, a Class (its name) or any object (its runtime class
 * name).
 */
package com.tallelor.android.util;

public class Log {
	
	/**
	 * A compile-time constant; setting it to false silences every method here.
	 */
	private static final boolean LOG = true;
	private static final String TAG = "[TalleLor:SDK]";
	
	public static void i(String tag, String string){
		if (LOG) android.util.Log.i(TAG+'\t'+tag, string);
	}
	
	public static void e(String tag, String string){
		if (LOG) android.util.Log.e(TAG+'\t'+tag, string);
	}
	
	public static void d(String tag, String string){
		if (LOG) android.util.Log.d(TAG+'\t'+tag, string);
	}
	
	public static void v(String tag, String string){
		if (LOG) android.util.Log.v(TAG+'\t'+tag, string);
	}
	
	public static void w(String tag, String string){
		if (LOG) android.util.Log.w(TAG+'\t'+tag, string);
	}
	
	public static void i(Class<?> o, String string){
		if (LOG) i(o.getName(), string);
	}
	
	public static void e(Class<?> o, String string){
		if (LOG) e(o.getName(), string);
	}
	
	public static void d(Class<?> o, String string){
		if (LOG) d(o.getName(), string);
	}
	
	public static void v(Class<?> o, String string){
		if (LOG) v(o.getName(), string);
	}
	
	public static void w(Class<?> o, String string){
		if (LOG) w(o.getName(), string);
	}
	
	public static void i(Object o, String string){
		// o must be non-null, since getClass is called on it.
		if (LOG) i(o.getClass().getName(), string);
	}
	
	public static void e(Object o, String string){
		if (LOG) e(o.getClass().getName(), string);
	}
	
	public static void d(Object o, String string){
		if (LOG) d(o.getClass().getName(), string);
	}
	
	public static void v(Object o, String string){
		if (LOG) v(o.getClass().getName(), string);
	}
	
	public static void w(Object o, String string){
		if (LOG) w(o.getClass().getName(), string);
	}
	
}
