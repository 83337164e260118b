/*
 * Turns drag gestures on a view into running scroll offsets, which other code reads through
 * getScrollRectX and getScrollRectY. The vertical offset follows every move event. The horizontal
 * offset changes only while the pointer count is not one. Touches are ignored until both bitmap
 * sizes are non-zero and while canMove(false) holds; the sizes serve only as this gate and do not
 * bound the offsets.
 */
package gr.alverix.android.reader;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.tallelor.android.util.Log;

public class ViewTouchListener implements View.OnTouchListener{

	private int scrollRectY = 0;
	private int scrollRectX = 0;

	boolean move = true;
	/**
	 * Raw screen position from the last ACTION_DOWN, moved on each move event by the whole pixels
	 * already applied.
	 */
	float rightX;
	float downY;

	private int bitmapHeight;
	private int bitmapWidth;

	public void canMove(boolean move) {
		this.move = move;
	}

	public int getScrollRectY() {
		return scrollRectY;
	}

	public int getScrollRectX() {
		return scrollRectX;
	}

	public void setScrollRectY(int scrollRectY) {
		this.scrollRectY = scrollRectY;
	}

	public void setScrollRectX(int scrollRectX) {
		this.scrollRectX = scrollRectX;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public ViewTouchListener(Display display){
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)	{
		// Returning false leaves the event to the view's own handling.
		if(!move || bitmapHeight == 0 || bitmapWidth == 0){
			return false;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			rightX = event.getRawX();
			downY = event.getRawY();
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Log.d(this,"ViewTouchListener.ACTION_MOVE");
			Log.d(this,"ViewTouchListener.event.getRawY()="+event.getRawY());
			Log.d(this,"ViewTouchListener.event.getRawY() before="+downY);
			// Moving the finger up gives a positive delta, so scrollRectY increases as content
			// scrolls down. downY advances by the whole pixels applied each move so deltas do not
			// accumulate twice and sub-pixel remainders carry over.
			final float scrollByY = downY - event.getRawY();
			scrollRectY += (int) scrollByY;
			downY -= (int) scrollByY;
			Log.d(this,"ViewTouchListener.scrollRectY="+scrollRectY);
			Log.d(this,"ViewTouchListener.event.getRawY() after="+downY);
			
			// Horizontal scrolling uses rightX and the same whole-pixel carry. For example, rightX
			// 200.6 and raw 180.0 give 20.6, so 20 is added and rightX becomes 180.6.
			if (event.getPointerCount() != 1)	{
				final float scrollByX = rightX - event.getRawX();
				scrollRectX += (int) scrollByX;
				
				rightX -= (int) scrollByX;
				Log.d(this,"ViewTouchListener.scrollRectX="+scrollRectX);
				return true;
			}
			// Move events are consumed, so the view does not handle the drag itself.
			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Every other action, including up and cancel, leaves the offsets unchanged and is not
			// consumed.
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE) {
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
			return false;
		}
		else {
			return false;
		}
	}

}
