/*
 * On press, copies the shared LedState values into the activity's mode settings and applies them
 * to the lamp device when one is present. It then sets the preference level to 1 and closes the
 * screen.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

import in.peltatia.b.AppPrefs;
import in.peltatia.b.LedState;

final class LampModesDoneListener implements View.OnTouchListener {
    final LampModesActivity activity;

    LampModesDoneListener(LampModesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // This fires on the press, not the release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // With no lamp device, nothing is copied or sent, but the level is still set and the
            // screen still closes.
            if (this.activity.lampDevice != null) {
                LedState lampState = LedState.getInstance();
                // The fields map as they stand: colorIndex into count, brightness into latitude,
                // active into active, and intensity into longitude.
                this.activity.modeSettings.count = lampState.colorIndex;
                this.activity.modeSettings.latitude = lampState.brightness;
                this.activity.modeSettings.active = lampState.active;
                this.activity.modeSettings.longitude = lampState.intensity;
                this.activity.lampDevice.applyModeSettings(this.activity.modeSettings);
            }
            AppPrefs.getInstance().setLevel(1);
            this.activity.finish();
        }
        return true;
    }
}
