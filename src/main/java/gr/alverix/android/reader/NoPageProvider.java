/*
 * Acts as a placeholder page provider that shows one empty-image bitmap as the current, previous
 * and next page. It reports zero pages, margin and scroll. It returns false for every tap, long
 * tap, move, bookmark and refresh query, so the caller treats none of them as handled.
 */
package gr.alverix.android.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.pagecurl.PageProvider;

public class NoPageProvider implements PageProvider
{

	/**
	 * Decoded on the first getCurrent and reused, so every bitmap getter returns this same object.
	 */
	private Bitmap current;

	@Override
	public boolean nextTap()
	{
		return false;
	}

	@Override
	public boolean previousTap()
	{
		return false;
	}

	@Override
	public void centerTap()
	{
	}

	@Override
	public void move()
	{
	}

	@Override
	public Bitmap getCurrent()
	{
		// Loaded through the application singleton's resources; if decoding yields null, the next
		// call tries again.
		if (current == null)
			current = BitmapFactory.decodeResource(DigiBooksApplication.getInstance().getApplicationContext().getResources(), R.drawable.emptyimage);
		return current;
	}

	@Override
	public Bitmap getPrevious()
	{
		return getCurrent();
	}

	@Override
	public Bitmap getNext()
	{
		return getCurrent();
	}

	@Override
	public Bitmap initialize()
	{
		return getCurrent();
	}

	@Override
	public boolean hasTouchListener()
	{
		return false;
	}

	@Override
	public View.OnTouchListener getTouchListener()
	{
		// Null matches hasTouchListener returning false.
		return null;
	}

	@Override
	public int getMargin()
	{
		return 0;
	}

	@Override
	public int getScroll()
	{
		return 0;
	}

	@Override
	public void scaleChanged(final int width, final int height, final int oldWidth, final int oldHeight)
	{
	}

	@Override
	public boolean canMove()
	{
		return false;
	}

	@Override
	public boolean longTapStart(final float x, final float y)
	{
		return false;
	}

	@Override
	public boolean longTapMove(final float x, final float y)
	{
		return false;
	}

	@Override
	public boolean longTapEnd(final float x, final float y)
	{
		return false;
	}

	@Override
	public boolean tap(final float x, final float y)
	{
		return false;
	}

	@Override
	public boolean doubletap(final float x, final float y)
	{
		return false;
	}

	@Override
	public boolean needsRefresh()
	{
		return false;
	}

	@Override
	public boolean gotoBookmark(final String bookmark)
	{
		return false;
	}

	@Override
	public int getPages()
	{
		// No pages, so page-count logic sees an empty document.
		return 0;
	}

}
