/*
 * Bridges the app to a native reading library that is loaded when the class initialises, and
 * converts its results into bitmaps, strings and messages for the user. Most native methods are
 * synchronized, and the Java wrappers call them through the lazily created singleton. Each wrapper
 * catches exceptions and returns a sentinel such as -1, 0, "" or null. Command-style operations
 * pass an argument array to go or joinAccounts, then read the output and error log files named in
 * Settings and search them for marker text. Page and search wrappers have the native side draw
 * into a Bitmap supplied by the caller. getAssetBytes turns asset names into bytes, caches them,
 * and builds a user style sheet from the format preferences in Settings.
 */
package gr.alverix.android.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings.Secure;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.Settings;
import com.tallelor.android.activities.HomeActivity;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NativeCalls {
	
	/**
	 * Result messages for the user. performActivation, performCosmoteActivation,
	 * performDeactivation, performAccountJoining and fullFill return one of these strings in place
	 * of a status code.
	 */
	private static final String FULFILL_ERROR_DEVICE_TYPE = "Fulfillment error. This book is not readable in this type of device!";

	private static final String FULFILL_ERROR_COSMO = "Fulfillment error. Please make sure you are logged in with your AdobeID OR Cosmote username and try again!";

	private static final String DEACTIVATION_ERROR = "There was an error deactivating the device. Please try again later.";

	private static final String DEACTIVATION_OK = "Device Deactivated Successfully.";

	private static final String ACTIVATION_TOOMANY = "Activation failed. AdobeIDs"+""+"are valid for a limited number of activations. Please contact Adobe for more information";
	
	private static final String ACTIVATION_TOOMANY_COSMO = "Activation failed. AdobeIDs "+""+" are valid for a limited number of activations. Please contact Adobe for more information";

	private static final String ACTIVATION_OK = "Device Activated Successfully";

	private static final String ACTIVATION_ERROR = "Activation error. Please try again later";

	private static final String ACTIVATION_AUTH = "Activation failed. Please check your credentials";

	private static final String ACTIVATION_NET = "Activation failed. Please check your internet connection";

	private static final String FULFILL_ERROR = "Fulfillment error. Please make sure you are logged in with your AdobeID"+""+" and try again!";

	private static final String FULFILL_OK = "Book Fulfilled Successfully";
	
	/**
	 * Holds the shared instance. It is null until getNativeCalls first runs, and it is set only
	 * there.
	 */
	private static NativeCalls nativeCalls = null;

	/**
	 * Maps an asset name to its bytes, or to null after a failed open. Nothing in this class
	 * removes entries, so the cache lasts as long as the instance.
	 */
	private Map<String, byte[]> assetCache = new HashMap<String, byte[]>();
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 * Every wrapper below makes its native call through this instance, not through this, so all
	 * native state is tied to the singleton.
	 */
	public static NativeCalls getNativeCalls() {
		
		if (nativeCalls == null){
			
			nativeCalls = new NativeCalls();
		}
		
		return nativeCalls;
	}
	
	/**
	 * synchronized on a native method locks the instance's monitor. Because the wrappers always go
	 * through the singleton, native calls made from different threads run one at a time.
	 */
	public synchronized native int addHighlights(String[] args);
	
	public synchronized native boolean cancopy();
	
	public synchronized native int comparePoints(double startX, double startY, double endX, double endY);
	
	public synchronized native int findAndHighlight(String text, Object obj, int blankPage);

	public synchronized native int findAndHighlightBackwards(String text, Object obj, int blankPage);

	public synchronized native int findtext(int h, int w, String dpi, String filename, String text, int findForward);
	
	public synchronized native int getBookmark(int pageNo, int width, int pixelsPerLine, int lines, int height, int charsPerPage, String dpi, String filename, Object obj, String bookmark);
	
	public synchronized native String getBookmarkPositionFromPoint(double x, double y);
	
	public synchronized native int getCover(int h, int w, String filename, Object obj);
	
	public synchronized native String getCurrentPosition();
	
	public synchronized native String getHighlight(double x, double y);
	
	public synchronized native String getHighlightRects(double startX, double startY, double endX, double endY);
	
	public synchronized native String getLink(double x, double y);
	
	public synchronized native String getMeta(String filename, String dcMetadata);
	
	public synchronized native int getPage(int pageNo, int pageNoModeType, int width, int pixelsPerLine, int lines, int height, int charsPerPage, String dpi, String filename, Object obj);
	
	public synchronized native String getPageRects();
	
	public synchronized native int getPageWithHighlight(double startX, double startY, double endX, double endY, Object obj, int blankPage);
	
	public synchronized native double getPositionFromPoint(double x, double y);
	
	public synchronized native String getText(double startX, double startY, double endX, double endY);
	
	public synchronized native String getTextAfter(double x, double y);
	
	public synchronized native String getTextBefore(double x, double y);
	
	public synchronized native String getTextFromBookmarks(String startBookmark, String endBookmark);
	
	public synchronized native int getpagenumber();
	
	public synchronized native int getpagessize(int h, int w, String dpi, String filename);
	
	public synchronized native int go(String[] args);
	
	public synchronized native int isFirstPage();

	public synchronized native int isLastPage();
	
	public synchronized native int joinAccounts();
	
	static {
        // Runs once when the class is initialised, before any native method can be bound. If the
        // library cannot be found, the resulting UnsatisfiedLinkError propagates out of class
        // initialisation.
        System.loadLibrary("book2png");
    }
	
	/**
	 * Passes the native result through unchanged. The method returns -1 only when the native call
	 * throws.
	 */
	public int findText(int w, int h, String dpi, String filename, String text, int findForward){
		
		int ret = -1;
		
		try{
		
			Log.d(NativeCalls.class, "NativeCalls.getNativeCalls().findtext");	
			ret = getNativeCalls().findtext(w, h, dpi, filename, text, findForward);
			Log.d(NativeCalls.class, "ret="+ret);
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, e.toString());
		}
		
		return ret;
	}
	
	/**
	 * A negative page count is the trigger for reading the output log, where an account-joining
	 * request can be reported. A non-negative count is returned without touching the log.
	 */
	public int getPages(int w, int h, String dpi, String filename){
		
		int ret = -1;
		
		try{
		
			Log.d(NativeCalls.class, "NativeCalls.getNativeCalls().getpagessize");	
			ret = getNativeCalls().getpagessize(w, h, dpi, filename);
			
			if (ret < 0 ){
				
				Log.d(NativeCalls.class, "ret="+ret);
				Log.d(NativeCalls.class, "opening "+Settings.RMSDK_OUT_LOG);
				
				String out = readFile(Settings.RMSDK_OUT_LOG);
				
				Log.d(NativeCalls.class, "out="+out);

				String DW_JOIN = "Workflow DW_JOIN_ACCOUNTS BROWSE";
				
				// the account joining workflow reports the URL to browse to after its marker
				if (out != null && out.contains(DW_JOIN)){
					
					// start is the index just after the marker, and the URL is taken from two
					// characters past it. For example, if the marker ends at index 40, the text
					// runs from 42 up to the next "Workflow" found at or after 40. If there is no
					// later "Workflow", indexOf gives -1, substring throws, and the outer catch
					// returns ret unchanged.
					int start = out.indexOf(DW_JOIN) + DW_JOIN.length();
					
					String s = out.substring(start + 2, out.indexOf("Workflow", start));
					
					Log.d(NativeCalls.class, "DW_JOIN_ACCOUNTS s=<"+s+">");
					
					// Depends on HomeActivity.getInstance() being non-null. Otherwise the
					// NullPointerException is caught below and only the negative page count is
					// returned.
					Intent intent = new Intent().setClass(HomeActivity.getInstance(), AdobeJoinWebview.class);
					intent.putExtra("url", s);
					HomeActivity.getInstance().startActivity(intent);
					
				}
				
			}
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, e.toString());
		}
		
		return ret;
	}

	/**
	 * Returns -1 when the native call throws. Any negative value is logged as an error but is
	 * still returned, so callers must check the sign themselves.
	 */
	public int getCurrentPage(){
		
		int p = -1;
		
		try{
		
			Log.d(NativeCalls.class, "NativeCalls.getCurrentPage()");	
			p = getNativeCalls().getpagenumber();
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.getCurrentPage: "+e.toString());	
		}
		
		if (p < 0 )
			Log.e(NativeCalls.class, "NativeCalls.getCurrentPage.ERROR.p="+p);	
		
		
		return p;
	}
	
	/**
	 * Returns "" only when the native call throws. Otherwise the native string is passed through
	 * as it is.
	 */
	public String getCurrentPageBookmark(){
		
		String b = "";
		
		try{
		
			Log.d(NativeCalls.class, "NativeCalls.getCurrentPageBookmark()");	
			b = getNativeCalls().getCurrentPosition();
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.getCurrentPageBookmark: "+e.toString());	
		}
		
		return b;
	}

	public String getHitLink(double x, double y){
		
		String txt = getHitText(x, y);
		
		if ( txt != null && txt.length() > 0 ){
			
			if ( txt.startsWith("http://") || txt.startsWith("https://") ){
				return txt;
			}else{
				if ( txt.startsWith("www.") ){ 
					txt = "http://"+txt;
					return txt;
				}
			}
			
			// This point is reached only for words that are not web addresses, because both URL
			// branches above return.
			if (txt.toUpperCase().startsWith("[OPEN:")){
				
				if (txt.endsWith("]"))
					return txt;
				
			}else if (txt.toUpperCase().startsWith("OPEN:")){
				
				if (txt.endsWith(".swf"))
					return txt;
				
			}
		}
		
		return null;
	}

	/**
	 * Rebuilds the word under a point by joining the tail of the text before it to the head of the
	 * text after it. Returns "" when either side is null or the native call throws.
	 */
	public String getHitText(double x, double y){
		
		String r = "";
		
		try{
		
			String before = getNativeCalls().getTextBefore(x, y);
			String after = getNativeCalls().getTextAfter(x, y);
			
			// Only one separator kind is used per side, chosen in the order space, newline,
			// carriage return, tab. A newline counts only when the text contains no space at all.
			// For example, "a b" gives "b", while "a\nb" with no space gives "b" by the second
			// branch.
			if (before != null && before.lastIndexOf(" ") != -1){
				before = before.substring(before.lastIndexOf(" ")+1);
			}
			else if (before != null && before.lastIndexOf("\n") != -1){
				before = before.substring(before.lastIndexOf("\n")+1);
			}
			else if (before != null && before.lastIndexOf("\r") != -1){
				before = before.substring(before.lastIndexOf("\r")+1);
			}
			else if (before != null && before.lastIndexOf("\t") != -1){
				before = before.substring(before.lastIndexOf("\t")+1);
			}
				
			// Mirrors the before-side handling: the text is cut at the first separator of the
			// first kind present. If no separator is found, the whole after-text is kept.
			if (after != null && after.indexOf(" ") != -1){
				after = after.substring(0, after.indexOf(" "));
			}
			else if (after != null && after.indexOf("\n") != -1){
				after = after.substring(0, after.indexOf("\n"));
			}
			else if (after != null && after.indexOf("\r") != -1){
				after = after.substring(0, after.indexOf("\r"));
			}
			else if (after != null && after.indexOf("\t") != -1){
				after = after.substring(0, after.indexOf("\t"));
			}
				
			if (before != null && after != null){
				r = before.concat(after);
			}
			
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "getHitText:ERROR: "+e.toString());
		}
	
		Log.d(NativeCalls.class, "getHitText: "+r);
		return r;
	}
	
	/**
	 * Has the native side draw the cover into a new ARGB_8888 bitmap. Because of short-circuit ||,
	 * a second attempt is made only when the first call returns a negative value. Returns null if
	 * both attempts fail or anything throws.
	 */
	public Bitmap getCover(int w, int h, String filename){
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.getCover");
			Bitmap bmp = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
			if (getNativeCalls().getCover(w, h, filename, bmp) > -1
		|| getNativeCalls().getCover(w, h, filename, bmp) > -1 ) return bmp;
			
		}catch(Exception e){
			Log.e(NativeCalls.class, "NativeCalls.getCover: "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * The four public page methods differ only in the mode value passed to getPage: -3 here, 0 for
	 * initializeCurrentPage, 1 for next and -1 for previous. The native side gives each value its
	 * meaning.
	 */
	public Bitmap getCurrentPage(int w, String filename, boolean isPDF, boolean isReflow, boolean isNightMode, Bitmap bmp, double factor){
		
		return getPage(w, -3, filename, isPDF, isReflow, isNightMode, bmp, factor);
	}
	
	public Bitmap initializeCurrentPage(int w, String filename, boolean isPDF, boolean isReflow, boolean isNightMode, Bitmap bmp, double factor){
		
		return getPage(w, 0, filename, isPDF, isReflow, isNightMode, bmp, factor);
	}
	
	public Bitmap getNextPage(int w, String filename, boolean isPDF, boolean isReflow, boolean isNightMode, Bitmap bmp, double factor){
		
		return getPage(w, 1, filename, isPDF, isReflow, isNightMode, bmp, factor);
	}
	
	public Bitmap getPreviousPage(int w, String filename, boolean isPDF, boolean isReflow, boolean isNightMode, Bitmap bmp, double factor){
		
		return getPage(w, -1, filename, isPDF, isReflow, isNightMode, bmp, factor);
	}
	
	/**
	 * Draws into the caller's bitmap and returns that same object. It returns null only when an
	 * exception occurs, including a null bmp. A failed retry shows a fatal dialog but still
	 * returns the bitmap.
	 */
	private Bitmap getPage(int w, int pageNoMode, String filename, boolean isPDF, boolean isReflow, boolean isNightMode, Bitmap bmp, double factor){
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.getPage("+w+","+isPDF+","+isReflow+")");

			int r = 0;
			
			// In fixed-layout PDF mode, the flags occupy the third to fifth native arguments as 1,
			// 0 and the night-mode value, and the bitmap's height and width go in unscaled. The
			// factor is also sent as a string formatted by Util.formatNumber.
			if (isPDF && !isReflow)
				r = getNativeCalls().getPage(w, pageNoMode, 1, 0, isNightMode?1:0, bmp.getHeight(), bmp.getWidth(), Util.formatNumber(factor), filename, bmp);
			else{
				
				// In reflowable layouts, the bitmap size is divided by factor and floored. For
				// example, a height of 1600 with factor 2.0 gives 800, and a width of 1201 gives
				// 600. A factor of 0 makes the quotient Infinity, which the int cast turns into
				// Integer.MAX_VALUE.
				int width = (int)Math.floor(bmp.getHeight() / factor);
				int charsPerPage = (int)Math.floor(bmp.getWidth() / factor);
				r = getNativeCalls().getPage(w, pageNoMode, isPDF?1:0, isReflow?1:0, isNightMode?1:0, width, charsPerPage, Util.formatNumber(factor), filename, bmp);
				Log.e(NativeCalls.class, "1 NativeCalls.getPage.r="+r+"<0");
			}
			
			// retry once before reporting a fatal error
			if (r < 0 ){
				
				Log.e(NativeCalls.class, "NativeCalls.getPage.r="+r+"<0");

				if (isPDF && !isReflow)
					r = getNativeCalls().getPage(w, pageNoMode, 1, 0, isNightMode?1:0, bmp.getHeight(), bmp.getWidth(), Util.formatNumber(factor), filename, bmp);
				else{
					
					int width = (int)Math.floor(bmp.getHeight() / factor);
					int charsPerPage = (int)Math.floor(bmp.getWidth() / factor);
					r = getNativeCalls().getPage(w, pageNoMode, isPDF?1:0, isReflow?1:0, isNightMode?1:0, width, charsPerPage, Util.formatNumber(factor), filename, bmp);
				}
				
				if (r < 0 ){
					
					Log.e(NativeCalls.class, "NativeCalls.getPage.r(retry)="+r+"<0");
					// Shown only after both attempts return a negative value. The dialog is
					// attached to ReaderActivity's current instance.
					DialogFactory.showFatalError(ReaderActivity.getInstance());
				}
				
			}
			
			return bmp;
		}catch(Exception e){
			Log.e(NativeCalls.class, "NativeCalls.getPage: "+e.toString());
			bmp = null;
		}
		
		return bmp;
	}
	
	/**
	 * Uses the same argument layout as getPage but without a page mode, and adds the bookmark
	 * string. The native return value is ignored, so the bitmap comes back whenever no exception
	 * occurs.
	 */
	public Bitmap getBookmark(int w, String filename, boolean isPDF, boolean isReflow, boolean isNightMode, Bitmap bmp, double factor, String bookmark){
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.getBookmark("+w+","+isPDF+","+isReflow+")");
			
			if (isPDF && !isReflow)
				getNativeCalls().getBookmark(w, 1, 0, isNightMode?1:0, bmp.getHeight(), bmp.getWidth(), Util.formatNumber(factor), filename, bmp, bookmark);
			else{
				
				int width = (int)Math.floor(bmp.getHeight() / factor);
				int charsPerPage = (int)Math.floor(bmp.getWidth() / factor);
				getNativeCalls().getBookmark(w, isPDF?1:0, isReflow?1:0, isNightMode?1:0, width, charsPerPage, Util.formatNumber(factor), filename, bmp, bookmark);
			}
			
			return bmp;
		}catch(Exception e){
			Log.e(NativeCalls.class, "NativeCalls.getBookmark: "+e.toString());
			bmp = null;
		}
		
		return bmp;
	}
	
	/**
	 * Searches forward, redraws into bmp and returns it when the native result is non-negative.
	 * Returns null otherwise. The night-mode flag is the native call's third argument.
	 */
	public Bitmap findAndHighlight(String searchText, boolean isNightMode, Bitmap bmp){
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.findAndHighlight()");
			if (getNativeCalls().findAndHighlight(searchText, bmp, isNightMode?1:0) > -1)
				return bmp;
			
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.findAndHighlight: "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * Same as findAndHighlight, but uses the backward native search.
	 */
	public Bitmap findAndHighlightBackwars(String searchText, boolean isNightMode, Bitmap bmp){
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.findAndHighlightBackwars()");
			if (getNativeCalls().findAndHighlightBackwards(searchText, bmp, isNightMode?1:0) > -1)
				return bmp;
			
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.findAndHighlightBackwards: "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * The native side draws the page with the selection between the two points highlighted. On
	 * success bmp is returned; on failure the result is null.
	 */
	public Bitmap highlightPage(double selectionStartX, double selectionStartY, double selectionEndX, double selectionEndY, boolean isNightMode, Bitmap bmp){
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.getPageWithHighlight()");
			if (getNativeCalls().getPageWithHighlight(selectionStartX, selectionStartY, selectionEndX, selectionEndY, bmp, isNightMode?1:0) > -1)
				return bmp;
			
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.getPageWithHighlight: "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * Passes a zero-size selection at the origin, so the page is redrawn through the same native
	 * path as highlightPage, just without a selection rectangle.
	 */
	public Bitmap removeHighlightFromPage(boolean isNightMode, Bitmap bmp){
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.removeHighlightFromPage()");
			if (getNativeCalls().getPageWithHighlight(0, 0, 0, 0, bmp, isNightMode?1:0) > -1)
				return bmp;
			
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.removeHighlightFromPage: "+e.toString());
		}
		
		return null;
	}
	
	/**
	 * Returns 0 both when the native comparison gives 0 and when it throws, so those two cases
	 * look the same to the caller.
	 */
	public int compare(double startX, double startY, double endX, double endY){
		
		int r = 0;
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.compare()");
			r = getNativeCalls().comparePoints(startX, startY, endX, endY);
			
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.compare: "+e.toString());
		}
		
		return r;
		
	}
	
	/**
	 * Returns 0 when the native call throws, which is indistinguishable from a real position of 0.
	 */
	public double getDocumentPosition(double x, double y){
		
		double r = 0;
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.getPositionFromPoint()");
			r = getNativeCalls().getPositionFromPoint(x, y);
			
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.getPositionFromPoint: "+e.toString());
		}
		
		return r;
		
	}
	
	/**
	 * Returns "" when the native call throws.
	 */
	public String getDocumentBookmarkPosition(double x, double y){
		
		String r = "";
		
		try{
			
			Log.d(NativeCalls.class, "NativeCalls.getDocumentBookmarkPosition()");
			r = getNativeCalls().getBookmarkPositionFromPoint(x, y);
			
		}
		catch(Exception e){
			
			Log.e(NativeCalls.class, "NativeCalls.getDocumentBookmarkPosition: "+e.toString());
		}
		
		return r;
		
	}
	
	/**
	 * Supplies asset bytes to the native layer. Results are stored in assetCache, including null
	 * for assets that failed to open. The user style sheet is made anew on every call, so it
	 * follows the current format preferences.
	 */
	public byte[] getAssetBytes(String assetName){
		// failed lookups are cached as null as well
		if (assetCache.containsKey(assetName) && !assetName.contains("userStyle")){
			
			return assetCache.get(assetName);
		}else{
			
			Log.d(NativeCalls.class, "assetName="+assetName);
			if (assetName.startsWith("res:///")) assetName = assetName.replace("res:///", "rmsdk/");
			Resources res = DigiBooksApplication.getInstance().getApplicationContext().getResources();
			AssetManager assets = res.getAssets();
			InputStream asset = null;
			try {
				// The colour preferences use 1 to mean unset, and the string preferences use the
				// empty string. This flag is true only when both colours are 1 and all four
				// strings are empty.
				boolean hasNotChangedFormatPrefs = ( (Settings.selectedBckgColor == 1) 
						&& (Settings.selectedFont.length() == 0) && (Settings.selectedLineSpacing.length() == 0) 
						&& (Settings.selectedMarginsAdjustment.length() == 0) 
						&& (Settings.selectedTextAlignment.length() == 0) 
						&& (Settings.selectedTextColor == 1) ) ;
				
				// the user style sheet is generated from the reader's format preferences
				if ( assetName.contains("userStyle") 
				          && ( Settings.selectedUsePublFormat.equalsIgnoreCase("no") )
				        && ( !hasNotChangedFormatPrefs) 
				        && ( !ReaderActivity.getInstance().isInNightMode() ) ){
					
					Log.i("mpainei gia custom css", "mpainei gia custom css me asset name"+assetName);
					// When no alignment has been chosen, the text is aligned left. The branch for
					// unrecognised fonts uses center instead.
					String textAlign = Settings.selectedTextAlignment.length() > 0 ? Settings.selectedTextAlignment : "left";
					
					String bckgCol = "";
					// Builds a lowercase #rrggbb string, padding each channel to two hex digits
					// and dropping alpha. For example, red 10, green 200, blue 5 gives "#0ac805".
					// When the colour is 1, the string stays empty and the property is written
					// with no value.
					if ( Settings.selectedBckgColor != 1 ){
						Log.d(this, "myColor selectedBckgColor prin to transform="+Settings.selectedBckgColor);
						int r = Color.red(Settings.selectedBckgColor);
						int g = Color.green(Settings.selectedBckgColor);
						int b = Color.blue(Settings.selectedBckgColor);
						Log.d(this, "myColor apo to selectedBckgColor exo r" +r);
						Log.d(this, "myColor apo to selectedBckgColor exo g" +g);
						Log.d(this, "myColor apo to selectedBckgColor exo b" +b);
						String segment = Integer.toHexString(r);
						if ( segment.length() == 1){
							segment = "0"+segment;
						}
						bckgCol += "#"+segment;
						segment = Integer.toHexString(g);
						if ( segment.length() == 1){
							segment = "0"+segment;
						}
						bckgCol += segment;
						segment = Integer.toHexString(b);
						if ( segment.length() == 1){
							segment = "0"+segment;
						}
						bckgCol += segment;
					}
					String txtCol = "";
					// Converts the text colour the same way as the background colour.
					if ( Settings.selectedTextColor != 1 ){
						Log.d(this, "myColor selectedTextColor prin to transform="+Settings.selectedTextColor);
						int r = Color.red(Settings.selectedTextColor);
						int g = Color.green(Settings.selectedTextColor);
						int b = Color.blue(Settings.selectedTextColor);
						Log.d(this, "myColor apo to selectedTextColor exo r" +r);
						Log.d(this, "myColor apo to selectedTextColor exo g" +g);
						Log.d(this, "myColor apo to selectedTextColor exo b" +b);
						String segment = Integer.toHexString(r);
						if ( segment.length() == 1){
							segment = "0"+segment;
						}
						txtCol += "#"+segment;
						segment = Integer.toHexString(g);
						if ( segment.length() == 1){
							segment = "0"+segment;
						}
						txtCol += segment;
						segment = Integer.toHexString(b);
						if ( segment.length() == 1){
							segment = "0"+segment;
						}
						txtCol += segment;
					}
					String margins = "";
					// Margin choices are matched without regard to case: big gives 18%, medium 10%
					// and small 5%. Any other value leaves the margin properties empty.
					if ( Settings.selectedMarginsAdjustment.equalsIgnoreCase("big") ){
						margins = "18%";
					}else if ( Settings.selectedMarginsAdjustment.equalsIgnoreCase("medium") ){
						margins = "10%";
					}else if ( Settings.selectedMarginsAdjustment.equalsIgnoreCase("small") ){
						margins = "5%";
					}
					String lineHeight = "";
					// Line spacing is matched without regard to case: big gives 200%, medium 100%
					// and small 50%. Any other value leaves line-height empty.
					if ( Settings.selectedLineSpacing.equalsIgnoreCase("big") ){
						lineHeight = "200%";
					}else if ( Settings.selectedLineSpacing.equalsIgnoreCase("medium") ){
						lineHeight = "100%";
					}else if ( Settings.selectedLineSpacing.equalsIgnoreCase("small") ){
						lineHeight = "50%";
					}
					
					
					
					Log.i("final bckgCol", "bckgCol:"+bckgCol);
					Log.i("final txtCol", "txtCol:"+txtCol);
					Log.i("final margins", "margins:"+margins);
					Log.i("final lineHeight", "lineHeight:"+lineHeight);
					
					String newCss = "";
					if ( Settings.selectedFont.equalsIgnoreCase("sourcesanssro")){
						
						newCss = "@font-face { font-family: ak; font-style: normal; font-weight: normal; src: url('res:///fonts/SourceSansPro-Black.otf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: normal; src: url('res:///fonts/SourceSansPro-BlackIt.otf');}@font-face { font-family: ak; font-style: normal; font-weight: bold; src: url('res:///fonts/SourceSansPro-Bold.otf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: bold; src: url('res:///fonts/SourceSansPro-BoldIt.otf');}"+
							"  body "+ System.getProperty("line.separator")+"{ font-family: ak; "+
							System.getProperty("line.separator")+"color: "+txtCol+"; text-align: "+textAlign+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
							"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
							"margin-left: "+margins+"; "+System.getProperty("line.separator")+
							"margin-right: "+margins+"; "+System.getProperty("line.separator")+
							"}";
						
					}else if(Settings.selectedFont.equalsIgnoreCase("Mathlete")){
						newCss = "@font-face { font-family: ak; font-style: normal; font-weight: normal; src: url('res:///fonts/Mathlete-SkinnySlant.otf');}@font-face { font-family: ak; font-style: normal; font-weight: bold; src: url('res:///fonts/Mathlete-Bulky.otf');}"+
								"  body "+ System.getProperty("line.separator")+"{ font-family: ak; "+
								System.getProperty("line.separator")+"color: "+txtCol+"; text-align: "+textAlign+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
								"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
								"margin-left: "+margins+"; "+System.getProperty("line.separator")+
								"margin-right: "+margins+"; "+System.getProperty("line.separator")+
								"}";
					}else if(Settings.selectedFont.equalsIgnoreCase("quicksand")){
						newCss = "@font-face { font-family: ak; font-style: normal; font-weight: normal; src: url('res:///fonts/Quicksand_Book.otf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: normal; src: url('res:///fonts/Quicksand_Book_Oblique.otf');}@font-face { font-family: ak; font-style: normal; font-weight: bold; src: url('res:///fonts/Quicksand_Bold.otf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: bold; src: url('res:///fonts/Quicksand_Bold_Oblique.otf');}"+
								"  body "+ System.getProperty("line.separator")+"{ font-family: ak; "+
								System.getProperty("line.separator")+"color: "+txtCol+"; text-align: "+textAlign+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
								"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
								"margin-left: "+margins+"; "+System.getProperty("line.separator")+
								"margin-right: "+margins+"; "+System.getProperty("line.separator")+
								"}";
					}else if(Settings.selectedFont.equalsIgnoreCase("lobster")){
						newCss = "@font-face { font-family: ak; font-style: normal; font-weight: normal; src: url('res:///fonts/LobsterTwo-Regular.otf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: normal; src: url('res:///fonts/LobsterTwo-Italic.otf');}@font-face { font-family: ak; font-style: normal; font-weight: bold; src: url('res:///fonts/LobsterTwo-Bold.otf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: bold; src: url('res:///fonts/LobsterTwo-BoldItalic.otf');}"+
								"  body "+ System.getProperty("line.separator")+"{ font-family: ak; "+
								System.getProperty("line.separator")+"color: "+txtCol+"; text-align: "+textAlign+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
								"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
								"margin-left: "+margins+"; "+System.getProperty("line.separator")+
								"margin-right: "+margins+"; "+System.getProperty("line.separator")+
								"}";
					}else if(Settings.selectedFont.equalsIgnoreCase("times")){
						newCss = "@font-face { font-family: ak; font-style: normal; font-weight: normal; src: url('res:///fonts/times.ttf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: normal; src: url('res:///fonts/timesi.ttf');}@font-face { font-family: ak; font-style: normal; font-weight: bold; src: url('res:///fonts/timesbd.ttf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: bold; src: url('res:///fonts/timesbi.ttf');}"+
								"  body "+ System.getProperty("line.separator")+"{ font-family: ak; "+
								System.getProperty("line.separator")+"color: "+txtCol+"; text-align: "+textAlign+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
								"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
								"margin-left: "+margins+"; "+System.getProperty("line.separator")+
								"margin-right: "+margins+"; "+System.getProperty("line.separator")+
								"}";
					}else if(Settings.selectedFont.equalsIgnoreCase("arial")){
						newCss = "@font-face { font-family: ak; font-style: normal; font-weight: normal; src: url('res:///fonts/arial.ttf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: normal; src: url('res:///fonts/ariali.ttf');}@font-face { font-family: ak; font-style: normal; font-weight: bold; src: url('res:///fonts/arialbd.ttf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: bold; src: url('res:///fonts/arialbi.ttf');}"+
								"  body "+ System.getProperty("line.separator")+"{ font-family: ak; "+
								System.getProperty("line.separator")+"color: "+txtCol+"; text-align: "+textAlign+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
								"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
								"margin-left: "+margins+"; "+System.getProperty("line.separator")+
								"margin-right: "+margins+"; "+System.getProperty("line.separator")+
								"}";
					}else if(Settings.selectedFont.equalsIgnoreCase("calibri")){
						newCss = "@font-face { font-family: ak; font-style: normal; font-weight: normal; src: url('res:///fonts/calibri.ttf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: normal; src: url('res:///fonts/calibrii.ttf');}@font-face { font-family: ak; font-style: normal; font-weight: bold; src: url('res:///fonts/calibrib.ttf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: bold; src: url('res:///fonts/calibriz.ttf');}"+
								"  body "+ System.getProperty("line.separator")+"{ font-family: ak; "+
								System.getProperty("line.separator")+"color: "+txtCol+"; text-align: "+textAlign+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
								"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
								"margin-left: "+margins+"; "+System.getProperty("line.separator")+
								"margin-right: "+margins+"; "+System.getProperty("line.separator")+
								"}";
					}else if(Settings.selectedFont.equalsIgnoreCase("garamond")){
						newCss = "@font-face { font-family: ak; font-style: normal; font-weight: normal; src: url('res:///fonts/Adobe_Garamond_Regular.ttf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: normal; src: url('res:///fonts/Adobe_Garamond_Italic.ttf');}@font-face { font-family: ak; font-style: normal; font-weight: bold; src: url('res:///fonts/Adobe_Garamond_Bold.ttf');}@font-face { font-family: ak; font-style: italic, oblique; font-weight: bold; src: url('res:///fonts/Adobe_Garamond_Bold_Italic.ttf');}"+
								"  body "+ System.getProperty("line.separator")+"{ font-family: ak; "+
								System.getProperty("line.separator")+"color: "+txtCol+"; text-align: "+textAlign+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
								"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
								"margin-left: "+margins+"; "+System.getProperty("line.separator")+
								"margin-right: "+margins+"; "+System.getProperty("line.separator")+
								"}";
					}else{
						// With no recognised font, only the colours, alignment, spacing and margins
						// are set, and the text is centred unless an alignment was chosen.
						newCss = 
							"body "+ System.getProperty("line.separator")+"{"+System.getProperty("line.separator")+
							"color: "+txtCol+"; text-align:"+(Settings.selectedTextAlignment.length() > 0 ? textAlign : "center")+"; background-color: "+bckgCol+"; "+System.getProperty("line.separator")+
							"line-height: "+lineHeight+"; "+System.getProperty("line.separator")+
							"margin-left: "+margins+"; "+System.getProperty("line.separator")+
							"margin-right: "+margins+"; "+System.getProperty("line.separator")+
							"}";
					}
					
					Log.i("to teliko css userstyle ine","to teliko css userstyle ine"+newCss);
					
					// Encodes the sheet as UTF-8 and wraps it in a stream, so it follows the same
					// byte-copying and caching path as a real asset. The cache check at the top
					// skips userStyle names, so the stored copy is never served.
					asset = new ByteArrayInputStream(newCss.getBytes("UTF-8"));
				}else{
					asset = assets.open(assetName);
				}
				
				if (asset == null) {
					Log.e(NativeCalls.class, "Cannot locate asset: " + assetName);

					return null;
				}
				// streamToBytes closes the stream itself. The finally block closes it again, and
				// the close there is wrapped in a try whose IOException is ignored.
				byte[] data = streamToBytes(asset);
				
				assetCache.put(assetName, data);
				
				return data;
			}catch (IOException ex) {
				Log.e(NativeCalls.class, "getAssetBytes IOException: "+ex);
				assetCache.put(assetName, null);
				return null;
			} finally {
				if (asset != null) {
					try {
						asset.close();
					} catch (IOException ex) {
						// ignore
					}
				}
			}
		}
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte asset, for example,
	 * is read as 1024, 1024 and 452 bytes. If a read throws, the bytes gathered so far are
	 * returned, not null.
	 */
	private byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = is.read(buf)) != -1)
				os.write(buf, 0, len);
			is.close();
			os.close();
		} catch (IOException ex) {
			Log.e(NativeCalls.class, "streamToBytes IOException: "+ex);
		}
		return os.toByteArray();
	}

	/**
	 * Returns the platform's secure device ID. If the platform gives null, a fixed fallback string
	 * is returned instead.
	 */
	public String getAndroidID(){
		
		Context ctx = DigiBooksApplication.getInstance().getApplicationContext();
		String android_id = Secure.getString(ctx.getContentResolver(),Secure.ANDROID_ID);
		if (android_id == null) android_id = "0000000000000000";
		return android_id;
	}
	
	/**
	 * Returns the app's private data directory. If that is null, a fixed external-storage path is
	 * used.
	 */
	public String getAndroidApplicationPrivateStorage(){
		
		Context ctx = DigiBooksApplication.getInstance().getApplicationContext();
        
        String s = ctx.getApplicationInfo().dataDir;
        
        if (s == null) s = "/sdcard/.adobe-digital-editions/";
        
        return s;
	}

	/**
	 * Runs activation with the argument array -auth, the account type, -user and -password. The
	 * error log is checked before the output log, so an error code wins even when activation is
	 * reported done. The order is: auth failure, stream error, too many activations, then sign-in
	 * error. An unreadable error log counts as no error.
	 */
	public String performActivation(String username, String password){
	
		String r = "";
		Log.d("performActivation", "-auth AdobeID -user "+username);
		String[] vals = { "-auth", "AdobeID", "-user", username, "-password", password };
		try{
		
			getNativeCalls().go(vals);
			Log.d("performActivation", "opening "+Settings.RMSDK_OUT_LOG);
			String out = readFile(Settings.RMSDK_OUT_LOG);
			Log.d("performActivation", "out="+out);
			Log.d("performActivation", "opening "+Settings.RMSDK_ERR_LOG);
			String err = readFile(Settings.RMSDK_ERR_LOG);
			Log.d("performActivation", "err="+err);
			if (err != null && err.contains("E_AUTH_FAILED")){
				r = ACTIVATION_AUTH;
			}else if (err != null && err.contains("E_STREAM_ERROR")){
				r = ACTIVATION_NET;
			}else if (err != null && err.contains("E_ACT_TOO_MANY_ACTIVATIONS")){
				r = ACTIVATION_TOOMANY;
			}else if (err != null && err.contains("DW_AUTH_SIGN_IN ERROR")){
				r = ACTIVATION_AUTH;
			}else if (out != null && out.contains("DW_ACTIVATE is done"))
				r = ACTIVATION_OK;
			else
				r = ACTIVATION_ERROR;
			
		}
		catch(Exception e){
			
			Log.e("performActivation", e.toString());
			r = ACTIVATION_ERROR;
		}
		
		return r;
	}
	
