/*
 * Renders document pages through the native calls into two shared ARGB bitmaps and hands them to a
 * page-curl view. It also turns touch gestures into page turns, link jumps and text selection.
 * showPage must run first: it derives scaleZoom and the render size from ReadingInfo, and
 * checkAndInit sizes the buffers from that size. Page turns alternate between the two buffers, so
 * the bitmap just shown becomes previous or next while the new page is drawn into the other one.
 * The selection state is kept as screen start and end points plus bookmark strings parsed from the
 * native rectangle reply, and resetPoints clears it on each page turn, jump or re-layout.
 */
package gr.alverix.android.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.tallelor.android.Settings;
import com.tallelor.android.activities.MediaViewerActivity;
import com.tallelor.android.util.Log;

import gr.alverix.android.reader.pagecurl.Marker;
import gr.alverix.android.reader.pagecurl.PageHighlights;
import gr.alverix.android.reader.pagecurl.PageProvider;

public class NativePageProvider implements PageProvider {

	/**
	 * next, current and previous reference the two shared buffers or a bitmap returned by the
	 * native calls; current is null whenever the page must be rendered again on the next
	 * getCurrent.
	 */
	private Bitmap next = null;
	private Bitmap current = null;
	private Bitmap previous = null;
	/**
	 * The two render buffers are static, so a new provider reuses the old provider's bitmaps
	 * unless freeMemory recycled them first.
	 */
	private static Bitmap one = null;
	private static Bitmap two = null;
	private Bitmap magnified = null;
	private ReaderActivity reader = null;
	private ViewTouchListener touchlistener = null;
	private ReadingInfo readingInfo = null;
	/**
	 * Set by layout changes so that the next getCurrent renders with initializeCurrentPage instead
	 * of getCurrentPage.
	 */
	private boolean needsReinitialization = false;
	/**
	 * Set by showPage to the ReadingInfo zoom divided by 5; a zoom of 7 gives 1.4.
	 */
	private double scaleZoom = 0;

	private static final int brightnessStep = 15;

	private boolean inverse = false;	
	private static int brightness;
	
	/**
	 * Cached page count, where -1 means getPages must ask the native side again.
	 */
	private int pages = -1;
	
	/**
	 * Toggled by every getNextBitmap call; getBitmap reads it to return the buffer handed out most
	 * recently.
	 */
	private boolean useSecondBuffer = false;
	
	private static NativePageProvider instance = null;

	/**
	 * Selection points in screen coordinates, where -1 means unset; all four start and end values
	 * must be set before isInSelectionMode is true.
	 */
	private double selectStartX = -1;
    private double selectStartY = -1;
    private double selectEndX = -1;
    private double selectEndY = -1;	
    
    private double selectMoveX = -1;
    private double selectMoveY = -1;
    
    private static final int highlightMinRefreshThreshold = 3;
    
    /**
     * Bookmark positions parsed from the highlight rectangle reply; when set, they take precedence
     * over a native lookup from the points.
     */
    private String selectionStart = null;
    private String selectionEnd = null;
    
    private boolean needsRefresh = false;
    /**
     * Start bookmark of the stored highlight found by the last successful hitHighlightedText, read
     * by doubletap.
     */
    private String hitHighlightStart = null;
	
	private final boolean checkTimeThreshold() {
		return true;
	}

	/**
	 * True when the point has moved more than 3 pixels on either axis from the last recorded move
	 * point; for example, a move from (100,100) to (102,104) passes because of the 4-pixel
	 * vertical shift.
	 */
	private final boolean checkSpaceThreshold(float x, float y) {
		return (Math.abs(x - selectMoveX) > highlightMinRefreshThreshold) || 
			   (Math.abs(y - selectMoveY) > highlightMinRefreshThreshold);
	}

	private NativePageProvider(ReaderActivity reader,
			ReadingInfo readingInfo, Display display) {
		Log.d(this, "NativePageProvider");
		this.reader = reader;
		this.readingInfo = readingInfo;
		this.touchlistener = new ViewTouchListener(display);
	}

	/**
	 * Recycles the previous instance's static buffers and requests a collection before building
	 * the replacement, so two full-size page bitmaps are not held at once.
	 */
	public static NativePageProvider createNewNativePageProvider(
			ReaderActivity reader, ReadingInfo readingInfo, Display display) {
		if (instance != null) {
			instance.freeMemory();
			instance = null;
			System.runFinalization();
			System.gc();
		}

		instance = new NativePageProvider(reader, readingInfo, display);
		return instance;
	}
	
	private void resetPoints() {
		this.selectStartX = -1;
	    this.selectStartY = -1;
	    this.selectEndX = -1;
	    this.selectEndY = -1;
	    this.selectMoveX = -1;
	    this.selectMoveY = -1;
	    this.selectionStart = null;
	    this.selectionEnd = null;
	}
	
	/**
	 * A long tap sets only the start point, so selection mode begins once a move or a handle drag
	 * has also set the end point.
	 */
	private boolean isInSelectionMode() {
		return (selectStartX != -1) && (selectStartY != -1) && 
			   (selectEndX != -1) && (selectEndY != -1);
	}

