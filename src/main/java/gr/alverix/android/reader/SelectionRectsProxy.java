/*
 * Keeps one shared cache of a page's text rectangles, fetched from NativeCalls.getPageRects() as a
 * string, and turns a selection's start and end points into the run of rectangles between them.
 * getHighlightRects picks one of four paths: fetch and parse, reject the tap with a sentinel
 * string, shift the points through tryToAdjustWantedRects, or answer from getFromCache.
 * updateCache parses the string into rects and grows a bounding box through updateRect. The two
 * static flags are shared with callers: alreadyFechedPageRects stops further native fetches until
 * it is reset through its setter, and falseHighlightDoNotShowMenu reports whether the last answer
 * was the sentinel.
 */
package gr.alverix.android.reader;

import android.graphics.Point;
import android.graphics.Rect;

import com.tallelor.android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SelectionRectsProxy {
	
	private static SelectionRectsProxy instance;
	
	/**
	 * Bounding box of every parsed rect, grown by updateRect. All four sides at -1 mean nothing is
	 * loaded, and checkCache tests this through top.
	 */
	private Rect rect;
	/**
	 * Page rects in the order they appear in the fetched string; getFromCache walks them in this
	 * order from the start rect to the end rect.
	 */
	private List<Rect> rects = new ArrayList<Rect>();
	/**
	 * Last accepted rects string, cut at the first '='. updateCache uses it to skip parsing when
	 * the same input arrives again.
	 */
	private String rectsString;
	/**
	 * Start and end of the last selection served, after any shift. getFromCache compares a new
	 * start with this one to choose between its two modes.
	 */
	private Point start;
	private Point end;
	
	/**
	 * Static, so it is shared by every caller and is not reset by clear(). Once true,
	 * getHighlightRects stops calling the native side and shifts or rejects points that fall
	 * outside the cache.
	 */
	public static boolean alreadyFechedPageRects;
	/**
	 * Set true whenever getHighlightRects returns the tappedOnNonAcceptedOrWhiteRect sentinel, and
	 * false whenever it returns rects.
	 */
	public static boolean falseHighlightDoNotShowMenu;
	
	/**
	 * Builds the instance on the first call. The private constructor runs clear(), so a new
	 * instance starts with an empty list and -1 sentinels.
	 */
	public static SelectionRectsProxy getInstance() {
		if(instance == null)
			instance = new SelectionRectsProxy();
		
		return instance;
	}

	public void setAlreadyFechedPageRects(boolean alreadyFechedPageRects) {
		SelectionRectsProxy.alreadyFechedPageRects = alreadyFechedPageRects;
	}
	
	public boolean getAlreadyFechedPageRects() {
		return alreadyFechedPageRects;
	}
	
	public void setFalseHighlightDoNotShowMenu(boolean falseHighlightDoNotShowMenu) {
		SelectionRectsProxy.falseHighlightDoNotShowMenu = falseHighlightDoNotShowMenu;
	}
	
	public boolean getFalseHighlightDoNotShowMenu() {
		return falseHighlightDoNotShowMenu;
	}
	
	private SelectionRectsProxy() {
		Log.d(this, "SelectionRectsProxy() kani ClearCache");
		clear();
	}
	
	/**
	 * Resets the box and both points to -1 and empties the list and the string; the two static
	 * flags keep their values.
	 */
	public void clear() {
		this.rect = new Rect(-1,-1,-1,-1);
		this.rects.clear();
		this.rectsString = "";
		this.start = new Point(-1,-1);
		this.end = new Point(-1,-1);
	}

	
	/**
	 * The casts truncate toward zero, so 12.9 becomes 12 and -0.5 becomes 0, which then passes the
	 * endX >= 0 test below.
	 */
	public String getHighlightRects(double startX, double startY, double endX,double endY) {
		return getHighlightRects((int)startX, (int)startY, (int)endX, (int)endY);
	}
	
	/**
	 * Returns either '{(left,top,width,height)...}' or the tappedOnNonAcceptedOrWhiteRect
	 * sentinel. checkCache only reads state, so calling it again in each branch and in the log
	 * lines does not change the outcome.
	 */
	public String getHighlightRects(int startX, int startY, int endX, int endY)
	{
		Log.d(this, "SelectionRectsProxy.checkCache me rect.size():" + rects.size() +" kai !checkCache(startX, startY, endX, endY):" + (!checkCache(startX, startY, endX, endY)) + " kai !alreadyFechedPageRects:" + (!alreadyFechedPageRects) + " kai startX :" + startX + " kai startY :" + startY + " kai endX :" + endX + " kai endy :" + endY);
		
		String r;
		// First request for a page: fetch and parse the native rects, then fall through to
		// getFromCache below. A negative end coordinate skips the fetch. getFromCache runs even if
		// the new box does not contain the points.
		if(!checkCache(startX, startY, endX, endY) && !alreadyFechedPageRects && endX >= 0 && endY >= 0)
		{
			Log.d(this, "SelectionRectsProxy.NATIVE");
			r = NativeCalls.getNativeCalls().getPageRects();
			updateCache(r);
			
			alreadyFechedPageRects = true;
			falseHighlightDoNotShowMenu = false;
		}
		// do NOT show the menu in this case
		else if(!checkCache(startX, startY, endX, endY) && alreadyFechedPageRects && endX <= 0 && endY <= 0)
		{
			// Reached after a fetch when the points lie outside the box and both end coordinates
			// are zero or negative.
			Log.d(this, "SelectionRectsProxy already fetched them but tappedOnNonAcceptedOrWhiteRect CASE 1");
			falseHighlightDoNotShowMenu = true;
			return "tappedOnNonAcceptedOrWhiteRect";
		}
		else if(!checkCache(startX, startY, endX, endY) && alreadyFechedPageRects)
		{
			// Reached after a fetch when the points lie outside the box: shifted points are tried
			// before giving up.
			Log.d(this, "SelectionRectsProxy already fetched them but tappedOnNonAcceptedOrWhiteRect CASE 2");
			Log.d(this, "SelectionRectsProxy to rect me coords :" + startX + " kai startY :" + startY + " kai endX :" + endX + " kai endy :" + endY + "DEN IPARXI stin cache");
			Log.d(this, "SelectionRectsProxy eno SWITCH 1 afto to opio iparxi ine to : (checkCache(startX, startY, endX, endY-20)" + (checkCache(startX, startY, endX, endY-20) ? "YES" : "NO"));
			Log.d(this, "SelectionRectsProxy eno SWITCH 2 afto to opio iparxi ine to : (checkCache(startX, startY+20, endX, endY)" + (checkCache(startX, startY+20, endX, endY) ? "YES" : "NO"));
			Log.d(this, "SelectionRectsProxy eno SWITCH 3 afto to opio iparxi ine to : checkCache(startX, startY+20, endX, endY-20)" + (checkCache(startX, startY+20, endX, endY-20) ? "YES" : "NO"));
			Log.d(this, "SelectionRectsProxy eno SWITCH 4 afto to opio iparxi ine to : (checkCache(startX, startY, endX, endY-50)" + (checkCache(startX, startY, endX, endY-50) ? "YES" : "NO"));
			Log.d(this, "SelectionRectsProxy eno SWITCH 5 afto to opio iparxi ine to : (checkCache(startX, startY+50, endX, endY)" + (checkCache(startX, startY+50, endX, endY) ? "YES" : "NO"));
			Log.d(this, "SelectionRectsProxy eno SWITCH 6 afto to opio iparxi ine to : (checkCache(startX, startY+50, endX, endY-50)" + (checkCache(startX, startY+50, endX, endY-50) ? "YES" : "NO"));
			Log.d(this, "SelectionRectsProxy.CACHE ANOTHER CHECK FOR endY");
			// Returns null only when no shifted pair fits inside the box. On success it has
			// already stored the shifted start and end.
			final String tmpRetcsString = tryToAdjustWantedRects(startX, startY, endX, endY);
			if(tmpRetcsString != null )
			{
				falseHighlightDoNotShowMenu = false;
				return tmpRetcsString;
			}
			Log.d(this, "SelectionRectsProxy.CACHE ANOTHER CHECK FOR endX");
			Log.d(this, "SelectionRectsProxy already fetched them but tappedOnNonAcceptedOrWhiteRect FINAL ERROR");
			falseHighlightDoNotShowMenu = true;
			return "tappedOnNonAcceptedOrWhiteRect";
		}
		
		// Reached in three cases: both points are inside the box, a fetch has just run, or nothing
		// was fetched and an end coordinate is negative. With an empty list, getFromCache returns
		// '{}'.
		Log.d(this, "SelectionRectsProxy already fetched them but tappedOnNonAcceptedOrWhiteRect NOT ERROR");
		falseHighlightDoNotShowMenu = false;
		r = getFromCache(startX, startY, endX, endY);
		// Saving the served points lets the next call with the same start take getFromCache's
		// extending mode.
		start.x = startX;
		start.y = startY;
		end.x = endX;
		end.y = endY;
		return r;
	}
	
	/**
	 * Tests only the bounding box, not each rect, so a point in the gap between lines still counts
	 * as cached. Rect.contains treats right and bottom as outside: in a box 0..500 high, y=499 is
	 * inside and y=500 is not.
	 */
	private boolean checkCache(int startX, int startY, int endX, int endY) {
		if((rect.top == -1) || (rects.size() == 0)) {
			Log.d(this, "SelectionRectsProxy.checkCache false because rect.top == -1 || rects.size() == 0");
			return false;
		}
		return rect.contains(startX, startY) && rect.contains(endX, endY);
	}
	
	/**
	 * Walks the rects in list order. The rect holding the start is clipped on its left at startX,
	 * the rects after it are taken whole, and the rect holding the end is clipped on its right at
	 * endX, where the walk stops. Example, new start: rects (0,0,100,20), (0,20,100,40) and
	 * (0,40,100,60), start (30,5), end (50,45) give {(30,0,70,20)(0,20,100,20)(0,40,50,20)}.
	 */
	private String getFromCache(int startX, int startY, int endX, int endY) {
		
		// Height of the shortest rect, or 1000 if none is shorter. The same-start mode uses it to
		// drop rects whose bottom lies more than one line below endY.
		int smallestHeight = 1000;
		for (final Rect r : rects) {
			if(smallestHeight > (r.bottom - r.top) )
				smallestHeight = r.bottom - r.top;
		}
		
		final List<Rect> active = new ArrayList<Rect>();
		boolean startFound = false;
		
		// Same start as the last served selection. A rect holding the end is kept only if its
		// bottom is within smallestHeight of endY. The walk stops at that rect even when it is
		// dropped.
		if ((startX == start.x) && (startY == start.y)) {
			for (Rect r : rects) {
				// A rect also opens the selection when it holds the point 10 pixels below the
				// start.
				boolean startLine = r.contains(startX, startY) || r.contains(startX, startY+10);
				if (startLine) {
					startFound = true;
				}
				if (r.contains(endX, endY)) {
					if ( r.bottom <= (endY + smallestHeight) ) {
						Rect rect = new Rect(startLine ? startX : r.left, r.top, endX, r.bottom);
						active.add(rect);
					}
					break;
				}
				// Nothing is added before the start line is seen, so rects above the selection are
				// skipped.
				if (startFound) {
					if (r.contains(startX, startY)) {
						Rect rect = new Rect(startX, r.top, r.right, r.bottom);
						active.add(rect);
						continue;
					}
					if ( r.bottom <= (endY + smallestHeight) ) {
						active.add(r);
					}
				}
			}
		} else {
			// New start: the first rect holding the start, or the point 10 pixels below it, opens
			// the selection, and rects before it are skipped.
			Rect rect;
			for (Rect r : rects) {
				if(!r.contains(startX, startY) && (startFound || !r.contains(startX, startY+10))){
					if(startFound) { // inside area
						if(r.contains(endX, endY)) {		// last rect
							rect = new Rect(r.left, r.top, endX, r.bottom);
							active.add(rect);
						}
						else {								// middle rects
							active.add(r);
						}
						if(r.contains(endX, endY)){			// last rect
							break;
						}
					}
				}
				else { 									// first rect
					// When the start and the end share this rect, the piece runs from startX to
					// endX and the walk ends here.
					rect = new Rect(startX, r.top, r.contains(endX, endY) ? endX : r.right, r.bottom);
					active.add(rect);
					startFound = true;
					if(r.contains(endX, endY)) {
						break;
					}
				}
			}
		}
		// In new-start mode, an empty list, for example when no rect holds the start, gives '{}'.
		return getRectString(active);
	}
	
	/**
	 * Writes each rect as (left,top,width,height) inside braces, the same layout that updateCache
	 * parses. Rect(30,0,100,20) becomes (30,0,70,20).
	 */
	private String getRectString(List<Rect> rects) {
		final StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		for (Rect rect : rects) {
			sb.append("(");
			sb.append(rect.left).append(",").append(rect.top);
			sb.append(",");
			sb.append(rect.right-rect.left).append(",").append(rect.bottom-rect.top);
			sb.append(")");
		}
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * Parses {(10,20,30,5)(0,0,4,4)} into Rect(10,20,40,25) and Rect(0,0,4,4), with bounding box
	 * (0,0,40,25). Returns false for null, for a string equal to the stored one, or when parsing
	 * throws; otherwise it returns true.
	 */
	public boolean updateCache(String rects) {
		boolean isFilled = true;
		Log.d(this, "UpdateCache vrike to rects:"+rects+"kai count:"+(rects == null ? 0 : rects.length()));
		
		if((rects == null) || rects.equals(rectsString))
			return false;
		
		// keep only the part before "="
		if( rects.contains("=") ) {
			rects = rects.substring(0, rects.indexOf("="));
		}
		
		Log.d(this, "UpdateCache kani ClearCache");
		// Clearing also resets the saved start, so the next getFromCache runs in new-start mode
		// unless its start is (-1,-1).
		clear();
		rectsString = rects;
		
		try {
			// These replacements turn '{(a,b,c,d)(e,f,g,h)}' into 'a,b,c,d e,f,g,h', one
			// space-separated group per rect. Spaces in the input are removed before ')(' becomes
			// a space, so they cannot split a group.
			rects = rects.replace("{(", "");
			rects = rects.replace(")}", "");
			rects = rects.replace(" ", "");
			rects = rects.replace(")(", " ");
			
			String[] rs = rects.split(" ");
			for (String rectStr : rs) {
				String[] v = rectStr.split(",");
				
				// Each group needs at least four integers. A missing value or a non-number throws,
				// and the catch below handles it.
				final int left = Integer.parseInt(v[0]);
				final int top = Integer.parseInt(v[1]);
				final int right = left + Integer.parseInt(v[2]);
				final int bottom = top + Integer.parseInt(v[3]);
				final Rect rct = new Rect(left, top, right, bottom);
				this.rects.add(rct);
				
				updateRect(rct);
			}
		} catch (Exception e) {
			// Rects parsed before the failing group stay in the list and the box, and rectsString
			// already holds the new input.
			Log.e(this, "SelectionRectsProxy.updateCache:ERROR:" + rects+"kai count:"+rects.length());
			e.printStackTrace();
			isFilled = false;
		}
		
		return isFilled;
	}
	
	/**
	 * Grows the box to cover r. A side still at -1 counts as unset and takes r's value, which is
	 * how the first rect after clear() sets all four sides.
	 */
	private void updateRect(Rect r) {
		if ((this.rect.top == -1) || this.rect.top > r.top) {
			this.rect.top = r.top;
		}
		if ((this.rect.bottom == -1) || this.rect.bottom < r.bottom) {
			this.rect.bottom = r.bottom;
		}
		if ((this.rect.left == -1) || this.rect.left > r.left) {
			this.rect.left = r.left;
		}
		if ((this.rect.right == -1) || this.rect.right < r.right) {
			this.rect.right = r.right;
		}
		Log.d(this, "SelectionRectsProxy.R:"+rect.toShortString());
	}
	
	/**
	 * Finds the first shifted pair that checkCache accepts, serves it from getFromCache and stores
	 * the shifted points. The fixed tries come first: endY-20, startY+20, both together, then the
	 * same three with 50. Example: box 0..500 high, start inside, endY 530. The 20-pixel tries
	 * give 510 and fail, and endY-50 gives 480 and wins, though 499 was closer.
	 */
	private String tryToAdjustWantedRects(final int startX, final int startY, final int endX, final int endY) {
		if(checkCache(startX, startY, endX, endY-20))
		{
			final int finalEndYReducing = -20;
			final int finalStartYReducing = 0;
			
			falseHighlightDoNotShowMenu = false;
			Log.d(this, "SelectionRectsProxy.CACHE ANOTHER RANDOM TRUE CHECK FOR  finalEndYReducing:" + finalEndYReducing  + " kai finalStartYReducing:" +finalStartYReducing );
			final String r = getFromCache(startX, startY+finalStartYReducing, endX, endY+finalEndYReducing);
			
			start.x = startX;
			start.y =  startY+finalStartYReducing;
			end.x = endX;
			end.y = endY+finalEndYReducing;
			
			return r;
		}
		else if(checkCache(startX, startY+20, endX, endY))
		{
			final int finalEndYReducing = 0;
			final int finalStartYReducing = 20;
			
			falseHighlightDoNotShowMenu = false;
			Log.d(this, "SelectionRectsProxy.CACHE ANOTHER RANDOM TRUE CHECK FOR  finalEndYReducing:" + finalEndYReducing  + " kai finalStartYReducing:" +finalStartYReducing );
			final String r = getFromCache(startX, startY+finalStartYReducing, endX, endY+finalEndYReducing);
			
			start.x = startX;
			start.y =  startY+finalStartYReducing;
			end.x = endX;
			end.y = endY+finalEndYReducing;
			
			return r;
		}
		else if(checkCache(startX, startY+20, endX, endY-20))
		{
			final int finalEndYReducing = -20;
			final int finalStartYReducing = 20;
			
			falseHighlightDoNotShowMenu = false;
			Log.d(this, "SelectionRectsProxy.CACHE ANOTHER RANDOM TRUE CHECK FOR  finalEndYReducing:" + finalEndYReducing  + " kai finalStartYReducing:" +finalStartYReducing );
			final String r = getFromCache(startX, startY+finalStartYReducing, endX, endY+finalEndYReducing);
			
			start.x = startX;
			start.y =  startY+finalStartYReducing;
			end.x = endX;
			end.y = endY+finalEndYReducing;
			
			return r;
		}
		
		// endY-50
		else if(checkCache(startX, startY, endX, endY-50))
		{
			final int finalEndYReducing = -50;
			final int finalStartYReducing = 0;
			
			falseHighlightDoNotShowMenu = false;
			Log.d(this, "SelectionRectsProxy.CACHE ANOTHER RANDOM TRUE CHECK FOR  finalEndYReducing:" + finalEndYReducing  + " kai finalStartYReducing:" +finalStartYReducing );
			final String r = getFromCache(startX, startY+finalStartYReducing, endX, endY+finalEndYReducing);
			
			start.x = startX;
			start.y =  startY+finalStartYReducing;
			end.x = endX;
			end.y = endY+finalEndYReducing;
			
			return r;
		}
		else if(checkCache(startX, startY+50, endX, endY))
		{
			final int finalEndYReducing = 0;
			final int finalStartYReducing = 50;
			
			falseHighlightDoNotShowMenu = false;
			Log.d(this, "SelectionRectsProxy.CACHE ANOTHER RANDOM TRUE CHECK FOR  finalEndYReducing:" + finalEndYReducing  + " kai finalStartYReducing:" +finalStartYReducing );
			final String r = getFromCache(startX, startY+finalStartYReducing, endX, endY+finalEndYReducing);
			
			start.x = startX;
			start.y =  startY+finalStartYReducing;
			end.x = endX;
			end.y = endY+finalEndYReducing;
			
			return r;
		}
		else if(checkCache(startX, startY+50, endX, endY-50))
		{
			final int finalEndYReducing = -50;
			final int finalStartYReducing = 50;
			
			falseHighlightDoNotShowMenu = false;
			Log.d(this, "SelectionRectsProxy.CACHE ANOTHER RANDOM TRUE CHECK FOR  finalEndYReducing:" + finalEndYReducing  + " kai finalStartYReducing:" +finalStartYReducing );
			final String r = getFromCache(startX, startY+finalStartYReducing, endX, endY+finalEndYReducing);
			
			start.x = startX;
			start.y =  startY+finalStartYReducing;
			end.x = endX;
			end.y = endY+finalEndYReducing;
			
			return r;
		}
		else {
			// For i from 1 to 199 it tries, in order, endY, endX, both end coordinates, startY,
			// startX and both start coordinates, each moved by i. Each try moves only one point,
			// so if both points lie outside the box this loop finds nothing.
			for(int i=1; i<200; i++) {
				
				if(checkCache(startX, startY, endX, endY-i))
				{
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER TRUE CHECK FOR - endY");
					final String r = getFromCache(startX, startY, endX, endY-i);
					
					start.x = startX;
					start.y =  startY;
					end.x = endX;
					end.y = endY-i;
					
					return r;
				}
				else if(checkCache(startX, startY, endX, endY+i))
				{
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER TRUE CHECK + FOR endY");
					final String r = getFromCache(startX, startY, endX, endY+i);
					
					start.x = startX;
					start.y =  startY;
					end.x = endX;
					end.y = endY+i;
					
					return r;
				}
				// endX
				else if(checkCache(startX, startY, endX-i, endY))
				{
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER TRUE CHECK FOR - endX");
					final String r = getFromCache(startX, startY, endX-i, endY);
					
					start.x = startX;
					start.y =  startY;
					end.x = endX-i;
					end.y = endY;
					
					return r;
				}
				else if(checkCache(startX, startY, endX+i, endY))
				{
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER TRUE CHECK FOR + endX");
					final String r = getFromCache(startX, startY, endX+i, endY);
					
					start.x = startX;
					start.y =  startY;
					end.x = endX+i;
					end.y = endY;
					
					return r;
				}
				// endX & endY
				else if(checkCache(startX, startY, endX - i, endY - i))
				{
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER CHECK TRUE FOR - endX & endY");
					final String r = getFromCache(startX, startY, endX - i, endY - i);
					
					start.x = startX;
					start.y =  startY;
					end.x = endX - i;
					end.y = endY - i;
					
					return r;
				}
				else if(checkCache(startX, startY, endX + i, endY + i))
				{
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER CHECK TRUE FOR + endX & endY");
					final String r = getFromCache(startX, startY, endX + i, endY + i);
					
					start.x = startX;
					start.y =  startY;
					end.x = endX + i;
					end.y = endY + i;
					
					return r;
				}
				// startX or startY
				else if(checkCache(startX, startY-i, endX, endY))
				{
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER TRUE CHECK FOR - startY");
					final String r = getFromCache(startX, startY-i, endX, endY);
					
					start.x = startX;
					start.y =  startY-i;
					end.x = endX;
					end.y = endY;
					
					return r;
				}
				else if(checkCache(startX+i, startY, endX, endY)) {
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER TRUE CHECK FOR + startX");
					final String r = getFromCache(startX+i, startY, endX, endY);
					
					start.x = startX+i;
					start.y =  startY;
					end.x = endX;
					end.y = endY;
					
					return r;
				} else if(checkCache(startX, startY+i, endX, endY)) {
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER TRUE CHECK FOR + startY");
					final String r = getFromCache(startX, startY+i, endX, endY);
					
					start.x = startX;
					start.y =  startY+i;
					end.x = endX;
					end.y = endY;
					
					return r;
				} else if(checkCache(startX-i, startY, endX, endY)) {
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER TRUE CHECK FOR - startX");
					final String r = getFromCache(startX-i, startY, endX, endY);
					
					start.x = startX-i;
					start.y =  startY;
					end.x = endX;
					end.y = endY;
					
					return r;
				}
				// startX & startY
				else if(checkCache(startX - i, startY - i, endX, endY)) {
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER CHECK TRUE FOR - startX & - startY");
					final String r = getFromCache(startX - i, startY - i, endX, endY);
					
					start.x = startX - i;
					start.y =  startY - i;
					end.x = endX;
					end.y = endY;
					
					return r;
				} else if(checkCache(startX + i, startY + i, endX, endY)) {
					falseHighlightDoNotShowMenu = false;
					Log.d(this, "SelectionRectsProxy.CACHE ANOTHER CHECK TRUE FOR + startX & + startY");
					final String r = getFromCache(startX + i, startY + i, endX, endY);
					
					start.x = startX + i;
					start.y =  startY + i;
					end.x = endX;
					end.y = endY;
					
					return r;
				}
			}
		}
		// Null makes getHighlightRects return the sentinel.
		return null;
	}
}
