package in.peltatia.oort;

import android.widget.CompoundButton;

/**
 * Checking the dual segment shows the dual view; unchecking is left to the segment
 * that is checked next.
 */
final class ThermostatDualCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ThermostatActivity activity;

    ThermostatDualCheckListener(ThermostatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Only the checked transition acts, so an uncheck caused by another segment never
            // switches the mode here.
            ThermostatActivity.selectMode(activity, ThermostatMode.DUAL);
        }
    }
}
