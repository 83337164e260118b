package com.tallelor.android.slidemenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tallelor.rrsheth.R;

/**
 * The slide-out menu: prepare() takes a picture of the screen the menu opens from; the menu
 * screen shows that picture over its menu and slides it aside, leaving a strip of it visible.
 * A tap on the strip or the back key slides it back and closes the menu.
 */
public class SlideoutActivity extends FragmentActivity {

	/**
	 * Static so the menu screen can use the picture taken by the screen it opens from; prepare
	 * must run before it starts.
	 */
	private static Bitmap cover;
	/** How much of the picture stays visible, in pixels. */
	private static int visibleWidth;

	private ImageView coverView;

	public static void prepare(Activity activity, int id, int width) {
		View v = activity.findViewById(id);
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		cover = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(cover));
		visibleWidth = width;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidemenu_slideout);
		coverView = (ImageView) findViewById(R.id.slidedout_cover);
		coverView.setImageBitmap(cover);
		coverView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		// Posted so the cover has its laid-out width; e.g. a width of 480 with visibleWidth 60
		// slides it 420 pixels right.
		coverView.post(new Runnable() {
			public void run() {
				coverView.animate().translationX(coverView.getWidth() - visibleWidth);
			}
		});
	}

	public void close() {
		coverView.animate().translationX(0).withEndAction(new Runnable() {
			public void run() {
				finish();
				// No transition animation, since the slide back has already shown the return.
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
