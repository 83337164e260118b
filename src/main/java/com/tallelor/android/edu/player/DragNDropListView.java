package com.tallelor.android.edu.player;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by their left quarter (the grip). The row is handed to the
 * DragListener while it moves, and on release the DropListener gets the positions the row was
 * taken from and dropped on. Rows are only moved; the list itself never removes one.
 */
public class DragNDropListView extends ListView {
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;
	private View mDragView;
	private int mStartPosition;
	private int mDragY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// A drag starts only on a press in the left quarter; with a width of 480, x must be below
		// 120.
		if (action == MotionEvent.ACTION_DOWN && x < getWidth() / 4) {
			mStartPosition = pointToPosition(x, y);
			if (mStartPosition != INVALID_POSITION) {
				// getChildAt counts only visible children, hence the offset by the first visible
				// position.
				mDragView = getChildAt(mStartPosition - getFirstVisiblePosition());
				if (mDragListener != null)
					mDragListener.onStartDrag(mDragView);
			}
		}
		// Without a drag in progress, the list handles the event as usual (scrolling, clicks).
		if (mDragView == null)
			return super.onTouchEvent(ev);
		// Kept for dispatchDraw, which draws the row at this height.
		mDragY = y;
		if (action == MotionEvent.ACTION_MOVE) {
			if (mDragListener != null)
				mDragListener.onDrag(x, y, this);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			View dragged = mDragView;
			// Cleared before onStopDrag, so the next draw no longer paints the row under the
			// finger.
			mDragView = null;
			if (mDragListener != null)
				mDragListener.onStopDrag(dragged);
			int end = pointToPosition(x, y);
			// Cancel, or a release outside any row, ends the drag without a drop. Start and end
			// can be the same row.
			if (action == MotionEvent.ACTION_UP && end != INVALID_POSITION && mDropListener != null)
				mDropListener.onDrop(mStartPosition, end);
		}
		invalidate();
		// Every event during a drag is consumed, so the list does not scroll meanwhile.
		return true;
	}

	// The dragged row is hidden in place (onStartDrag), so it is drawn here under the finger.
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragView != null) {
			canvas.save();
			// Centres the row on the finger: with y at 300 and a row 80 high, the row is drawn
			// from 260.
			canvas.translate(0, mDragY - mDragView.getHeight() / 2);
			mDragView.draw(canvas);
			canvas.restore();
		}
	}
}
