package gr.alverix.android.reader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.cloud.model.utils.NormalizeString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * File, bitmap and text helpers shared by the reader and the library.
 */
public class Util {

	/** Copies the stream into dir/name, creating dir; closes the stream. Returns whether it worked. */
	public static boolean copyToFile(InputStream in, String dir, String name) {
		File folder = new File(dir);
		// The result of mkdirs is not checked. A missing folder shows up as an IOException from
		// the stream, and the method returns false.
		folder.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name));
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				// The input is closed even on failure, so callers must not use it afterwards.
				in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/** The last part of a path: "/a/b/book.epub" gives "book.epub". */
	public static String getFilenameFromPath(String path) {
		// With no slash, lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** A number as the native library reads it: a dot for decimals whatever the locale. */
	public static String formatNumber(double number) {
		// Locale.US fixes the dot. At most three decimals are kept and trailing zeros are dropped:
		// 2.5 gives "2.5", 1.23456 gives "1.235", 3.0 gives "3".
		return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
	}

	/** Greek and accented letters turned into plain Latin capitals. */
	public static String greekToLatinUpercase(String text) {
		return NormalizeString.convert(text).toUpperCase(Locale.US);
	}

	public static int getMaxScreenDimension() {
		DisplayMetrics m = DigiBooksApplication.getInstance().getResources().getDisplayMetrics();
		// The longer side in pixels, so the value is the same in either orientation.
		return Math.max(m.widthPixels, m.heightPixels);
	}

	/** Decodes an image file scaled down to about height by width; null when there is none. */
	public static Bitmap decodeImageFile(String path, int height, int width) {
		if (!new File(path).exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass only fills o.outWidth and o.outHeight; it decodes no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = sampleSize(o, height, width);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	/** Decodes a drawable scaled down to the screen's size. */
	public static Bitmap decodeSampledBitmapFromResourceToScreenSize(Resources res, int id) {
		DisplayMetrics m = res.getDisplayMetrics();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, o);
		o.inSampleSize = sampleSize(o, m.heightPixels, m.widthPixels);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, id, o);
	}

	private static int sampleSize(BitmapFactory.Options o, int height, int width) {
		int sample = 1;
		// Doubles the sample while the halved image still covers the requested size on both sides.
		// A 4000x3000 image asked at height 700, width 1000 gives 4, which decodes to 1000x750. A
		// zero or negative size keeps 1.
		while (height > 0 && width > 0 && o.outHeight / (sample * 2) >= height && o.outWidth / (sample * 2) >= width)
			sample *= 2;
		return sample;
	}

	/** Saves the bitmap as a PNG file. */
	public static void saveBitmap(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// no thumbnail then; it is made again next time
		}
	}

	/** Fills target with the part of source centred on (x, y), for the magnifier. */
	public static Bitmap getImageAtPosition(Bitmap target, Bitmap source, int x, int y) {
		if (source == null)
			return target;
		int w = target.getWidth(), h = target.getHeight();
		target.eraseColor(0xffffffff);
		// The halves round down, so an odd size loses a pixel: a 101-wide target takes a 100-wide
		// strip and stretches it to 101.
		new Canvas(target).drawBitmap(source, new Rect(x - w / 2, y - h / 2, x + w / 2, y + h / 2), new Rect(0, 0, w, h), null);
		return target;
	}
}
