package in.peltatia.oort;

import android.widget.CompoundButton;

/**
 * Checking the single segment shows the single view; unchecking is left to the segment
 * that is checked next.
 */
final class ThermostatSingleCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ThermostatActivity activity;

    ThermostatSingleCheckListener(ThermostatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so each switch of segment runs selectMode once, from the
        // segment that became checked.
        if (isChecked) {
            ThermostatActivity.selectMode(activity, ThermostatMode.SINGLE);
        }
    }
}