/**
 * Same flow as performActivation but with the other auth value. It also maps E_ADEPT_SIGNIN_ERROR
 * to an auth failure and does not check DW_AUTH_SIGN_IN ERROR. A thrown exception is logged under
 * the performActivation tag.
 */
public String performCosmoteActivation(String username, String password){
	
		String r = "";
		Log.d("performCosmoteActivation", "-auth COSMOTE -user "+username);
		String[] vals = { "-auth", "COSMOTE", "-user", username, "-password", password };
		try{
		
			getNativeCalls().go(vals);
			Log.d("performCosmoteActivation", "opening "+Settings.RMSDK_OUT_LOG);
			String out = readFile(Settings.RMSDK_OUT_LOG);
			Log.d("performCosmoteActivation", "out="+out);
			Log.d("performCosmoteActivation", "opening "+Settings.RMSDK_ERR_LOG);
			String err = readFile(Settings.RMSDK_ERR_LOG);
			Log.d("performCosmoteActivation", "err="+err);
			if (err != null && err.contains("E_AUTH_FAILED")){
				r = ACTIVATION_AUTH;
			}else if (err != null && err.contains("E_ADEPT_SIGNIN_ERROR")){
				r = ACTIVATION_AUTH;
			}else if (err != null && err.contains("E_STREAM_ERROR")){
				r = ACTIVATION_NET;
			}else if (err != null && err.contains("E_ACT_TOO_MANY_ACTIVATIONS")){
				r = ACTIVATION_TOOMANY;
			}else if (out != null && out.contains("DW_ACTIVATE is done"))
				r = ACTIVATION_OK;
			else
				r = ACTIVATION_ERROR;
			
		}
		catch(Exception e){
			
			Log.e("performActivation", e.toString());
			r = ACTIVATION_ERROR;
		}
		
		return r;
	}
	
	/**
	 * split drops the trailing empty string, so the native layer receives the single argument
	 * "-deactivate". Success is reported unless the error log names an error.
	 */
	public String performDeactivation(){
			
			String r = "";
			String s = "-deactivate ";
			Log.d("performDeactivation", s);
			String[] vals = s.toString().split(" ");
			try{
			
				getNativeCalls().go(vals);
				Log.d("performDeactivation", "opening "+Settings.RMSDK_OUT_LOG);
				String out = readFile(Settings.RMSDK_OUT_LOG);
				Log.d("performDeactivation", "out="+out);
				Log.d("performDeactivation", "opening "+Settings.RMSDK_ERR_LOG);
				String err = readFile(Settings.RMSDK_ERR_LOG);
				Log.d("performDeactivation", "err="+err);
				// Any "E_" substring in the error log counts as failure. An unreadable (null)
				// error log counts as success, as does a log that has no "E_".
				r = (err != null && err.contains("E_")) ? DEACTIVATION_ERROR : DEACTIVATION_OK;
			
			}
			catch(Exception e){
				
				Log.e("performDeactivation", e.toString());
				r = DEACTIVATION_ERROR;
			}
			
			return r;
	}
	
