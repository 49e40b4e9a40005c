/*
 * Save handler for the period popup: it writes the picker values into the entry and field that
 * selectedIndex and selectedField name, then dismisses the popup. If the entry's end now falls
 * before its start, it moves the end to one hour after the start and redraws the list.
 */
package in.peltatia.oort.thermostat;

import android.view.View;

import in.peltatia.ble.ProfileEntry;
import in.peltatia.ble.SmartThermostat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class PeriodSaveListener implements View.OnClickListener {
    final ThermoPeriodAdapter adapter;

    PeriodSaveListener(ThermoPeriodAdapter localAdapter) {
        adapter = localAdapter;
    }

    @Override
    public final void onClick(View v) {
        // One listener serves all rows, so the entry and field come from whatever the last
        // PeriodFieldClickListener recorded.
        ProfileEntry entry = (ProfileEntry) adapter.periods.get(adapter.selectedIndex);

        if (adapter.selectedField == 1) {
            entry.slot = adapter.yearPicker.getValue();
            // Picker values fit in a byte: months 1 to 12, days 1 to 31, hours 0 to 24.
            entry.hourOn = (byte) adapter.monthPicker.getValue();
            entry.minuteOff = (byte) adapter.dayPicker.getValue();

            if (adapter.is24Hour) {
                entry.hourOff = (byte) adapter.hourPicker.getValue();
            } else {
                // In 12-hour mode, PM adds 12; for example 3 PM gives 15. 12 AM gives 0 and 12 PM
                // gives 12.
                entry.hourOff = (byte) (adapter.hourPicker.getValue() % 12 + (adapter.amPmPicker.getValue() * 12));
            }
        }

        if (adapter.selectedField == 2) {
            entry.period = adapter.yearPicker.getValue();
            entry.levelA = (byte) adapter.monthPicker.getValue();
            entry.levelB = (byte) adapter.dayPicker.getValue();

            if (adapter.is24Hour) {
                entry.levelC = (byte) adapter.hourPicker.getValue();
            } else {
                entry.levelC = (byte) (adapter.hourPicker.getValue() % 12 + (adapter.amPmPicker.getValue() * 12));
            }
        }

        // Field 3 stores the temperature for the chosen label index, the same mapping that built
        // the labels.
        if (adapter.selectedField == 3) {
            entry.temperature.setCelsius(SmartThermostat.rssiToLevel(adapter.hourPicker.getValue()).getCelsius());
        }

        adapter.popup.dismiss();

        // An end before the start is moved to one hour after the start
        ProfileEntry item = (ProfileEntry)adapter.getItem(adapter.selectedIndex);
        // Both strings take the form "hour:00 day month year", so start and end can be compared as
        // Dates in the default time zone.
        SimpleDateFormat sdfStart = new SimpleDateFormat("H:m d M yyyy");

        String lowestTime = item.hourOff + ":00 " + item.minuteOff + " " + item.hourOn + " " + item.slot;
        String highestTime = item.levelC + ":00 " + item.levelB + " " + item.levelA + " " + item.period;

        try {
            Date dStart = sdfStart.parse(lowestTime);
            Date dEnd = sdfStart.parse(highestTime);

            // An equal start and end is left as it is. For example, a start of 23:00 on day 31 of
            // month 12 gives an end of 0:00 on day 1 of month 1 of the next year, because Calendar
            // carries the overflow.
            if (dEnd.before(dStart)) {
                Calendar after = Calendar.getInstance();
                after.setTime(dStart);
                after.add(Calendar.HOUR_OF_DAY, 1);

                item.levelC = (byte)after.get(Calendar.HOUR_OF_DAY);
                item.levelB = (byte)after.get(Calendar.DAY_OF_MONTH);
                // Calendar months are zero-based, so 1 is added to match the entry's 1 to 12
                // months.
                item.levelA = (byte)(after.get(Calendar.MONTH) + 1);
                item.period = after.get(Calendar.YEAR);
                item.levelD = (byte)Calendar.AM;
            }
        } catch(ParseException e) {
            e.printStackTrace();
        }

        // adapter.adapter is the adapter itself, set in its constructor, so the rows redraw with
        // the new values.
        adapter.adapter.notifyDataSetChanged();

    }
}
