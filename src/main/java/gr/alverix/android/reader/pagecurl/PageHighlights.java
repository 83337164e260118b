package gr.alverix.android.reader.pagecurl;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.tallelor.android.Settings;
import com.tallelor.android.util.Log;

import gr.alverix.android.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

/** Class to hold rectangles drawn over the page, i.e. selected text and highlights. */
public class PageHighlights
{
	/**
	 * Holds the previously parsed rects string
	 */
	private String previousRects="";

	/** Alpha of highlight. */
	private static final int ALPHA = 0x4C;

	/** Color of highlight. */
	private static final int COLOR = 0;

	/**
	 * Highlight rectangles in screen coordinates, already shifted by page margin and scroll when
	 * added.
	 */
	private List<ShapeDrawable> shapes = new ArrayList<ShapeDrawable>();

	private Marker selectionStart = null;

	private Marker selectionEnd = null;

	private static PageHighlights instance;

	/**
	 * Lazy singleton without locking; it assumes all callers run on one thread.
	 */
	public static PageHighlights getInstance()
	{
		if(instance == null)
			instance =  new PageHighlights();
		return instance;
	}

	private PageHighlights()
	{

	}

	public void clear()
	{
		shapes.clear();
		selectionStart = null;
		selectionEnd = null;
	}

	/**
	 * Addition of rectangle.
	 *
	 * @param x
	 *            rectangle x coord.
	 * @param y
	 *            rectangle y coord.
	 * @param width
	 *            rectangle width.
	 * @param height
	 *            rectangle height.
	 */
	public void addRect(int x, int y, int width, int height)
	{
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(COLOR);
		shape.getPaint().setAlpha(ALPHA);

		// Page x is shifted right by the margin and y up by the scroll, e.g. x=10, margin=16,
		// y=500, scroll=300 gives bounds at (26,200).
		int _x = x + ReaderActivity.getInstance().getPageView().getMargin();
		int _y = y - ReaderActivity.getInstance().getReadingInfo().getScroll();


		shape.setBounds(_x, _y, _x + width, _y + height);

		shapes.add(shape);

		// Reset markers to trigger recalculation.
		selectionStart = null;
		selectionEnd = null;
	}

	/**
	 * Get marker of selection start.
	 *
	 * @return the selectionStart
	 */
	public Marker getSelectionStart()
	{
		// A null marker means the cache is stale; addRect and clear both reset it.
		if (selectionStart != null)
		{
			return selectionStart;
		}
		else
		{
			findSelectionMarkers();
			return selectionStart;
		}
	}

	/**
	 * Get marker of selection end.
	 *
	 * @return the selectionEnd
	 */
	public Marker getSelectionEnd()
	{
		if (selectionEnd != null)
		{
			return selectionEnd;
		}
		else
		{
			findSelectionMarkers();
			return selectionEnd;
		}
	}

	/**
	 * Find markers for start and end of selection.
	 */
	private void findSelectionMarkers()
	{
		// Sentinels so the first shape always wins; with no shapes the markers keep these extreme
		// values rather than null.
		selectionStart = new Marker(Integer.MAX_VALUE, Integer.MAX_VALUE, 0);
		selectionEnd = new Marker(-Integer.MAX_VALUE, -Integer.MAX_VALUE, 0);

		// In normal page direction the start is the top-left corner of the top line and the end is
		// the right edge of the bottom line; the other branch mirrors x for reversed text.
		if (Settings.page_turn_normal)
		{
			for (ShapeDrawable shape : shapes)
			{
				// Start marker: higher top = smaller y, less left = smaller x
				if (shape.getBounds().top < selectionStart.y)
				{
					selectionStart.set(shape.getBounds().left, shape.getBounds().top, shape.getBounds().bottom - shape.getBounds().top);
				}
				else if (shape.getBounds().top == selectionStart.y)
				{
					if (shape.getBounds().left < selectionStart.x)
					{
						selectionStart.set(shape.getBounds().left, shape.getBounds().top, shape.getBounds().bottom - shape.getBounds().top);
					}
				}

				// End marker: lower top = larger y, more right = bigger x
				if (shape.getBounds().top > selectionEnd.y)
				{
					selectionEnd.set(shape.getBounds().right, shape.getBounds().top, shape.getBounds().bottom - shape.getBounds().top);
				}
				else if (shape.getBounds().top == selectionEnd.y)
				{
					if (shape.getBounds().right > selectionEnd.x)
					{
						selectionEnd.set(shape.getBounds().right, shape.getBounds().top, shape.getBounds().bottom - shape.getBounds().top);
					}
				}
			}
		}
		else
		{
			// Reversed
			for (ShapeDrawable shape : shapes)
			{
				// Start marker: higher top = smaller y, more right = bigger x
				if (shape.getBounds().top < selectionStart.y)
				{
					selectionStart.set(shape.getBounds().right, shape.getBounds().top, shape.getBounds().bottom - shape.getBounds().top);
				}
				else if (shape.getBounds().top == selectionStart.y)
				{
					if (shape.getBounds().right > selectionStart.x)
					{
						selectionStart.set(shape.getBounds().right, shape.getBounds().top, shape.getBounds().bottom - shape.getBounds().top);
					}
				}

				// End marker: lower top = larger y, less left = smaller x
				if (shape.getBounds().top > selectionEnd.y)
				{
					selectionEnd.set(shape.getBounds().left, shape.getBounds().top, shape.getBounds().bottom - shape.getBounds().top);
				}
				else if (shape.getBounds().top == selectionEnd.y)
				{
					if (shape.getBounds().left < selectionEnd.x)
					{
						selectionEnd.set(shape.getBounds().left, shape.getBounds().top, shape.getBounds().bottom - shape.getBounds().top);
					}
				}
			}
		}
	}

