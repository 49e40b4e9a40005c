package in.peltatia.ui.custom;

import android.content.Context;

public final class DisplayUtils {
    /**
     * Convert Dp to Pixel. Accepts context as an arguments and just crunches numbers to calculate px.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel. At xdpi 320 the scale is 2, so 10 dp becomes 20 px.
        final float scale = getDensity(context);
        return Math.round(dp * scale);
    }

    /**
     * Convert a pixel measurement to a DP measurement, using the screen density.
     */
    public static int pxToDp(Context context, int px) {
        final float scale = getDensity(context);
        // Rounding means converting to pixels and back may not return the same value.
        return Math.round(px / scale);
    }

    private static float getDensity(Context context) {
        // The scale comes from horizontal dpi over the 160 dpi baseline, not from the density
        // field.
        return context.getResources().getDisplayMetrics().xdpi / 160;
    }
}
