package gr.alverix.android.reader.pagecurl;

import android.view.MotionEvent;

/** Reads the coordinates of each pointer of a touch event. */
public class WrapMotionEvent {
	private final MotionEvent event;

	private WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	/**
	 * pointerIndex is an index within this event, from 0 to getPointerCount() - 1, not a pointer
	 * id.
	 */
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}
