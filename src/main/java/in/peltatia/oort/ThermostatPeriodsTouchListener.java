package in.peltatia.oort;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Period-count button: on touch-down opens the popup with the picker set to the current count.
 */
final class ThermostatPeriodsTouchListener implements View.OnTouchListener {

    final ThermostatPeriodsActivity activity;

    ThermostatPeriodsTouchListener(ThermostatPeriodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only touch-down acts, so one tap opens the popup once; the picker is set first so it
        // opens on the current count.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.periodsPicker.setValue(activity.periods.size());
            activity.popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
        return true;
    }
}
