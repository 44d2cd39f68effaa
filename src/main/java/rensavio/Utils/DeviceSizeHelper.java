package rensavio.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import rensavio.TapMainApplication;

public class DeviceSizeHelper {

    /**
     * Returns the density scaled pixels for a given px under MDPI
     * @param px Pixels that have to be converted. They must have been for MDPI
     * @return The size in dp for same physical size as an MDPI device
     */
    public static float getDpMDPI(float px) {
        Context context = TapMainApplication.getContextOfApplication();
        Resources r = context.getResources();
        r.getDisplayMetrics();
        return px / 1.0f;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp) {
        // Uses the application context, so it works without an Activity.
        Context context = TapMainApplication.getContextOfApplication();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline where 1 dp equals 1 px. At 480 dpi, 10 dp becomes 10 * 3 = 30
        // px.
        return dp * (metrics.densityDpi / 160f);
    }
}
