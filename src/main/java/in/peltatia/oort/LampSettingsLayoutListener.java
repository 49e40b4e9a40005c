/*
 * Before the first draw, sizes and places the color picker from the measured height of the picker
 * image. It scales design sizes by height over 472 and centres the picker horizontally with an
 * offset, then unregisters itself.
 */
package in.peltatia.oort;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

final class LampSettingsLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    final LampSettingsActivity activity;

    LampSettingsLayoutListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreDraw() {
        int h = this.activity.pickerImage.getMeasuredHeight();
        float screenW = this.activity.getResources().getDisplayMetrics().widthPixels;
        float deviceMultiplier = h / 472.0f;
        // This works out to h over h, so about 1. When h is 0 it is NaN, and every size and margin
        // below is cast to 0.
        float screenMultiplier = h / (472.0f * deviceMultiplier);
        RelativeLayout.LayoutParams pickerParams = (RelativeLayout.LayoutParams) this.activity.colorPicker.getLayoutParams();
        // Example: with h 944 the multiplier is 2 and the side is 590. On a screen 1080 px wide,
        // leftMargin is 64 + 245 = 309 and topMargin is 56.
        pickerParams.height = (int) (295.0f * deviceMultiplier * screenMultiplier);
        pickerParams.width = pickerParams.height;
        pickerParams.leftMargin = (int) ((deviceMultiplier * (32.0f * screenMultiplier)) + ((screenW - pickerParams.width) / 2.0f));
        pickerParams.topMargin = (int) (deviceMultiplier * (28.0d * screenMultiplier));
        this.activity.colorPicker.setLayoutParams(pickerParams);
        // Sized once: setLayoutParams requests another layout, which would run this again every frame.
        this.activity.pickerImage.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning true lets the current frame draw.
        return true;
    }
}
