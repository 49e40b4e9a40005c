package in.peltatia.oort;

import android.view.View;

/**
 * Save button of the period-count popup: resizes the period list to the picked count and shows
 * that many bars.
 */
final class ThermostatPeriodsOkClickListener implements View.OnClickListener {

    final ThermostatPeriodsActivity activity;

    ThermostatPeriodsOkClickListener(ThermostatPeriodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.popupWindow.dismiss();
        // New periods default to 8:00 to 14:00; loadPeriods puts every period on its bar before
        // the overview bar is rebuilt.
        activity.resizePeriods(activity.periodsPicker.getValue());
        // false is passed here, while the day tab passes true after switching days.
        activity.loadPeriods(false);
        activity.updateMainRange();
    }
}
