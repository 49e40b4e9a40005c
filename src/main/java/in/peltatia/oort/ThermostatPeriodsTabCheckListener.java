package in.peltatia.oort;

import android.widget.CompoundButton;

import in.peltatia.elements.SegmentedControlButton;

/**
 * Weekday segment: checking a day saves the periods of the day shown, unchecks the other days and
 * loads the periods of the checked day.
 */
final class ThermostatPeriodsTabCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ThermostatPeriodsActivity activity;

    ThermostatPeriodsTabCheckListener(ThermostatPeriodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Saving runs before week changes, so the shown periods are stored under the previous
            // day.
            activity.savePeriods();
            // The index in segmentButtons is the week index, 0 for Monday.
            activity.week = activity.segmentButtons.indexOf(buttonView);
            // Unchecking the other days calls this listener with false, which does nothing, so the
            // loop does not recurse.
            for (Object o : activity.segmentButtons) {
                if (o != buttonView) {
                    ((SegmentedControlButton) o).setChecked(false);
                }
            }
            activity.loadPeriods(true);
            activity.updateMainRange();
        }
    }
}
