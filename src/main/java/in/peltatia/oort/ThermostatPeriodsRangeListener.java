/*
 * Finds the edited period by the bar's position in rangeBars, so rangeBars, periods and timeLabels
 * must stay in the same order.
 */
package in.peltatia.oort;

import android.widget.TextView;

import in.peltatia.ble.ScheduleEntry;
import in.peltatia.ui.custom.MyRangeSeekBar;
import in.peltatia.ui.custom.RangeChangeListener;

/**
 * Period bars 1 to 4: writes the bar's range into the matching period, in 10-minute steps
 * (45 is 7:30, 144 is 24:00), shows it as text and rebuilds the overview bar.
 */
final class ThermostatPeriodsRangeListener implements RangeChangeListener {

    final ThermostatPeriodsActivity activity;

    ThermostatPeriodsRangeListener(ThermostatPeriodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRangeChanged(MyRangeSeekBar rangeSeekBar, Object minValue, Object maxValue) {
        int i = activity.rangeBars.indexOf(rangeSeekBar);
        // Values come back in whatever Number class the bar was given, so intValue works for any
        // of them.
        int start = ((Number) minValue).intValue();
        int end = ((Number) maxValue).intValue();

        ScheduleEntry entry = (ScheduleEntry) activity.periods.get(i);
        // Each value counts 10-minute steps from midnight: 83 gives hour 83 / 6 = 13 and minute
        // (83 % 6) * 10 = 50, so 13:50.
        entry.startHour = (byte) (start / 6);
        entry.startMinute = (byte) ((start % 6) * 10);
        entry.endHour = (byte) (end / 6);
        entry.endMinute = (byte) ((end % 6) * 10);

        ((TextView) activity.timeLabels.get(i)).setText(
                ThermostatPeriodsActivity.formatTime(entry.startHour, entry.startMinute) + " - "
                        + ThermostatPeriodsActivity.formatTime(entry.endHour, entry.endMinute));
        // Runs after the period is written, so the overview bar shows the new times.
        activity.updateMainRange();
    }
}
