/*
 * Finds or builds cover thumbnails for books and keeps each non-null bitmap it produces in one
 * static map, keyed by the path or title asked for. getCover looks for a ready image beside the
 * book, then asks NativeCalls to render one. It falls back to bundled placeholder drawables, and
 * saves a rendered cover as a PNG so later calls find it on disk. getCoverFromTitle and
 * getCoverFromThumb only read existing images. Images are decoded at a size derived from screen
 * density, computed once and kept in w and h.
 */
package gr.alverix.android.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tallelor.android.DigiBooksApplication;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CoverGenerator {
  /**
   * Target cover size in hundredths of an inch: 70 wide by 95 high.
   */
  public static final int W = 70;
  public static final int H = 95;
  /**
   * -1 means not yet computed; getCover's out-of-memory retry sets these to the raw W and H values
   * for one call, then resets them.
   */
  private static int w = -1;
  private static int h = -1;

	private static Map<String,Bitmap> cache=new HashMap<String,Bitmap>();
  
  private static int getHeight() {
      // Example: a ydpi of 160 gives 160 * 95 / 100 = 152 pixels; the arithmetic is done in float,
      // then truncated to int.
      if (h == -1)
          h = (int) (DigiBooksApplication.getInstance().getBaseContext().getResources().getDisplayMetrics().ydpi * H / 100);
      return h;
  }

  private static int getWidth() {
      if (w == -1)
          w = (int) (DigiBooksApplication.getInstance().getBaseContext().getResources().getDisplayMetrics().xdpi * W / 100);
      return w;
  }
	
  public static Bitmap getCover(String filename) {
      Bitmap bmp = null;
  	Log.d("CoverGenerator", "getCover.filename=" + filename);
      try{
	  
          // A cached entry wins even over newer files on disk. Placeholders are cached too, so a
          // book that got one keeps getting it from the map.
          if (cache.containsKey(filename)) {
              Log.d("CoverGenerator", "getCover.fromCache=" + filename);
              bmp = cache.get(filename);
          } else if (fileOk(filename)) {
              // Images named after the full path are tried first, then after the path cut at its
              // first dot. For /mnt/sdcard/Books/title.pdf that is title.pdf.png, .jpg, .jpeg,
              // then title.png, .jpg, .jpeg in the same folder. The cut uses the first dot
              // anywhere in the path.
              if (new File(filename + ".png").exists()) {
                  Log.d("CoverGenerator", "getCover.file.t.png.filename=" + filename);
                  bmp = (Util.decodeImageFile(filename + ".png", getHeight(), getWidth()));
              } else if (new File(filename + ".jpg").exists()) {
                  Log.d("CoverGenerator", "getCover.file.t.jpg.filename=" + filename);
                  bmp=(Util.decodeImageFile(filename + ".jpg", getHeight(), getWidth()));
              } else if (new File(filename + ".jpeg").exists()) {
                  Log.d("CoverGenerator", "getCover.file.t.jpeg.filename=" + filename);
                  bmp=(Util.decodeImageFile(filename + ".jpeg", getHeight(), getWidth()));
              } else if (filename.contains(".") && new File(filename.substring(0, filename.indexOf(".")) + ".png").exists()) {
                  Log.d("CoverGenerator", "getCover.file.png.filename=" + filename);
                  bmp=(Util.decodeImageFile(filename.substring(0, filename.indexOf(".")) + ".png", getHeight(), getWidth()));
              } else if (filename.contains(".") && new File(filename.substring(0, filename.indexOf(".")) + ".jpg").exists()) {
                  Log.d("CoverGenerator", "getCover.file.jpg.filename=" + filename);
                  bmp=(Util.decodeImageFile(filename.substring(0, filename.indexOf(".")) + ".jpg", getHeight(), getWidth()));
              } else if (filename.contains(".") && new File(filename.substring(0, filename.indexOf(".")) + ".jpeg").exists()) {
                  Log.d("CoverGenerator", "getCoverfile.jpeg.filename=" + filename);
                  bmp=(Util.decodeImageFile(filename.substring(0, filename.indexOf(".")) + ".jpeg", getHeight(), getWidth()));
              } else {
                  Log.d("CoverGenerator", "getCover.generate.filename=" + filename);
                  // These locals hide the static h and w, so EPUB covers are always rendered at
                  // 600 by 428, while other formats use the density-based size.
                  int h = 600, w = 428;
                  if (filename.toLowerCase().endsWith(".epub")) {
                      bmp = NativeCalls.getNativeCalls().getCover(h, w, filename);
                  } else {
                      bmp = NativeCalls.getNativeCalls().getCover(getHeight(), getWidth(), filename);
                  }
                  // fileOk admitted only .pdf and .epub, so a null result always takes one of the
                  // two placeholder branches, and the save below runs only with a real bitmap.
                  if (bmp == null && filename.toLowerCase().endsWith(".epub")) {
                  		bmp = BitmapFactory.decodeResource(
                          DigiBooksApplication.getInstance().getResources(),
                          R.drawable.no_cover_image_epub);
                  } else if (bmp == null
                  		&& filename.toLowerCase().endsWith(".pdf")) {
                  		bmp = BitmapFactory.decodeResource(
                          DigiBooksApplication.getInstance().getResources(),
                          R.drawable.no_cover_image_pdf);
                  } else {
                      // Saving as filename.png means the next call takes the first file branch
                      // instead of rendering again.
                      Util.saveBitmap(filename + ".png", bmp);
                  }
              }
              if (bmp != null) {
                  cache.put(filename, bmp);
              }

          }
	
      } catch (OutOfMemoryError er) {
          Log.e(NativeCalls.class, "CoverGenerator.getCover.OutOfMemoryError! Retrying with smaller size...");
          // Retry at 95 by 70 pixels: getHeight and getWidth return these because they are no
          // longer -1. Resetting them afterwards makes the next call compute the density size
          // again.
          h = 95;
          w = 70;
          bmp = getCover(filename);
          h = -1;
          w = -1;
      }
      return bmp;
  }	

    public static Bitmap getCoverFromTitle(String coverTitle) {
        Bitmap bmp = null;
    	Log.d("CoverGenerator", "getCoverFromTitle=" + coverTitle);
		// Slashes are stripped so the title stays a single file name inside the Digital Editions
		// folder on external storage.
		coverTitle = coverTitle.replace("/","");
        if (cache.containsKey(coverTitle)) {
            bmp = cache.get(coverTitle);
        } else if (new File(
        		Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + "/Digital Editions/" + coverTitle + ".png").exists()) {
            Log.d("CoverGenerator", "getCoverFromTitle(file.png).title=" + coverTitle);
            bmp=(Util.decodeImageFile(
            		Environment.getExternalStorageDirectory().getAbsoluteFile()
                            + "/Digital Editions/" + coverTitle + ".png", getHeight(), getWidth()));
        } else if (new File(
        		Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + "/Digital Editions/" + coverTitle + ".jpg").exists()) {
            Log.d("CoverGenerator", "getCoverFromTitle(file.jpg).title=" + coverTitle);
            bmp=(Util.decodeImageFile(
            		Environment.getExternalStorageDirectory().getAbsoluteFile()
                            + "/Digital Editions/" + coverTitle + ".jpg", getHeight(), getWidth()));
        } else if (new File(
        		Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + "/Digital Editions/" + coverTitle + ".jpeg").exists()) {
            Log.d("CoverGenerator", "getCoverFromTitle(file.jpeg).title=" + coverTitle);
            bmp=(Util.decodeImageFile(
            		Environment.getExternalStorageDirectory().getAbsoluteFile()
                            + "/Digital Editions/" + coverTitle + ".jpeg", getHeight(), getWidth()));
        }
        if (bmp != null) {
            cache.put(coverTitle, bmp);
        }
    	return bmp;
	}
    public static Bitmap getCoverFromThumb(String thumbFile) {
        Bitmap bmp = null;
        Log.d("CoverGenerator", "getCoverFromThumb=" + thumbFile);
        if (cache.containsKey(thumbFile)) {
            bmp = cache.get(thumbFile);
        } else if (new File(thumbFile).exists()) {
            bmp=(Util.decodeImageFile(thumbFile, getHeight(), getWidth()));
            if (bmp != null) {
                cache.put(thumbFile, bmp);
            }
        }
    	return bmp;
	}	
	private static boolean fileOk(String filename) {
    // Only existing files ending in .pdf or .epub, in any letter case, qualify; a null name is
    // rejected before toLowerCase is reached.
    return filename != null
        && (filename.toLowerCase().endsWith(".pdf") || filename.toLowerCase()
            .endsWith(".epub")) && new File(filename).exists();
}
}