	/**
	 * Is given point within (long) select?
	 */
	public boolean isSelection(int x, int y)
	{
		 Log.d(this, "isSelection");
		// Markers are only set after getSelectionStart or getSelectionEnd has run, so until then
		// this always returns false.
		if (selectionStart != null && selectionEnd != null)
		{
			// True when y lies between the start and end lines, or on the start line right of its
			// x, or on the end line left of its x; on a single-line selection both x bounds apply;
			// all bounds are strict.
			if (selectionStart.y + selectionStart.getHeight() < y && y < selectionEnd.y
				|| selectionStart.x < x && (selectionStart.y != selectionEnd.y || x < selectionEnd.x) && selectionStart.y < y && y < selectionStart.y + selectionStart.getHeight()
				|| x < selectionEnd.x && (selectionStart.y != selectionEnd.y || selectionStart.x < x) && selectionEnd.y < y && y < selectionEnd.y + selectionEnd.getHeight())
			{
				 Log.d(this, "isSelection=true");
				return true;
			}
		}

		return false;
	}

	public List<ShapeDrawable> getHighlights()
	{
		return shapes;
	}

	/**
	 * Parses with zero margin and scroll; those two arguments are not used by the parser, which
	 * takes the offsets from ReaderActivity.
	 */
	public boolean parseRectsString(String rectStr)
	{
		return parseRectsString(rectStr,0,0);
	}

	public boolean parseRectsString(String rectStr, int margin, int scroll)
	{
		// If rects string empty, nothing to do
		// If rects same as before, do nothing
		if("{}".equals(rectStr))
		{
			return false;
		}
		else if( rectStr==null ||   rectStr.equals(previousRects) )
		{
			return false;
		}
		// Anything from the first "=" on is dropped before comparing and parsing.
		if(rectStr.contains("="))
		{
			int index = rectStr.indexOf("=");
			rectStr = rectStr.substring(0,index);
		}

		// Stored before parsing, so a string that fails to parse is not retried and the shapes
		// stay cleared.
		previousRects = rectStr;
		clear();
		Log.e(this, "PageHighlights.parseRectsString me rects string"+rectStr);
		try
		{
			// Turns "{(x,y,w,h)(x,y,w,h)}" into space-separated "x,y,w,h" items, e.g.
			// "{(1,2,3,4)(5,6,7,8)}" gives "1,2,3,4 5,6,7,8".
			rectStr = rectStr.replace("{(", "");
			rectStr = rectStr.replace(")}", "");
			rectStr = rectStr.replace(" ", "");
			rectStr = rectStr.replace(")(", " ");

			String[] rects = rectStr.split(" ");

			for (String oneRect : rects)
			{
				// Fewer than four values or a non-number raises an exception, caught below; rects
				// added before it remain.
				String[] values = oneRect.split(",");
				int x = Integer.parseInt(values[0]);
				int y = Integer.parseInt(values[1]);
				int width = Integer.parseInt(values[2]);
				int height = Integer.parseInt(values[3]);
				ReaderActivity.getInstance().getReadingInfo();
				addRect(x, y, width, height);
			}


		}
		catch(Exception e)
		{
			 Log.e(this, "PageHighlights.parseRectsString:ERROR: " + rectStr);
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