	/**
	 * Reuses the buffer when its size matches the render size from showPage; otherwise it recycles
	 * the buffer and allocates a new ARGB_8888 bitmap. A null buffer is created fresh, so the
	 * caller must store the returned bitmap.
	 */
	private Bitmap checkAndInit(Bitmap buffer) {
		if (buffer == null) {
			Log.d("NativePageProvider", "checkAndInit.new");
			System.gc();
			buffer = Bitmap.createBitmap(readingInfo.getBitmapWidth(),
					readingInfo.getBitmapHeight(), Bitmap.Config.ARGB_8888);
		} else {
			if ((buffer.getWidth() != readingInfo.getBitmapWidth())
					|| (buffer.getHeight() != readingInfo.getBitmapHeight())) {
				Log.d("NativePageProvider",
						"checkAndInit.destroy.create.memory="
								+ (Runtime.getRuntime().totalMemory() - Runtime
										.getRuntime().freeMemory()));
				// The old bitmap is recycled and a collection requested before allocating, so the
				// old and new pixel arrays are not both held.
				buffer.recycle();
				System.runFinalization();
				System.gc();
				buffer = Bitmap.createBitmap(readingInfo.getBitmapWidth(),
						readingInfo.getBitmapHeight(), Bitmap.Config.ARGB_8888);
			} 
		}
		return buffer;
	}

	public void freeMemory() {
		if (one != null) {
			one.recycle();
			one = null;
		}

		if (two != null) {
			two.recycle();
			two = null;
		}
	}

	/**
	 * Alternates between the buffers: with the flag false it flips the flag and returns two, and
	 * the next call returns one. After each call, getBitmap returns the same buffer this call
	 * returned.
	 */
	private Bitmap getNextBitmap() {
		if (useSecondBuffer) {
			useSecondBuffer = !useSecondBuffer;
			one = checkAndInit(one);
			Log.d("NativePageProvider", "getBitmap.one");
			return one;

		} else {
			useSecondBuffer = !useSecondBuffer;
			two = checkAndInit(two);
			Log.d("NativePageProvider", "getBitmap.two");
			return two;
		}
	}
	
	/**
	 * Returns the buffer last handed out by getNextBitmap, which is the page currently shown;
	 * before any render it returns one, which may still be null.
	 */
	private Bitmap getBitmap() {
		return useSecondBuffer ? two : one;
	}

	public void canMove(boolean moving) {
		this.touchlistener.canMove(moving);
	}

	@Override
	public View.OnTouchListener getTouchListener() {
		return touchlistener;
	}

	@Override
	public boolean hasTouchListener() {
		return touchlistener != null;
	}

	@Override
	public boolean gotoBookmark(String bookmark) {
		resetPoints();
		// The page on screen is kept as next, so a backward curl shows it while the bookmark
		// target is drawn into the other buffer.
		next = getBitmap();
		current = NativeCalls.getNativeCalls().getBookmark(readingInfo.getPage(),
				readingInfo.getFilename(),
				readingInfo.isPDF(), readingInfo.isInPdfReflowMode(),
				inverse, getNextBitmap(), scaleZoom, bookmark);
		// The native side reports which page the bookmark landed on, and showPage then re-lays out
		// at that page.
		int currentPage = NativeCalls.getNativeCalls().getCurrentPage();
		Log.d("gotoBookmark", "gotoBookmark=" + bookmark);
		readingInfo.setPage(currentPage);
		readingInfo = showPage();
		reader.showPageCount(readingInfo);
		// Cleared so the next getCurrent renders again and reapplies highlights for the new page.
		current = null;
		return true;
	}

