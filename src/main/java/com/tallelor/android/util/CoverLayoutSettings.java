/*
 * Holds fixed shelf cell and icon sizes in dp and converts between dp and pixels using screen
 * metrics kept in a static field. setMetrics or getShelfCapacity must run before any conversion or
 * width call, because each of these reads metrics and would throw on null. The shelf width leaves
 * a 35 dp margin, and the capacity is the number of whole cells that fit in what remains.
 */
package com.tallelor.android.util;

import android.util.DisplayMetrics;

public class CoverLayoutSettings {

    public static final int CELL_WIDTH_IN_DIPS = 122;

    public static final int CELL_HEIGHT_IN_DIPS = 162;

    public static final int ICON_LEFT_PADDING = 5;

    public static final int ICON_RIGHT_PADDING = 5;

    public static final int ICON_TOP_PADDING = 5;

    public static final int ICON_BOTTOM_PADDING = 5;

    /**
     * 122 - 5 - 5 = 112 dp wide; the height below is 162 - 5 - 5 = 152 dp.
     */
    public static final int ICON_WIDTH_IN_DIPS = CELL_WIDTH_IN_DIPS - ICON_LEFT_PADDING -
            ICON_RIGHT_PADDING;

    public static final int ICON_HEIGHT_IN_DIPS = CELL_HEIGHT_IN_DIPS - ICON_TOP_PADDING -
            ICON_BOTTOM_PADDING;

    public static final int TYPE_LEFT_PADDING = 0;

    public static final int TYPE_RIGHT_PADDING = 0;

    public static final int TYPE_TOP_PADDING = 0;

    public static final int TYPE_BOTTOM_PADDING = 0;

    public static final int TYPE_WIDTH_IN_DIPS = 25;

    public static final int TYPE_HEIGHT_IN_DIPS = 25;

    public static final int REAL_ICON_WIDTH = 70;

    public static final int REAL_ICON_HEIGHT = 95;

    private static DisplayMetrics metrics;

    public static void setMetrics(DisplayMetrics metrics) {

        CoverLayoutSettings.metrics = metrics;
    }
    
    public static DisplayMetrics getMetrics()
    {
    	return metrics;
    }

    public static float convertPixelToDp(int pixels) {

        float dps;

        // At 160 dpi one dp equals one pixel. At 320 dpi, 640 pixels become 640 * 0.5 = 320 dp.
        float division = 160.0F / metrics.densityDpi;
        float conversion = pixels * division;

        dps = conversion;
        return dps;
    }

    public static int convertDpToPixel(float dps) {

        int pixels;

        // Rounds to the nearest pixel: at 240 dpi, 35 dp gives 35 * 1.5 = 52.5, which rounds to
        // 53.
        float ratio = (float) metrics.densityDpi / 160;
        float rawpixels = dps * ratio;
        pixels = Math.round(rawpixels);
        return pixels;
    }

    public static float convertDpToPixelF(float dps) {

        float pixels;

        float ratio = metrics.densityDpi / 160.0F;
        Log.d("capacity4", "capacity4:the ratio is " + ratio);
        float rawpixels = dps * ratio;
        Log.d("capacity5", "capacity5:the pixels are " + rawpixels);
        pixels = rawpixels;

        return pixels;
    }

    public static float getShelfWidthInDips() {

        float dpWidth;

        Log.d("zerowidth3", "zerowidth3: " + metrics.widthPixels);
        dpWidth = convertPixelToDp(metrics.widthPixels);
        dpWidth = dpWidth - 35;

        return dpWidth;
    }

    public static int getShelfWidthInPixels() {

        int dpWidth;

        // Subtracts the margin in pixels plus 0.5, then truncates: at 320 dpi and 720 pixels wide,
        // 720 - (70 + 0.5) = 649.5 gives 649.
        dpWidth = (int) (metrics.widthPixels - (convertDpToPixel(35) + 0.5));

        return dpWidth;
    }

    public static int getShelfCapacity(DisplayMetrics newmetrics) {

        metrics = newmetrics;

        int shelfCapacity = 0;

        float shelfWidth = metrics.widthPixels - convertDpToPixelF(35);
        // Example: 720 pixels at 320 dpi leave 720 - 70 = 650. A cell is 244 pixels, 650 % 244 =
        // 162, and (650 - 162) / 244 = 2 cells. A zero or negative width gives 0.
        if (shelfWidth > 0) {
            // number of whole cells that fit on the shelf
            shelfCapacity = (int) ((shelfWidth - (shelfWidth % convertDpToPixelF(CELL_WIDTH_IN_DIPS))) / convertDpToPixelF(CELL_WIDTH_IN_DIPS));
        }

        return shelfCapacity;
    }
}
