/*
 * Keeps the day picker's range in step with the month picker, and uses the year picker's value so
 * that leap years are counted.
 */
package in.peltatia.oort.thermostat;

import android.widget.NumberPicker;

import java.util.GregorianCalendar;

final class MonthChangeListener implements NumberPicker.OnValueChangeListener {
    final ThermoPeriodAdapter adapter;

    MonthChangeListener(ThermoPeriodAdapter localAdapter) {
        adapter = localAdapter;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        // Limit the day picker to the number of days in the selected month
        GregorianCalendar gc = new GregorianCalendar(adapter.yearPicker.getValue(), newValue - 1, 1);
        // Picker months run 1 to 12, hence newValue - 1 for GregorianCalendar's zero-based months;
        // in a leap year, month 2 gives 29, which becomes the day picker's maximum.
        int days = gc.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        adapter.dayPicker.setMaxValue(days);
    }
}
