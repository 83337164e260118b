/*
 * Holds one reader's document state: screen size, zoom, page, scroll and margins, file type with
 * optional PDF reflow, and in-memory tables of notes, public notes, bookmarks and highlights keyed
 * by string ids. getFiletype reports a reflowed PDF as EPUB, and the zoom, margin and scroll
 * methods branch on that reported type rather than on the stored one. Highlight entries use the
 * key "id1|id2"; the value is either a plain note or TXT_FLAG, a two-character color code and the
 * selected text, which getHighlight, getHighlightText and getHighlightColor take apart. setZoom
 * also clears the selection rectangles cached in SelectionRectsProxy. Every stored string goes
 * through limitContent first.
 */
package gr.alverix.android.reader;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ReadingInfo {

	public static final int PDF_FILETYPE = 0;
	public static final int EPUB_FILETYPE = 1;

	private static final int PDF_FILETYPE_REFLOW_MODE = 1;

	public static final int ZOOMFACTOR = 5;

	private static final float MAX_ZOOM_GROW = 2f; // do not allow more than 2.0
													// grow factor

	// top offset for EPUB content
	public static final int EPUB_TOP_MARGIN = 30;

	/**
	 * Each color code is COLOR_FLAG plus one digit, so exactly two characters; getHighlightText
	 * and getHighlightColor rely on that width when they skip or cut the code.
	 */
	public static String COLOR_FLAG = "&";
	public static String NOTE_COLOR = COLOR_FLAG + "0";
	public static String HLT_COLOR_1 = COLOR_FLAG + "1";
	public static String HLT_COLOR_2 = COLOR_FLAG + "2";
	public static String HLT_COLOR_3 = COLOR_FLAG + "3";
	public static String HLT_COLOR_4 = COLOR_FLAG + "4";
	
	private int screenWidth;
	private int screenHeight;
	/**
	 * Starts at ZOOMFACTOR, the lowest value setZoom accepts.
	 */
	private double zoom = 5.0;
	private int page = 1;
	private int filetype = PDF_FILETYPE;
	private String filename;
	private int maxpages = 0;
	private int margin = 0;
	private int scroll = 0;
	private int scrollLock = 0;
	private int bitmapHeight;
	private int bitmapWidth;
	private int ePubMargin = 10; // mainly for epubs. PDF will also use this
									// instead of margin in reflow mode.
	private int currentScreen = 0;
	private boolean status = true;
	private boolean pdfReflow = Settings.HAS_REFLOW_AS_DEFAULT;
	private Map<String, String> toc;
	private String lastBookmark = "";

	public String getLastBookmark() {
		return lastBookmark;
	}

	public void setLastBookmark(String bookmark) {
		lastBookmark = bookmark;
	}

	/**
	 * Marks highlight values that carry selected text rather than a note; it is seven characters
	 * long.
	 */
	private final String TXT_FLAG = "###$###";

	private Hashtable<String, String> notes = new Hashtable<String, String>();
	private List<String> noteIsPublic = new ArrayList<String>();
	private Hashtable<String, String> bookmarks = new Hashtable<String, String>();
	private Hashtable<String, String> highlights = new Hashtable<String, String>();
	private Hashtable<String, String> publicNotes = new Hashtable<String, String>();

	private final int CONTENT_FIELD_LIMIT = 256;

	private Map<String, String> higlightTextCache = new HashMap<String, String>();

	/**
	 * Null becomes "" and anything of 256 characters or more is cut to 255, so a stored value
	 * never exceeds 255 characters; a 300-character note keeps its first 255.
	 */
	private String limitContent(String content) {

		if (content == null) {
			content = "";

		} else {
			if (content.length() >= CONTENT_FIELD_LIMIT) {
				content = content.substring(0, CONTENT_FIELD_LIMIT - 1);

			}

		}
		return content;
	}

	/**
	 * Measures the default display of the given context's window service.
	 */
	public void setScreenDimensions(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// on API levels above 10 a fixed 50px is subtracted from the height
		if (Build.VERSION.SDK_INT > 10) {
			setScreenHeight(display.getHeight() - 50);
		} else {
			setScreenHeight(display.getHeight());
		}

		setScreenWidth(display.getWidth());
		Log.d(this, "setScreenDimensions: " + getScreenWidth() + " x "
				+ getScreenHeight());
	}

	public void setToC(Map<String, String> toC) {
		toc = toC;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void setCurrentScreen(int screen) {
		currentScreen = screen;
	}

	/**
	 * Every key must start with an integer followed by a dot, because the sort parses that prefix
	 * as a number. For example "10.Index" then sorts after "2.Preface", though a plain text sort
	 * would put it first. A key without a dot makes the substring call throw.
	 */
	public String[] getToC() {
		if (toc == null)
			return new String[] {};
		String[] stockArr = new String[toc.size()];
		stockArr = toc.keySet().toArray(stockArr);

		// in the book's order: by the running number in front of each title
		Arrays.sort(stockArr, new Comparator<String>() {
			public int compare(String a, String b) {
				return Integer.parseInt(a.substring(0, a.indexOf('.'))) - Integer.parseInt(b.substring(0, b.indexOf('.')));
			}
		});
		return stockArr;
	}

	public String getToCItemPosition(String item) {
		if (toc == null)
			return null;
		return toc.get(item);
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	/**
	 * True only for a PDF with reflow switched on; canReflow ignores the reflow flag.
	 */
	public boolean isInPdfReflowMode() {
		return (filetype == PDF_FILETYPE) && pdfReflow;
	}

	public boolean canReflow() {
		return (filetype == PDF_FILETYPE);
	}

	public void setPdfReflow(boolean reflow) {
		this.pdfReflow = reflow;
	}

	/**
	 * A reflowed PDF is reported as EPUB, so callers treat it as flowing text. A plain PDF stays
	 * PDF, and any other stored value is returned unchanged.
	 */
	public int getFiletype() {
		if ((filetype == EPUB_FILETYPE) || (filetype == PDF_FILETYPE && pdfReflow)) {
			return EPUB_FILETYPE;
		}
		if (filetype == PDF_FILETYPE) {
			return PDF_FILETYPE;
		}
		return filetype;
	}

	public boolean isPDF() {
		return filetype == PDF_FILETYPE;
	}
	
	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public int getMaxpages() {
		return maxpages;
	}

	public void setMaxpages(int maxpages) {
		this.maxpages = maxpages;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public double getZoom() {
		Log.d("ReadingInfo", "getZoom()=" + zoom);
		return zoom;
	}

	/**
	 * Uses the reported type, so a reflowed PDF gets the EPUB limit of 20.
	 */
	public double getMaxZoom() {
		return (getFiletype() == PDF_FILETYPE) ? 10.0 : 20.0;
	}

	/**
	 * The cache is cleared before the new value is clamped, so it is dropped even when the zoom
	 * ends up unchanged.
	 */
	public void setZoom(double zoom) {

		// drop cached selection rectangles, their geometry depends on the zoom
		SelectionRectsProxy.getInstance().clear();
		SelectionRectsProxy.getInstance().setAlreadyFechedPageRects(false);

		Log.d("ReadingInfo", "ReadingInfo.setZoom(" + this.getZoom() + "=>"
				+ zoom + ")");
		// PDF_FILETYPE_REFLOW_MODE and EPUB_FILETYPE are both 1, so this branch covers every case
		// where getFiletype reports EPUB. It raises values below 5 to 5 and applies no upper
		// limit. For a plain PDF, setZoom(3) gives 5, setZoom(12) gives 10 and setZoom(7) gives 7.
		if ((getFiletype() == PDF_FILETYPE_REFLOW_MODE || getFiletype() == EPUB_FILETYPE)
				&& (zoom < ZOOMFACTOR))
			this.zoom = ZOOMFACTOR;
		// THIS DOES NOT ALLOW TO ZOOM OUT LOWER THAN 100%
		else if (getFiletype() == PDF_FILETYPE && (zoom < ZOOMFACTOR)) {
			this.zoom = ZOOMFACTOR;
		} else if (getFiletype() == PDF_FILETYPE && (zoom > 10.0))
			this.zoom = 10.0;
		else
			this.zoom = zoom;
		Log.d("ReadingInfo", "ReadingInfo.setZoom(" + zoom + ")");
	}

	public int getPage() {
		return page;
	}

	/**
	 * A negative page is only logged and the current page is kept; page 0 is accepted.
	 */
	public void setPage(int page) {
		if (page < 0) {
			Log.d(this, "ReadingInfo.setPage(INVALID)=" + page);
		} else {
			this.page = page;
		}
	}

	public int getMargin() {
		// For reported EPUB content, slide mode without reflow gives +ePubMargin and every other
		// case gives -ePubMargin. With the default of 10, an EPUB in slide mode returns 10 and a
		// reflowed PDF returns -10. A plain PDF returns the margin field.
		if((getFiletype() == EPUB_FILETYPE) || (isInPdfReflowMode())) {
			return (Settings.slideMode && !isInPdfReflowMode()) ? ePubMargin : -1*ePubMargin;
		} else {
			return margin;
		}
	}

	public void setMargin(int margin) {
		Log.d(this, "setMargin=" + margin);
		this.margin = margin;
	}

	public int getEPubMargin() {
		return ePubMargin;
	}

	public void setEPubMargin(int margin) {
		ePubMargin = margin;
	}

	public int getScrollLock() {
		return scrollLock;
	}

	public void setScrollLock(int scrollLock) {
		this.scrollLock = scrollLock;
	}

	public int getScroll() {
		// For EPUB content the stored scroll is ignored and the offset is derived from the
		// margins; with the defaults this is -10 - 30 = -40.
		return (getFiletype() == EPUB_FILETYPE) ? (-ePubMargin - EPUB_TOP_MARGIN) : scroll;
	}

	public int getTopMargin() {
		return (getFiletype() == EPUB_FILETYPE) ? EPUB_TOP_MARGIN : 0;
	}

	public void setScroll(int scroll) {
		Log.d(this, "setScroll=" + scroll);
		this.scroll = scroll;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the text after the last '/', or the whole name when there is no slash, since
	 * lastIndexOf gives -1. For example "/sd/books/a.pdf" gives "a.pdf".
	 */
	public String getLastPathComponent() {
		return this.filename.substring(this.filename.lastIndexOf("/") + 1);
	}

	public boolean hasPreviousPage() {
		Log.d(this, toString());
		// Page 0 is the lowest value setPage accepts, so a previous page exists for any page above
		// it.
		return (getPage() > 0) ? true : false;
	}

	public boolean hasNextPage() {
		Log.d(this, toString());

		return (getPage() < getMaxpages()) ? true : false;
	}

	public boolean hasPublicNote(String id) {
		Log.d("hasPublicNote", "hasPublicNote:" + id);
		if (!id.equals(""))
			return noteIsPublic.contains(id);
		else
			return false;
	}

	/**
	 * The id is removed before it is added again, so the list holds each id at most once, and
	 * setting false leaves it absent.
	 */
	public void setPublicNote(String id, boolean isPublic) {
		Log.d("setPublicNote", "setPublicNote:" + id + ", public=" + isPublic);
		noteIsPublic.remove(id);
		if (isPublic) {
			noteIsPublic.add(id);
		}
	}

	public boolean hasNote(String id) {
		Log.d("hasNote", "Note:" + id);
		if (!id.equals(""))
			return notes.containsKey(id);
		else
			return false;
	}

	public String getNote(String id) {
		Log.d("getNote", "Note:" + id);
		return notes.get(id);
	}

	/**
	 * A note that is empty after trimming deletes the entry instead of storing blanks.
	 */
	public void setNote(String id, String note) {
		Log.d("setNote", "Note:" + id + "," + note);
		if (note.trim().length() > 0) {
			notes.put(id, limitContent(note));
		}
		else {
			removeNote(id);
		}
	}

	public void removeNote(String id) {
		Log.d("removeNote", "Note:" + id);
		notes.remove(id);
	}

	public Hashtable<String, String> getNotes() {
		return notes;
	}

	public void clearNotes() {
		notes.clear();
	}

	/**
	 * Ids are sorted case-insensitively; getNotesTextArray turns this array into texts in the same
	 * order.
	 */
	public String[] getNotesArray() {
		if (notes == null)
			return new String[] {};
		String[] stockArr = new String[notes.size()];
		stockArr = notes.keySet().toArray(stockArr);
		Arrays.sort(stockArr, String.CASE_INSENSITIVE_ORDER);

		return stockArr;
	}
	
	public String[] getHighlightsArray() {
		String[] stockArr = new String[highlights.size()];
		stockArr = highlights.keySet().toArray(stockArr);
		return stockArr;
	}

	/** The entries of the highlights that getHighlightsText lists (those without a note), in its order. */
	public String[] getHighlightsWithoutNoteArray() {
		List<String> keys = new ArrayList<String>();
		for (String k : getHighlights().keySet())
			if (getHighlight(k.substring(0, k.indexOf('|')), k.substring(k.indexOf('|') + 1)).length() == 0)
				keys.add(k);
		return keys.toArray(new String[0]);
	}

	/**
	 * Builds a parallel array: entry i is the note for ids[i], or null when that id has no note.
	 */
	public String[] getNotesTextArray(String[] ids) {
		if (ids == null)
			return new String[] {};
		String[] stockArr = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			stockArr[i] = getNote(ids[i]);
		}
		return stockArr;
	}
	
	public void addPublicNote(String id, String note) {
		Log.d("addPublicNote", "addPublicNote:" + id + "," + note);
		// A blank note removes the id from publicNotes.
		if (note.trim().length() > 0) {
			publicNotes.put(id, limitContent(note));
		}
		else {
			publicNotes.remove(id);
		}
	}

	public void clearPublicNotes() {
		publicNotes.clear();
	}

	public String[] getPublicNotesTextArray(String[] ids) {
		if (ids == null)
			return new String[] {};
		String[] stockArr = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			stockArr[i] = publicNotes.get(ids[i]);
		}
		return stockArr;
	}

	/**
	 * Entries longer than ten characters are shortened to their first nine characters.
	 */
	public String[] getPublicNotesShortTextArray(String[] ids) {
		if (ids == null)
			return new String[] {};
		String[] stockArr = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			stockArr[i] = publicNotes.get(ids[i]);
			if (stockArr[i].length() > 10) {
				stockArr[i] = stockArr[i].substring(0, 9);
			}
		}
		return stockArr;
	}

	public String[] getPublicNotesArray() {
		String[] stockArr = new String[publicNotes.size()];
		stockArr = publicNotes.keySet().toArray(stockArr);
		Arrays.sort(stockArr, String.CASE_INSENSITIVE_ORDER);

		return stockArr;
	}

	public boolean isBookmark(String id) {
		if (!id.equals(""))
			return bookmarks.containsKey(id);
		else
			return false;
	}

	public String getBookmark(String id) {
		return bookmarks.get(id);
	}

	/**
	 * A null bookmark is stored as "" because limitContent maps null to the empty string.
	 */
	public void setBookmark(String id, String bookmark) {
		bookmarks.put(id, limitContent(bookmark));
	}

	public void removeBookmark(String id) {
		bookmarks.remove(id);
	}

	public Hashtable<String, String> getBookmarks() {
		return bookmarks;
	}

	public void clearBookmarks() {
		bookmarks.clear();
	}

	public String[] getBookmarksArray() {
		if (bookmarks == null)
			return new String[] {};
		String[] stockArr = new String[bookmarks.size()];
		stockArr = bookmarks.keySet().toArray(stockArr);
		Arrays.sort(stockArr, String.CASE_INSENSITIVE_ORDER);

		return stockArr;
	}

	public String[] getBookmarksTextArray(String[] ids) {
		if (ids == null)
			return new String[] {};
		String[] stockArr = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			stockArr[i] = getBookmark(ids[i]);
		}
		return stockArr;
	}

	/**
	 * Builds the table key "id1|id2". Callers split keys at the first '|', so id1 must not contain
	 * that character.
	 */
	private static final String highlight(String id1, String id2) {
		return (id1 + '|' + id2);
	}

	/**
	 * Returns the stored value without parsing it, or null when the key is absent.
	 */
	public String getHighlightRaw(String id1, String id2) {
		Log.d("getHighlightRaw", "Highlight:" + highlight(id1, id2));
		String raw = highlights.get(highlight(id1, id2));
		return raw;
	}

	/**
	 * Returns only a note. Text highlights, whose values start with TXT_FLAG, and missing keys
	 * both give "", so a non-empty result means the highlight carries a note.
	 */
	public String getHighlight(String id1, String id2) {
		Log.d("getHighlight", "Highlight:" + highlight(id1, id2));

		if (highlights != null)
			Log.d("getHighlight", "me highlights != null");
		else
			Log.d("getHighlight", "me highlights == null");
		if (highlight(id1, id2) != null)
			Log.d("getHighlight", "me highlight(start, end) != null");
		else
			Log.d("getHighlight", "me highlight(start, end) == null");
		String raw = highlights.get(highlight(id1, id2));

		if (raw != null) {
			Log.d("getHighlight", "me raw != null = " + raw);
			if (raw.startsWith(TXT_FLAG))
				raw = "";
		} else {
			Log.d("getHighlight", "me raw) == null");
			raw = "";
		}
		return raw;
	}

	/**
	 * With a color code, the first 7 + 2 characters are skipped, so "###$###&2Hello" gives
	 * "Hello". A value with the flag but no code loses only the flag, and a plain note gives "".
	 */
	public String getHighlightText(String id1, String id2) {
		Log.d("getHighlightText", "Highlight:" + highlight(id1, id2));
		String raw = highlights.get(highlight(id1, id2));
		return (raw.startsWith(TXT_FLAG + COLOR_FLAG)) ? raw.substring(TXT_FLAG.length() + 2) 
			   : (raw.startsWith(TXT_FLAG) ? raw.substring(TXT_FLAG.length()) : "");
	}

	/**
	 * Returns the two characters after the flag, such as "&2". Values without a color code fall
	 * back to HLT_COLOR_4.
	 */
	public String getHighlightColor(String id1, String id2) {
		Log.d("getHighlightColor", "Highlight:" + highlight(id1, id2));
		String raw = highlights.get(highlight(id1, id2));
		return (raw.startsWith(TXT_FLAG + COLOR_FLAG)) ? raw.substring(TXT_FLAG.length(), TXT_FLAG.length() + 2) : HLT_COLOR_4;
	}

	/**
	 * Collects the text of every highlight without a note, in Hashtable key order. Each text is
	 * cached under its "id1|id2" key on first lookup and read from the cache on later calls.
	 */
	public List<String> getHighlightsText() {
		List<String> highlTextList = new ArrayList<String>();
		for (String hltK : this.getHighlights().keySet()) {
			System.out.println("Keys of Hashtable are :" + hltK);
			
			String hltK1 = hltK.substring(0, hltK.indexOf("|"));
			String hltK2 = hltK.substring(hltK.indexOf("|")+1);
			
			boolean hasNote = (getHighlight(hltK1, hltK2).length() > 0);
			
			if(hasNote)
			{
				Log.d("emfanizi to highlights table kai vriski oti to sigkekrimeno highlight EXI note","emfanizi to highlights table kai vriski oti to sigkekrimeno highlight EXI note");
			}
			else
			{
				Log.d("emfanizi to highlights table kai vriski oti to sigkekrimeno highlight DEN EXI note","emfanizi to highlights table kai vriski oti to sigkekrimeno highlight DEN EXI note");
			}
			
			
			if (!hasNote)
			{
			
				Log.d("afou DEN EXI note to kani add sto highlight array","afou DEN EXI note to kani add sto highlight array");
			
				if(higlightTextCache.containsKey(hltK1+"|"+hltK2))
				{
					highlTextList.add(higlightTextCache.get(hltK1+"|"+hltK2));
					
					Log.d("getHighlight", "Highlight:higlightTextCache");
					
				}
				else
				{
					String x = this.getHighlightText(hltK1, hltK2);
					highlTextList.add(x);
					
					Log.d("getHighlight", "Highlight:higlightTextNative.x="+x);
					
					higlightTextCache.put(hltK1+"|"+hltK2, x);
				}
			
			}
			
			else
			{
				Log.d("afou EXI note den to kani add sto highlight array","afou EXI note den to kani add sto highlight array");
			}
			
		}
		return highlTextList;
	}

	/**
	 * Matching on id1 plus '|' keeps start id "1" from matching a key that begins "12|".
	 */
	public String getHighlightEnd(String id1) {
		Log.d("getHighlightEnd", "Highlight:" + id1);
		// Returns the end id of the first key whose start id is id1. Hashtable order is
		// unspecified.
		for (String hlt : highlights.keySet())
			if (hlt.startsWith(id1 + "|"))
				return hlt.substring(hlt.indexOf("|") + 1);
		return null;
	}

	public boolean highlightExists(String id1, String id2) {
		Log.d("highlightExists", "highlightExists:" + highlight(id1, id2));
		return highlights.containsKey(highlight(id1, id2));
	}

	/**
	 * The note is stored as the whole value; a note that begins with TXT_FLAG would be read back
	 * as highlight text by getHighlight.
	 */
	public void setHighlight(String id1, String id2, String note) {
		Log.d("setHighlight", "Highlight:" + highlight(id1, id2) + "," + note);
		highlights.put(highlight(id1, id2), limitContent(note));
	}

	/**
	 * The length limit applies to the flagged string as a whole. After the 7-character flag and a
	 * 2-character color, at most 246 characters of text survive.
	 */
	public void setHighlightWithText(String id1, String id2, String text, String color) {
		Log.d("setHighlightWithText", "Highlight:" + highlight(id1, id2) + ","
				+ TXT_FLAG + text);
		highlights.put(highlight(id1, id2), limitContent(TXT_FLAG + color + text));
	}

	public void removeHighlight(String id1, String id2) {
		Log.d("removeHighlight", "Highlight:" + highlight(id1, id2));
		highlights.remove(highlight(id1, id2));
	}

	public Hashtable<String, String> getHighlights() {
		return highlights;
	}

	public void clearHighlights() {
		highlights.clear();
	}

	@Override
	public String toString() {
		return "ReadingInfo [screenWidth=" + screenWidth + ", screenHeight="
				+ screenHeight + ", zoom=" + zoom + ", page=" + page
				+ ", filetype=" + filetype + ", filename=" + filename
				+ ", maxpages=" + maxpages + ", margin=" + margin + ", scroll="
				+ scroll + ", scrollLock=" + scrollLock + ", bitmapHeight="
				+ bitmapHeight + ", bitmapWidth=" + bitmapWidth + ", status="
				+ status + "]";
	}

}
