/*
 * Keeps the working colour as an HSV triple. Touches on the hue bar set the hue from their height,
 * and touches on the square set saturation from x and brightness from y. update then repaints the
 * square with the bare hue and the new-colour swatch with the whole colour, while the old-colour
 * swatch keeps the starting colour. The AlertDialog is built once in the constructor, and show()
 * only displays it.
 */
package com.tallelor.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.tallelor.rrsheth.R;

/**
 * Colour picker dialog: a hue bar and a saturation/brightness square. OK hands the chosen colour
 * and its HSV values to the listener; Cancel and Back call onCancel.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color, float[] hsvValues);
	}

	/** Which preview the open picker edits, "txt" or "bckg". */
	public static String usedAs;

	private final AlertDialog dialog;
	/**
	 * Hue in 0..360, then saturation and value in 0..1.
	 */
	private final float[] hsv = new float[3];
	private final View satBri, newColor;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		Color.colorToHSV(color, hsv);
		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		satBri = view.findViewById(R.id.ambilwarna_viewSatBri);
		newColor = view.findViewById(R.id.ambilwarna_warnaBaru);
		view.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(color);
		view.findViewById(R.id.ambilwarna_viewHue).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				// A touch at y 50 on a bar 200 high gives a hue of 360 * 0.25 = 90.
				hsv[0] = 360f * fraction(e.getY(), v.getHeight());
				update();
				return true;
			}
		});
		satBri.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				hsv[1] = fraction(e.getX(), v.getWidth());
				// Brightness is inverted, so the top edge is full brightness: y 0 on a square 100
				// high gives 1, and y 100 gives 0.
				hsv[2] = 1f - fraction(e.getY(), v.getHeight());
				update();
				return true;
			}
		});
		// Paints both views once before any touch, so the new swatch starts out as the given
		// colour.
		update();
		dialog = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// The listener gets a copy that later touches cannot change.
						listener.onOk(AmbilWarnaDialog.this, getColor(), hsv.clone());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).create();
	}

	private static float fraction(float at, int size) {
		// Clamps drags past the edges, so 150 on a size of 100 gives 1 and -20 gives 0. A size of
		// 0, which a view has before layout, gives 0 instead of dividing by zero.
		return size <= 0 ? 0f : Math.max(0f, Math.min(1f, at / size));
	}

	private void update() {
		// The square's base is the hue alone, at full saturation and brightness.
		satBri.setBackgroundColor(Color.HSVToColor(new float[] { hsv[0], 1f, 1f }));
		newColor.setBackgroundColor(getColor());
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	public void show() {
		dialog.show();
	}
}
