package in.peltatia.oort;

import android.widget.CompoundButton;

/**
 * Checking the week segment shows the week view; unchecking is left to the segment
 * that is checked next.
 */
final class ThermostatWeekCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ThermostatActivity activity;

    ThermostatWeekCheckListener(ThermostatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so switching segments runs selectMode once, from the
        // segment now checked.
        if (isChecked) {
            ThermostatActivity.selectMode(activity, ThermostatMode.WEEK);
        }
    }
}