/**
 * Calls the native joinAccounts and then reads the same logs and applies the same result mapping
 * as performActivation, except that there is no sign-in-error check.
 */
public String performAccountJoining(){
		
		String r = "";
		Log.d("performAccountJoining", "performAccountJoining");
		try{
		
			getNativeCalls().joinAccounts();
			Log.d("performAccountJoining", "opening "+Settings.RMSDK_OUT_LOG);
			String out = readFile(Settings.RMSDK_OUT_LOG);
			Log.d("performAccountJoining", "out="+out);
			Log.d("performAccountJoining", "opening "+Settings.RMSDK_ERR_LOG);
			String err = readFile(Settings.RMSDK_ERR_LOG);
			Log.d("performAccountJoining", "err="+err);
			if (err != null && err.contains("E_AUTH_FAILED")){
				r = ACTIVATION_AUTH;
			}else if (err != null && err.contains("E_STREAM_ERROR")){
				r = ACTIVATION_NET;
			}else if (err != null && err.contains("E_ACT_TOO_MANY_ACTIVATIONS")){
				r = ACTIVATION_TOOMANY;
			}else if (out != null && out.contains("DW_ACTIVATE is done"))
				r = ACTIVATION_OK;
			else
				r = ACTIVATION_ERROR;
			
		}
		catch(Exception e){
			
			Log.e("performAccountJoining", e.toString());
			r = ACTIVATION_ERROR;
		}
		
		return r;
	}
	
	/**
	 * Tries the outcomes in order. Success requires all three "is done" markers for fulfil,
	 * download and notify in the output log. Failing that, a wrong-device-type code gives the
	 * device message. An error log that was read and has no "DW_" text also counts as success.
	 * Everything else, including an unreadable error log, is a failure.
	 */
	public String fullFill(String acsmFileName){
		
		String r = "";
		String[] vals = { "-fulfill", acsmFileName };
		try{
	
			getNativeCalls().go(vals);
			Log.d("fullFill", "opening "+Settings.RMSDK_OUT_LOG);
			String out = readFile(Settings.RMSDK_OUT_LOG);
			Log.d("fullFill", "out="+out);
			Log.d("fullFill", "opening "+Settings.RMSDK_ERR_LOG);
			String err = readFile(Settings.RMSDK_ERR_LOG);
			Log.d("fullFill", "err="+err);
			
			if (out != null && out.contains("DW_FULFILL is done") && out.contains("DW_DOWNLOAD is done") && out.contains("DW_NOTIFY is done"))
				r = FULFILL_OK;
			else if (err != null && err.contains("E_LIC_WRONG_DEVICE_TYPE") )
					r = FULFILL_ERROR_DEVICE_TYPE;
			else if (err != null && !err.contains("DW_"))
				r = FULFILL_OK;
			else
				r = FULFILL_ERROR;
		
		}
		catch(Exception e){
			
			Log.e("fullFill", e.toString());
			e.printStackTrace();
			r = FULFILL_ERROR;
		}
		
		return r;
	}
	
	/**
	 * Runs the ToC query and parses the output log into caption-to-bookmark pairs. Returns null,
	 * not a partial map, if anything throws, including a null output log.
	 */
	public Map<String, String> getToC(String filename){
		
		Map<String, String> toc = new HashMap<String, String>();
		String[] vals = { "-query-toc", filename };
		try {
			getNativeCalls().go(vals);
			Log.d("query-toc", "opening " + Settings.RMSDK_OUT_LOG);
			String out = readFile(Settings.RMSDK_OUT_LOG);
			
			// Splitting on the item start marker leaves pieces of the form
			// caption:…bookmark:…_TOCITEM_E_. Only pieces that begin with caption: are parsed, and
			// a piece missing either later marker throws.
			String tocs[] = out.toString().split("_TOCITEM_S_");
			int count = 0;
			for (String s : tocs){
				
				if (s.startsWith("caption:")){
					
					String t = s.substring(s.indexOf("caption:") + "caption:".length(), s.indexOf("bookmark:"));
					String b = s.substring(s.indexOf("bookmark:") + "bookmark:".length(), s.indexOf("_TOCITEM_E_"));
					
					t = t.trim();
					b = b.trim();
					
					if (t.length() > 0){
						
						// HashMap keeps no order, so the number prefix is the only record of ToC
						// order. count advances only for non-empty captions, which means entries
						// stay numbered consecutively when blank captions are skipped.
						toc.put(Util.formatNumber(count) + ". " + t, b);
						
						count++;
					}
				}
			}
		} 
		catch (Exception e) {
			
			Log.e("query-toc", e.toString());
			toc = null;
		}
		
		return toc;
	}
	
	/**
	 * Returns null for null arguments or when parsing throws. Otherwise it takes the text from one
	 * character after dcMetadata up to the first "}" in the whole string. For example,
	 * "{dc:title=Book}" with dc:title gives substring(10, 14), which is "Book".
	 */
	public String getMetaNew(String filename, String dcMetadata){
		
		String s = null;
		
		if (filename == null || dcMetadata == null) return null;
		
		try{
			
			String tmp = getMeta(filename,dcMetadata);
			Log.d(NativeCalls.class, "getMetaNew.tmp="+tmp);
			s = tmp.substring(tmp.indexOf(dcMetadata)+dcMetadata.length()+1, tmp.indexOf("}"));
			
		}catch(Exception e){
			Log.e(NativeCalls.class, "getMetaNew:ERROR");
		}
		
		return s;
	}
	
	/**
	 * Runs the metadata query and reads the value between "{{" and "}}" after the first occurrence
	 * of dcMetadata in the output log. For example, "dc:title {{Book}}" gives "Book". r stays null
	 * when the key or "}}" is missing, or when the log cannot be read.
	 */
	public String getMetaOld(String filename, String dcMetadata){
		
		String r = null;
		String[] vals = { filename, "-query-meta", dcMetadata };
		try{
			
			getNativeCalls().go(vals);
			Log.d("query-meta", "opening "+Settings.RMSDK_OUT_LOG);
			String out = readFile(Settings.RMSDK_OUT_LOG);
			
			int index = out.indexOf(dcMetadata);
			if (index != -1){
				
				int start = out.indexOf("{{", index) + 2;
				int stop = out.indexOf("}}", index);
				if (start != -1 && stop != -1)
					r = out.substring(start, stop);
			}
		}
		
		catch(Exception e){
			
			Log.e(NativeCalls.class, e.toString());
		}
		
		return r;
	}
	
	/**
	 * Returns the native go result for the go-to command, or -1 when it throws.
	 */
	public int getBookmark(String filename, String bookmark){
		
		String[] vals = { filename, "-go-to", bookmark };
		int r = -1;
		try{
			
			r = getNativeCalls().go(vals);
			
		}
		
		catch(Exception e){
			
			Log.e(NativeCalls.class, e.toString());
		}
		
		return r;
	}
	
	/**
	 * Sends every stored highlight as two consecutive entries: the start position, then the end
	 * position with a colour suffix. The suffix is the highlight's colour if it has one, otherwise
	 * NOTE_COLOR when the note is not blank; with neither, no suffix is added. For example, key
	 * "A|B" with colour "C" adds "A" and "BC". An empty map sends a zero-length array.
	 */
	public int addHighlights(ReadingInfo readingInfo){
		
		int r = -1;
		
		try{
			
			Set<String> highlights = readingInfo.getHighlights().keySet();
Log.d(NativeCalls.class, "Cloud.addHighligst.highlights="+highlights.size());
			// pairs of start position and end position (with the highlight colour appended)
			String[] vals = new String[highlights.size()*2];
			int count = 0;
			for(String highlight : highlights){
Log.d(NativeCalls.class, "NativeCalls.addHighlights.highlight="+highlight);
			    // Splits the key at the first "|". A key without one makes indexOf return -1,
			    // substring throws, nothing is sent to the native side, and the method returns -1.
			    String startPos = highlight.substring(0, highlight.indexOf("|"));
			    String endPos = highlight.substring(highlight.indexOf("|") + 1);
Log.d(NativeCalls.class, "NativeCalls.addHighlights.startPos="+startPos);
Log.d(NativeCalls.class, "NativeCalls.addHighlights.endPos="+endPos);
			    vals[count] = startPos;
			    
			    String color = readingInfo.getHighlightColor(startPos, endPos);
			    String note = readingInfo.getHighlight(startPos, endPos);
			    
			    if (color != null){
			    	
			    	vals[count+1] = endPos+color;
Log.d(NativeCalls.class, "NativeCalls.addHighlights.color="+color);
			    }
			    else if (note != null && !note.trim().equals("")){
			    	
			    	vals[count+1] = endPos+ReadingInfo.NOTE_COLOR;
Log.d(NativeCalls.class, "NativeCalls.addHighlights.note=["+note+"]");
			    }
			    else{
Log.d(NativeCalls.class, "NativeCalls.addHighlights.note=[empty]");
			    	
			    	vals[count+1] = endPos;
			    }
			    
			    count+=2;
			}
			
			r = getNativeCalls().addHighlights(vals);
			
		}
		
		catch(Exception e){
			
			Log.e(this, e.toString());
		}
		
		return r;
	}
	
	/**
	 * Joins all lines with their terminators removed, so markers are searched for in one run-on
	 * string. Returns null on any failure, such as a missing file, and "" for an empty file.
	 */
	private String readFile(String f){
		
		StringBuffer b = null;
		
		try{
			b = new StringBuffer();
			FileReader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			String line;
			while((line = br.readLine()) != null){
				b.append(line);
			}
			fr.close();
		}
		catch(Exception e){
			
			return null;
		}
		
		return b.toString();
	}
	
}