	public boolean findText(String text, boolean backwards) {
		resetPoints();
		boolean result = true;
		Bitmap newBitmap = null;
		if (backwards) {
			newBitmap = NativeCalls.getNativeCalls().findAndHighlightBackwars(text,
					inverse, getNextBitmap());
		} else {
			newBitmap = NativeCalls.getNativeCalls().findAndHighlight(text, inverse,
					getNextBitmap());
		}
		// A null bitmap means no match was found; the page and buffers recorded in this object
		// then stay as they were and false is returned.
		if (newBitmap != null) {
			next = getBitmap();
			current = newBitmap;
			int currentPage = NativeCalls.getNativeCalls().getCurrentPage();
			readingInfo.setPage(currentPage);

			readingInfo = showPage();
			reader.showPageCount(readingInfo);
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public boolean nextTap() {
		Log.e("setHighlightMarkersVisibility HIDE nextTap", "setHighlightMarkersVisibility HIDE nextTap");
		reader.setHighlightMarkersVisibility(false);
		reader.setMagnifierPosition(null, 0, 0, false);
		resetPoints();
		// The shown page becomes previous, so a backward curl can reveal it while the next page
		// renders into the other buffer.
		previous = getBitmap();
		current = NativeCalls.getNativeCalls().getNextPage(readingInfo.getPage(),
				readingInfo.getFilename(), readingInfo.isPDF(),
				readingInfo.isInPdfReflowMode(), inverse, getNextBitmap(),
				scaleZoom);
		// The page index is read back from the native side instead of being incremented, so the
		// native side decides where the next page starts.
		int currentPage = NativeCalls.getNativeCalls().getCurrentPage();
		Log.d("nextTap", "nextTap.page=" + currentPage);
		readingInfo.setPage(currentPage);
		reader.showPageCount(readingInfo);
		return true;
	}

	@Override
	public boolean previousTap() {
		Log.e("setHighlightMarkersVisibility HIDE previousTap", "setHighlightMarkersVisibility HIDE previousTap");
		reader.setHighlightMarkersVisibility(false);
		reader.setMagnifierPosition(null, 0, 0, false);
		resetPoints();
		// Mirrors nextTap: the shown page becomes next while the previous page is drawn into the
		// other buffer.
		next = getBitmap();
		current = NativeCalls.getNativeCalls().getPreviousPage(
				readingInfo.getPage(), readingInfo.getFilename(),
				readingInfo.isPDF(), readingInfo.isInPdfReflowMode(), inverse,
				getNextBitmap(), scaleZoom);
		int currentPage = NativeCalls.getNativeCalls().getCurrentPage();
		Log.d("previousTap", "previousTap.page=" + currentPage);
		readingInfo.setPage(currentPage);
		reader.showPageCount(readingInfo);

		return true;
	}

	@Override
	public Bitmap getCurrent() {
		Log.d(this, "getCurrent");
		// Renders lazily: highlights are pushed to the native side first so they appear in the
		// drawn page, and a pending reinitialization switches to initializeCurrentPage once.
		if (current == null) {
			NativeCalls.getNativeCalls().addHighlights(readingInfo);
			if (needsReinitialization) {
				needsReinitialization = false;
				current = NativeCalls.getNativeCalls().initializeCurrentPage(
						readingInfo.getPage(), readingInfo.getFilename(),
						readingInfo.isPDF(), readingInfo.isInPdfReflowMode(),
						inverse, getNextBitmap(), scaleZoom);
				
			} else {
				current = NativeCalls.getNativeCalls().getCurrentPage(
						readingInfo.getPage(), readingInfo.getFilename(),
						readingInfo.isPDF(), readingInfo.isInPdfReflowMode(),
						inverse, getNextBitmap(), scaleZoom);				
			}
			Log.e("setHighlightMarkersVisibility HIDE getCurrent", "setHighlightMarkersVisibility HIDE getCurrent");
			reader.setHighlightMarkersVisibility(false);
		}
		return current;
	}

	@Override
	public Bitmap initialize() {
		Log.d(this, "initialize");
		// Always renders with initializeCurrentPage and highlights applied, unlike getCurrent,
		// which renders only when current is null.
		NativeCalls.getNativeCalls().addHighlights(readingInfo);
		current = NativeCalls.getNativeCalls().initializeCurrentPage(
				readingInfo.getPage(), readingInfo.getFilename(),
				readingInfo.isPDF(), readingInfo.isInPdfReflowMode(), inverse,
				getNextBitmap(), scaleZoom);

		Log.e("setHighlightMarkersVisibility HIDE initialize", "setHighlightMarkersVisibility HIDE initialize");
		reader.setHighlightMarkersVisibility(false);
		
		return current;
	}

	@Override
	public Bitmap getPrevious() {
		return previous;
	}

	@Override
	public Bitmap getNext() {
		return next;
	}

	public void refresh() {
		current = null;
	}

	/**
	 * Toggles night rendering and re-lays out, then forces a full reinitialization on the next
	 * getCurrent so the inverted colours are drawn.
	 */
	public void inverse() {
		inverse = !inverse;
		readingInfo = showPage();
		reader.showPageCount(readingInfo);
		current = null;
		needsReinitialization = true;
	}

	public boolean nighMode() {
		return inverse;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int b) {
		brightness = b;
	}

	/**
	 * Only stores the value; the window brightness changes when forceBrighness is called.
	 */
	public void brightnessReset() {
		brightness = 255;
	}

	/**
	 * Steps of 15 clamped to 0..255 and applied to the window at once; from 250, one step up gives
	 * 255.
	 */
	public void brightnessUp() {
		brightness += brightnessStep;
		if (brightness > 255) {
			brightness = 255;
		}
		forceBrighness();
	}

	public void brightnessDown() {
		brightness -= brightnessStep;
		if (brightness < 0) {
			brightness = 0;
		}
		forceBrighness();
	}

	/**
	 * The window brightness is the inverse of the stored value, with a floor of 15/255. A stored 0
	 * gives 1.0 and a stored 255 gives 15/255, about 0.059.
	 */
	public void forceBrighness() {
		WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
		lp.screenBrightness = (float) ((Math.max(255 - brightness, 15)) / 255.0f);
		reader.getWindow().setAttributes(lp);
	}

	public void gotoPage(int page) {
		Log.d("MyEbookswReaderActivity", "gotoPage: " + page);
		// Pages outside 0..maxpages-1 leave the page unchanged, but the layout is still recomputed
		// and a reinitialization forced.
		if ((page > -1) && (page < readingInfo.getMaxpages())) {
			readingInfo.setPage(page);
		}
		readingInfo = showPage();
		reader.showPageCount(readingInfo);
		current = null;
		needsReinitialization = true;
	}

	@Override
	public int getPages() {
		// Counted at the size and zoom getPage lays the pages out at, so showPage must run first.
		int pages = ((this.pages != -1) ? this.pages : NativeCalls.getNativeCalls()
				.getPages((int) Math.floor(readingInfo.getBitmapHeight() / scaleZoom),
						(int) Math.floor(readingInfo.getBitmapWidth() / scaleZoom), Util.formatNumber(scaleZoom),
						readingInfo.getFilename()));
		// The count is cached until handleZoom clears it, and one page is removed from the native
		// count when the file type is 0.
		if (this.pages == -1) {
			this.pages = pages
					- (readingInfo.getFiletype() == 0 ? 1
							: 0);
			Log.d("getPages", "pages=" + this.pages);
		}
		return this.pages;
	}

	/**
	 * Order matters: showPage sets the new scaleZoom and render size first, then the cleared cache
	 * makes getPages recount at that layout.
	 */
	public void handleZoom(double oldfactor) {
		readingInfo = showPage();
		pages = -1;
		readingInfo.setMaxpages(getPages());
		Log.d("AlveRixReader",
				"Pages ="
						+ readingInfo.getMaxpages() + ". Zoom="
						+ readingInfo.getZoom() + "(was:" + oldfactor + ")");
		current = null;
		needsReinitialization = true;
	}

	@Override
	public void scaleChanged(int width, int height, int oldWidth, int oldHeight) {
		Log.d("scaleChanged", "[" + oldWidth + "," + oldHeight + "]=>[" + width + "," + height + "]");
		double oldfactor = readingInfo.getZoom();
		// Zoom change is the percentage height change divided by 20. From 400 to 500 the change is
		// 25 and the step is 1.25, which ePub or reflow rounds up to 2; shrinking from 400 to 300
		// also gives 25, which is subtracted instead.
		float change = (height > oldHeight) ? (float) (((height * 100f) / (oldHeight)) - 100) : 100 - (float) ((height * 100f) / (oldHeight));
		Log.d("AlveRixReader", "Zoom.change =" + change);
		float factor = 20.0f;
		Log.d("AlveRixReader", "Zoom.factor =" + factor);
		double next = (change) / factor;
		next = (!readingInfo.isPDF() || readingInfo.isInPdfReflowMode()) ? Math.ceil(next) : next;
		if (height > oldHeight) {
			readingInfo.setZoom(oldfactor + next);
		} else {
			readingInfo.setZoom(oldfactor - next);
		}
		handleZoom(oldfactor);
	}

	/**
	 * Derives scaleZoom and the render size, pushes the size and scroll offsets to the touch
	 * listener and ReadingInfo, and records success in ReadingInfo's status. Any exception sets
	 * the status to false, and the previously stored sizes stay in place.
	 */
	public ReadingInfo showPage() {
		Log.d(this, readingInfo.toString());
		resetPoints();
		boolean status = false;
		try {
			status = true;
			int height = 0;
			int width = 0;
			this.scaleZoom = (readingInfo.getZoom() / 5.0);
			Log.d("NativePageProvider", "scaleZoom="+scaleZoom
					 + " ,readingInfo.getZoom()="+readingInfo.getZoom()
					 + " ,ReadingInfo.ZOOMFACTOR=5");
			/* ePub */
			if (!readingInfo.isPDF() || readingInfo.isInPdfReflowMode()) {
				Log.d("showPage", "showPage.ePub/Reflow");
				// ePub and reflow render into the screen minus the margin on each side, with 30
				// more pixels taken from the height.
				width = readingInfo.getScreenWidth()
						- (readingInfo.getEPubMargin() * 2);
				height = readingInfo.getScreenHeight()
						- (readingInfo.getEPubMargin() * 2) - 30;
			
				double zoom = this.scaleZoom;
				// Rounds each side up to the smallest whole step count whose scaled size reaches
				// it, so the size divided by scaleZoom is whole again in getPages. With height 100
				// and zoom 3, step 33 gives 99, which is under 100, so step 34 gives 102.
				int step = (int)Math.floor((height/zoom));
				Log.d("", "h="+step);
				while (Math.ceil(step*zoom) < height) {
					Log.d("", "h="+step);
					step++;
				}
				Log.d("", "h="+step);				
				Log.d("", Math.ceil(step*zoom)+"=?="+height);
				height = (int)Math.ceil(step * zoom);
				step = (int)Math.floor(((double)width/zoom));
				Log.d("", "w="+step);
				while (Math.ceil(step*zoom) < width) {
					Log.d("", "w="+step);
					step++;	
				}
				Log.d("", "w="+step);
				Log.d("", Math.ceil(step*zoom)+"=?="+width);
				width = (int)Math.ceil(step * zoom);
				
			} else if (readingInfo.isPDF()) {
				Log.d("showPage", "showPage.PDF");
				// A fixed PDF renders the screen scaled by scaleZoom and swaps the sides so the
				// height is never smaller than the width.
				width = (int) (readingInfo.getScreenWidth() * this.scaleZoom);
				height = (int) (readingInfo.getScreenHeight() * this.scaleZoom);
				if (height < width) {
					int tmp = height;
					height = width;
					width = tmp;
				}
			}
			
			Log.d("NativePageProvider", "renderHeight="+height
					 + " ,renderWidth="+width
					 + " ,scaleZoom="+scaleZoom);
				
			touchlistener.setBitmapHeight(height);
			touchlistener.setBitmapWidth(width);
			touchlistener.setScrollRectX(readingInfo.getMargin());
			touchlistener.setScrollRectY(readingInfo.getScroll());

			readingInfo.setBitmapHeight(height);
			readingInfo.setBitmapWidth(width);
			
			reader.setMarginSlider(width);
		} catch (Exception ex) {
			Log.e("AlveRixReader", "Error showing " + ex.getMessage());
			ex.printStackTrace();
			status = false;
		}
		readingInfo.setStatus(status);
		return readingInfo;
	}

	@Override
	public void centerTap() {
		if(!reader.hideNoteEditor())
			reader.showHideReadingControls();
		
		Log.e("setHighlightMarkersVisibility HIDE centerTap", "setHighlightMarkersVisibility HIDE centerTap");
		reader.setHighlightMarkersVisibility(false);
		reader.setMagnifierPosition(null, 0, 0, false);
	}

	@Override
	public void move() {
		// Copies the scroll offsets the touch listener reached during the drag into ReadingInfo,
		// where getMargin and getScroll read them.
		readingInfo.setScroll(touchlistener.getScrollRectY());
		readingInfo.setMargin(touchlistener.getScrollRectX());
		Log.e("setHighlightMarkersVisibility HIDE move", "setHighlightMarkersVisibility HIDE move");
		reader.setHighlightMarkersVisibility(false);
	}

	@Override
	public int getMargin() {
		return readingInfo.getMargin();
	}

	@Override
	public int getScroll() {
		return readingInfo.getScroll();
	}

	@Override
	public boolean canMove() {
		return true;
	}
	
    @Override
    public boolean longTapStart(float x, float y) {
    	// The previous selection is cleared even when markers are visible and the method returns
    	// false.
    	resetPoints();
		Log.d(this, "longTapStart kani clearCache");
		Log.d(this, "NativePageProvider.longTapStart("+x+", "+y+")");
		if (reader.areMarkersVisible()) {
			return false;
		}
		// The start point is offset 10 pixels up and left of the finger, and the magnifier uses a
		// line height of 50.
		selectStartX = x-10;
		selectStartY = y-10;
		showMagnifierAt((int)selectStartX, (int)selectStartY, 50);		
		return true;
	}
	
	@Override
	public boolean longTapMove(float x, float y) {
		Log.d(this, "NativePageProvider.longTapMove("+x+", "+y+")");
		if (reader.areMarkersVisible()) {
			Log.d(this, "NativePageProvider.longTapMove marker visible return false");
			return false;
		}
		Log.d(this, "NativePageProvider.longTapMove marker non visible continue to selectionEndMove");
		if (selectionEndMove(x, y)) {
			Log.d(this, "NativePageProvider.longTapMove selectionEndMove true so continues with shownig the magnifier");
			// The magnifier follows the selection end marker computed by PageHighlights, not the
			// raw finger position.
			Marker endM = PageHighlights.getInstance().getSelectionEnd();
			showMagnifierAt((int)endM.x, (int)endM.y, endM.getHeight());
			return true;
		}		
		return false;
	}
    
    @Override
    public boolean longTapEnd(float x, float y) {
    	Log.d(this, "NativePageProvider.longTapEnd("+x+", "+y+")");
    	if (reader.areMarkersVisible()) {
    		return false;
		}
    
    	// The highlight is computed before the markers are positioned, so the markers use the
    	// rectangles that highlighSelectedText just parsed.
    	boolean highlighted = highlighSelectedText();
		reader.setMagnifierPosition(null, 0, 0, false);
    	
		reader.positionStartMarker();
		reader.positionEndMarker();
		Log.e("setHighlightMarkersVisibility VISIBLE longTapEnd", "setHighlightMarkersVisibility VISIBLE longTapEnd");
		reader.setHighlightMarkersVisibility(true);
		
		String text = getSelectedText();
		String startP = getSelectionStart();
		String endP = getSelectionEnd();
		
		// Tells the menu whether this exact start and end pair is already a stored highlight.
		boolean isStored = readingInfo.highlightExists(startP, endP);
		Log.d(this, "NativePageProvider.longTapEnd.text="+text);
				
		reader.setMagnifierPosition(null, 0, 0, false);
		// When the proxy flags the highlight as false, no menu is shown and the markers are hidden
		// again.
		if (!SelectionRectsProxy.getInstance().getFalseHighlightDoNotShowMenu()) {
			Log.d(this, "NativePageProvider.longTapEnd xoris false highlight");
			reader.showSelectedTextMenu(text, isStored, startP, endP);
		}
		else {
			Log.d(this, "NativePageProvider.longTapEnd ME false highlight opote kai reader.setHighlightMarkersVisibility(false);");
			reader.setHighlightMarkersVisibility(false);
		}
		
		return highlighted;
	}

	/**
	 * Since checkTimeThreshold returns true, each call records the point and recomputes the
	 * highlight.
	 */
	public boolean selectionStartMove(float x, float y) {
		if (!checkTimeThreshold()) {
			if (!checkSpaceThreshold(x, y)) {
				return false;
			}
		}
		selectStartX = x;
		selectStartY = y;
		selectMoveX = x;
	    selectMoveY = y;		
		Log.d(NativePageProvider.class, "selectionStartMove.TRIGGERED");
		
		return highlighSelectedText();
	}
	
	public boolean selectionEndMove(float x, float y) {
		if (!checkTimeThreshold()) {
			if (!checkSpaceThreshold(x, y)) {
				return false;
			}
		}
		selectEndX = x;
		selectEndY = y;
		selectMoveX = x;
	    selectMoveY = y;
		Log.d(NativePageProvider.class, "selectionEndMove.TRIGGERED");
		
		return highlighSelectedText();
	}
	
	public void showMagnifierAt(int x, int y, int lineHeight) {
		// A single 64x64 bitmap is created once and reused for every magnifier frame, cut from the
		// current page bitmap.
		if (magnified == null) {
			magnified = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		}
		if (magnified != null) {
			double fX = 0, fY = 0, eX = 0, eY = 0;
			
			if (readingInfo.isPDF() && !readingInfo.isInPdfReflowMode()) {
				if (readingInfo.isPDF()) {   
			        // For a fixed PDF the screen point is mapped into bitmap space: scaled by
			        // bitmap/screen size, shifted by the page margin and scroll, then moved down
			        // half a line height.
			        fX = readingInfo.getBitmapWidth()/(double)readingInfo.getScreenWidth();
			        fY = readingInfo.getBitmapHeight()/(double)readingInfo.getScreenHeight();
			        
			        eX = x * fX - ReaderActivity.getInstance().getPageView().getMargin();
			        eY = y * fY + getScroll();
			        
			        magnified = Util.getImageAtPosition(magnified, current, (int)eX, (int)eY + lineHeight/2);
		    	}
		    }
		    else {
		    	// For ePub and reflow, screen and bitmap coordinates are the same except for the
		    	// top margin.
		    	magnified = Util.getImageAtPosition(magnified, current, x, y + lineHeight/2 - readingInfo.getTopMargin());
		    }
			
			reader.setMagnifierPosition(magnified, x, y, true);			
		}
	}	
	
	@Override
	public boolean tap(float x, float y) {
		boolean result = true;
		Log.d(this, "tap");
		// A tap inside the active selection reopens its menu. Otherwise a demo link is checked,
		// and then any selection is dismissed; the tap returns false when it did not land on the
		// selection.
		if (hitSelectedText(x, y)) {
			// Get the text...
			String text = getSelectedText();
			
			String startP = getSelectionStart();
			String endP = getSelectionEnd();
			
			boolean isStored = readingInfo.highlightExists(startP, endP);
			Log.d(this, "NativePageProvider.tap.text="+text);
					
			reader.setMagnifierPosition(null, 0, 0, false);
			reader.showSelectedTextMenu(text, isStored, startP, endP);
		} else if (!hitDemoLink(x, y)) {
			if (isInSelectionMode()) {
				Log.e("setHighlightMarkersVisibility HIDE tap", "setHighlightMarkersVisibility HIDE tap");
				reader.setHighlightMarkersVisibility(false);
				reader.setMagnifierPosition(null, 0, 0, false);
				resetPoints();
			}
			result = false;
		}
		return result;
	}

	@Override
	public boolean doubletap(float x, float y) {
		boolean result = true;
		Log.d(this, "doubletap");
		// A followed link marks the view for refresh, and highlight lookup is skipped.
		if (hitLink(x, y)) {
			Log.d(this, "hitInternalLink(x,y)=true");
			needsRefresh = true;
		}
		// Check if text is a highlight...
		else if (hitHighlightedText(x, y)) {
			Log.d(this, "hitHighlightedText=" + hitHighlightStart);
			String hltEnd = readingInfo.getHighlightEnd(hitHighlightStart);
			String text = readingInfo.getHighlightText(hitHighlightStart, hltEnd);
			reader.showSelectedTextMenu(text, true, hitHighlightStart, hltEnd);
			Log.e("setHighlightMarkersVisibility HIDE doubletap", "setHighlightMarkersVisibility HIDE doubletap");
			reader.setHighlightMarkersVisibility(false);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean needsRefresh() {
		// Read-and-clear flag, so each link jump reports true to one caller only.
		boolean oldV = this.needsRefresh;
		this.needsRefresh = false;
		return oldV;
	}

	// private

	private void parseRectEdgeBookmarks(String rects) {
		// Reads the part after the first '=' and splits the braces at '|'; for a reply of the form
		// x={A|B}, selectionStart becomes A and selectionEnd becomes B.
		Log.d(this, "parseRectEdgeBookmarks me rects!=null:"+ (rects!=null?"YES":"false")+ "kai rects,contains = :"+(rects.contains("=")?"YES":"false"));
		if (rects!=null && rects.contains("=")) {
			Log.d(this, "parseRectEdgeBookmarks");
			String b = rects.substring(rects.indexOf("=")+1);
			Log.d(this, "parseRectEdgeBookmarks.b="+b);
			selectionStart = b.substring(b.indexOf("{")+1, b.indexOf("|"));			
			Log.d(this, "parseRectEdgeBookmarks.selectionStart="+selectionStart);
			selectionEnd = b.substring(b.indexOf("|")+1, b.indexOf("}"));
			Log.d(this, "parseRectEdgeBookmarks.selectionEnd="+selectionEnd);
		}
	}
	
	/**
	 * Maps the selection points into native page coordinates and asks the proxy for the covering
	 * rectangles, then caches the edge bookmarks and passes the rectangles to PageHighlights. It
	 * returns false when the reply marks a non-accepted or white area, and in that case the edge
	 * bookmarks are left unchanged.
	 */
	private boolean highlighSelectedText() {
		Log.d(this, " highlighSelectedText me !readingInfo.isPDF():"+(!readingInfo.isPDF()?"YES":"NO") +" readingInfo.isInPdfReflowMode():"+(readingInfo.isInPdfReflowMode()?"YES":"NO"));
		if (readingInfo.isPDF() && !readingInfo.isInPdfReflowMode()) {
			if (readingInfo.isPDF()) {
				// Bitmap-to-screen scale factors; a 2160-wide bitmap on a 1080-wide screen gives
				// fX = 2, so x = 100 with a margin of 40 maps to 160.
				double fX = readingInfo.getBitmapWidth()/(double)readingInfo.getScreenWidth();
		        double fY = readingInfo.getBitmapHeight()/(double)readingInfo.getScreenHeight();
		        double sX = selectStartX * fX - ReaderActivity.getInstance().getPageView().getMargin();
		        double sY = selectStartY * fY + getScroll();
			    double eX = selectEndX * fX - ReaderActivity.getInstance().getPageView().getMargin();
		        double eY = selectEndY * fY + getScroll();
		        
		        Log.d(this, "highlightSelectedString with fx :"+fX);
		        Log.d(this, "highlightSelectedString with fy :"+fY);
		        Log.d(this, "highlightSelectedString with scroll :"+getScroll());
		        Log.d(this, "highlightSelectedString with margin :"+ReaderActivity.getInstance().getPageView().getMargin());
		        Log.d(this, "highlightSelectedString with getBitmapWidth() :"+readingInfo.getBitmapWidth());
		        Log.d(this, "highlightSelectedString with getBitmapHeight() :"+readingInfo.getBitmapHeight());
		        Log.d(this, "highlightSelectedString with getScreenWidth() :"+readingInfo.getScreenWidth());
		        Log.d(this, "highlightSelectedString with getScreenHeight() :"+readingInfo.getScreenHeight());

		        Log.d(this, "highlightSelectedString with eY :"+eY);
		        Log.d(this, "highlightSelectedString me selectStartX: "+selectStartX+" selectStartY: "+selectStartY+" selectEndX: "+selectEndX+" selectEndY: "+selectEndY);
		        Log.d(this, "highlightSelectedString me sX: "+sX+" sY: "+sY+" eX: "+eX+" eY: "+eY);
		        
		      // Keep the end point within 90% of the bitmap height
		      if (eY > (0.90d * readingInfo.getBitmapHeight())) {
		    	  Log.d(this, "highlightSelectedString >90% gia eY: "+eY+" to opio to kani :"+(0.90d * readingInfo.getBitmapHeight()));
		    	  eY = (0.90d * readingInfo.getBitmapHeight());
		      }
		      
		      String rects = SelectionRectsProxy.getInstance().getHighlightRects(sX, sY, eX, eY);
		      if (!rects.contains("tappedOnNonAcceptedOrWhiteRect")) {
		    	  parseRectEdgeBookmarks(rects);
		    	  return PageHighlights.getInstance().parseRectsString(rects, getMargin(), getScroll());
		      }
			}
		}
		else {
			// Keep the end point within 90% of the bitmap height
			if (selectEndY > (0.90d * readingInfo.getBitmapHeight())) {
				 Log.d(this, "highlightSelectedString >90% gia eY: "+selectEndY+" to opio to kani :"+(0.90d * readingInfo.getBitmapHeight()));
				 selectEndY = (0.90d * readingInfo.getBitmapHeight());
			}
			String rects = SelectionRectsProxy.getInstance().getHighlightRects(selectStartX, selectStartY, selectEndX, selectEndY);
			Log.d(this, " highlighSelectedText rects: "+rects);
			if (!rects.contains("tappedOnNonAcceptedOrWhiteRect")) {
				parseRectEdgeBookmarks(rects);
				return PageHighlights.getInstance().parseRectsString(rects);
			}			
		}
		return false;
	}
	
	/**
	 * Uses the same screen-to-page mapping as highlighSelectedText, so the returned text matches
	 * the highlighted area.
	 */
	private String getSelectedText() {
		String text;
		if (readingInfo.isPDF() && !readingInfo.isInPdfReflowMode()) {
			if (readingInfo.isPDF()) {
				double fX = readingInfo.getBitmapWidth()/(double)readingInfo.getScreenWidth();
				double fY = readingInfo.getBitmapHeight()/(double)readingInfo.getScreenHeight();
				double sX = selectStartX * fX - ReaderActivity.getInstance().getPageView().getMargin();
				double sY = selectStartY * fY + getScroll();
				double eX = selectEndX * fX - ReaderActivity.getInstance().getPageView().getMargin();
				double eY = selectEndY * fY + getScroll();
				text = NativeCalls.getNativeCalls().getText(sX, sY, eX, eY);
			}
			else {
				text = "";
			}
		}
		else {
			text = NativeCalls.getNativeCalls().getText(selectStartX, selectStartY, selectEndX, selectEndY);
		}
		return text;
	}
	
	/**
	 * Prefers the start bookmark parsed from the last rectangle reply and falls back to a native
	 * lookup at the start point.
	 */
	private String getSelectionStart() {
		String startP;
		if (selectionStart != null) {
			startP = selectionStart;
		}
		else if (readingInfo.isPDF() && !readingInfo.isInPdfReflowMode()) {
			if (readingInfo.isPDF()) {
				double fX = readingInfo.getBitmapWidth()/(double)readingInfo.getScreenWidth();
				double fY = readingInfo.getBitmapHeight()/(double)readingInfo.getScreenHeight();
				double sX = selectStartX * fX - ReaderActivity.getInstance().getPageView().getMargin();
				double sY = selectStartY * fY + getScroll();
				startP = NativeCalls.getNativeCalls().getBookmarkPositionFromPoint(sX, sY);
			}
			else {
				startP = "";
			}
		}
		else {
			startP = NativeCalls.getNativeCalls().getBookmarkPositionFromPoint(selectStartX, selectStartY);
		}
		return startP;
	}
	
	/**
	 * Same fallback as getSelectionStart, applied to the end point.
	 */
	private String getSelectionEnd() {
		String endP;
		if (selectionEnd != null) {
			endP = selectionEnd;
		}
		else if (readingInfo.isPDF() && !readingInfo.isInPdfReflowMode()) {
			if (readingInfo.isPDF()) {
				double fX = readingInfo.getBitmapWidth()/(double)readingInfo.getScreenWidth();
				double fY = readingInfo.getBitmapHeight()/(double)readingInfo.getScreenHeight();
				double eX = selectEndX * fX - ReaderActivity.getInstance().getPageView().getMargin();
				double eY = selectEndY * fY + getScroll();
				endP = NativeCalls.getNativeCalls().getBookmarkPositionFromPoint(eX, eY);
			}
			else {
				endP = "";
			}
		}
		else {
			endP = NativeCalls.getNativeCalls().getBookmarkPositionFromPoint(selectEndX, selectEndY);
		}
		return endP;
	}
	
	/**
	 * Outside selection mode no tap counts as a hit. For a fixed PDF the point is offset by margin
	 * and scroll before scaling, so a tap at 100 with margin 40 and fX 2 checks 280.
	 */
	private boolean hitSelectedText(double x, double y) {
		if (isInSelectionMode()) {
			if (readingInfo.isPDF() && !readingInfo.isInPdfReflowMode()) {
				if (readingInfo.isPDF()) {
					double fX = readingInfo.getBitmapWidth() / (double) readingInfo.getScreenWidth();
					double fY = readingInfo.getBitmapHeight() / (double) readingInfo.getScreenHeight();
					x = (getMargin() + x) * fX;
					y = (getScroll() + y) * fY;
					return PageHighlights.getInstance().isSelection((int)x, (int)y);				
				}
			}
			else {
				return PageHighlights.getInstance().isSelection((int)x, (int)y);
			}
		}
		return false;
	}
	
	private boolean hitHighlightedText(double x, double y) {
		Log.d(this, "hitHighlightedText(" + x + "," + y + ")");
		String highligh = "";
		if (readingInfo.isPDF() && !readingInfo.isInPdfReflowMode()) {
			if (readingInfo.isPDF()) {
				double fX = readingInfo.getBitmapWidth()/ (double) readingInfo.getScreenWidth();
				double fY = readingInfo.getBitmapHeight()/(double) readingInfo.getScreenHeight();
				x = (getMargin() + x) * fX;
				y = (getScroll() + y) * fY;
				// The native side returns the start bookmark of a stored highlight under the
				// point, or an empty string when none is there.
				highligh = NativeCalls.getNativeCalls().getHighlight(x, y);
			}
		} else {
			highligh = NativeCalls.getNativeCalls().getHighlight(x, y);
		}

		if ((highligh != null) && (highligh.length() > 0)) {
			Log.d(this, "hitHighlightedText=" + highligh);
			hitHighlightStart = highligh;
			return true;
		}
		return false;
	}

	private boolean hitDemoLink(double x, double y) {
		// Only demo files rendered as PDF are checked; the native link text is read at the mapped
		// bitmap point.
		if (Settings.IS_DEMO_FILE(readingInfo.getFilename())) {
			if (readingInfo.isPDF()) {

				double fX = readingInfo.getBitmapWidth()
						/ (double) readingInfo.getScreenWidth();
				double fY = readingInfo.getBitmapHeight()
						/ (double) readingInfo.getScreenHeight();

				x = (getMargin() + x) * fX;
				y = (getScroll() + y) * fY;

				String swf = NativeCalls.getNativeCalls().getHitLink(x, y);
				if (swf != null) {
					Log.d(this, "hitLink=" + swf);
					// The prefix check ignores case. The file name runs from the first ':' to ']'
					// when a ']' exists, so [OPEN:clip.swf] yields clip.swf, which is opened from
					// the app assets in the media viewer.
					if (swf.toUpperCase().startsWith("[OPEN:")
							|| swf.toUpperCase().startsWith("OPEN:")) {
						if (swf.contains("]")) {
							swf = swf.substring(swf.indexOf(":") + 1,
									swf.indexOf("]"));
						} else {
							swf = swf.substring(swf.indexOf(":") + 1);
						}

						Log.d(this, "swf=" + swf);
						Intent i = new Intent().setClass(ReaderActivity.getInstance(), MediaViewerActivity.class);
						i.putExtra("file_name", "file:///android_asset/" + swf);
						ReaderActivity.getInstance().startActivity(i);
					}
				}
			}
		}
		return false;
	}

	private boolean hitLink(double x, double y) {
		String link = null;
		if (readingInfo.isPDF() && !readingInfo.isInPdfReflowMode()) {
			if (readingInfo.isPDF()) {

				double fX = readingInfo.getBitmapWidth()
						/ (double) readingInfo.getScreenWidth();
				double fY = readingInfo.getBitmapHeight()
						/ (double) readingInfo.getScreenHeight();

				double pX = (getMargin() + x) * fX;
				double pY = (getScroll() + y) * fY;
				Log.d(this, "hitLink.P(" + pX + "," + pY + ") from (" + x + ","
						+ y + ")");
				link = NativeCalls.getNativeCalls().getLink(pX, pY);
			}
		} else {
			Log.d(this, "hitLink.R(" + x + "," + y + ")");
			link = NativeCalls.getNativeCalls().getLink(x, y);
		}
		Log.d(this, "hitLink=" + link);
		// Any link starting with http in any case, including https, goes to a VIEW intent; if
		// starting it throws, the method falls through and returns false. Any other link text is
		// treated as a bookmark and jumped to.
		if ((link != null) && (link.toLowerCase().startsWith("http"))) {
			try {
				Intent browserIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(link));

				reader.startActivity(browserIntent);
				return true;
			} catch (Exception ignored) {
			}
		} else if ((link != null)) {
			gotoBookmark(link);
			return true;
		}
		return false;
	}

}
