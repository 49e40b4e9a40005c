package in.peltatia.oort;

import android.widget.CompoundButton;

/**
 * Checking the vacations segment shows the vacations view; unchecking is left to the segment
 * that is checked next.
 */
final class ThermostatVacationsCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ThermostatActivity activity;

    ThermostatVacationsCheckListener(ThermostatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so each switch of segment runs selectMode once, for the
        // segment that became checked.
        if (isChecked) {
            ThermostatActivity.selectMode(activity, ThermostatMode.VACATIONS);
        }
    }
}
