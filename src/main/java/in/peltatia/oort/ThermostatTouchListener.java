package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

/**
 * Save button of the thermostat screen: on touch-down the edited profile is sent to the device.
 */
final class ThermostatTouchListener implements View.OnTouchListener {

    final ThermostatActivity activity;

    ThermostatTouchListener(ThermostatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only touch-down saves, so one tap sends the profile once; returning true also skips the
        // view's own touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.saveSettings();
        }
        return true;
    }
}
