package in.peltatia.oort;

import android.view.View;

/**
 * Back button of the period-count popup: closes it and keeps the current periods.
 */
final class ThermostatPeriodsDismissClickListener implements View.OnClickListener {

    final ThermostatPeriodsActivity activity;

    ThermostatPeriodsDismissClickListener(ThermostatPeriodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Only dismisses; resizePeriods is not called, so the period list keeps its size.
        activity.popupWindow.dismiss();
    }
}
