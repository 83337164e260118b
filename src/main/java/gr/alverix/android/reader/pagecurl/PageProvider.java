package gr.alverix.android.reader.pagecurl;

import android.graphics.Bitmap;
import android.view.View;

/** Interface for providing page image data. */
public interface PageProvider
{
	/** Get number of pages. */
	int getPages();

	/** Get bitmap for current page. */
	Bitmap getCurrent();

	/** Get bitmap for next page. */
	Bitmap getNext();

	/** Get bitmap for previous page. */
	Bitmap getPrevious();

	/** Tell the page provider if an move operation has been done (i.e. page index has changed). */
	void move();

	/** Check if provider provides touch handling. */
	boolean hasTouchListener();

	/** Get touch handling listener. */
	View.OnTouchListener getTouchListener();

	/**
	 * Get margin to keep empty around pages.
	 */
	int getMargin();

	/** Set page to which a user has linked. */
	boolean gotoBookmark(String bookmark);

	/** Check if bitmap needs refresh. */
	boolean needsRefresh();

	/** Tell page provider a scaling operation has been performed. */
	void scaleChanged(int centerX, int centerY, int offX, int offY);

	/** Initialize page provider. */
	Bitmap initialize();

	/** Referring to bitmap image of current page, what is the page scroll for y coordinate */
	int getScroll();

	/** 
	 * Handle a tap at the point (x,y) of current page.
	 */
	boolean tap(float x, float y);
	
	/** 
	 * Referencing to the point (x,y) of current page, to highlight the word in that point.
	 * If there was text highlighted returns true.
	 * If there was no text on page returns false. 
	 */
	boolean doubletap(float x,float y);
	
	/*Tap on center*/
	void centerTap();
	
	/**
	 * Long tap gesture in three stages: start, each move, then end.
	 */
	boolean longTapStart(float x, float y);
	boolean longTapMove(float x, float y);
	boolean longTapEnd(float x, float y);

	/**
	 * Tap on the area that turns to the next page; previousTap is the matching call for the
	 * previous page.
	 */
	boolean nextTap();
	
	boolean previousTap();

	boolean canMove();

}
