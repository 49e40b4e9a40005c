/*
 * Opens ThermoPeriodAdapter's shared bottom popup to edit one field of one period and sets up the
 * pickers for that field. For a start or end time it shows year, month, day and hour pickers, plus
 * AM/PM in 12-hour mode, loaded from the entry. For the temperature it hides the date rows and
 * turns the hour picker into 21 temperature labels. It records the row and field on the adapter
 * for PeriodSaveListener to read when save is pressed, then shows the popup at half the display
 * height and dims the window behind it.
 */
package in.peltatia.oort.thermostat;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import in.peltatia.ble.ProfileEntry;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.TempUnit;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

final class PeriodFieldClickListener implements View.OnClickListener {
    final ThermoPeriodAdapter outer;
    public int position;
    Boolean isTimeField;
    ThermoPeriodAdapter adapter;
    /**
     * 1 is the start time, 2 the end time and 3 the temperature, as passed by
     * ThermoPeriodAdapter.getView; PeriodSaveListener reads it back through selectedField.
     */
    int fieldId;

    public PeriodFieldClickListener(ThermoPeriodAdapter outerAdapter, int itemPosition, Boolean isItemTimeField, ThermoPeriodAdapter localAdapter, int field) {
        outer = outerAdapter;
        position = itemPosition;
        isTimeField = isItemTimeField;
        adapter = localAdapter;
        fieldId = field;
    }

    @Override
    public final void onClick(View v) {
        ProfileEntry entry;

        // Stored on the adapter because the popup's save button has one PeriodSaveListener for all
        // rows, and that listener needs to know which entry and which field to write.
        adapter.selectedField = fieldId;
        adapter.selectedIndex = position;

        if (isTimeField) {
            // outer and adapter are the same ThermoPeriodAdapter, because getView passes this for
            // both.
            entry = (ProfileEntry) outer.getItem(position);

            outer.dayRow.setVisibility(View.VISIBLE);
            outer.monthRow.setVisibility(View.VISIBLE);
            outer.yearRow.setVisibility(View.VISIBLE);
            outer.minuteRow.setVisibility(View.VISIBLE);
            outer.amPmRow.setVisibility(View.VISIBLE);

            outer.dayPicker.setVisibility(View.VISIBLE);
            outer.monthPicker.setVisibility(View.VISIBLE);
            outer.yearPicker.setVisibility(View.VISIBLE);
            outer.minutePicker.setVisibility(View.VISIBLE);
            outer.amPmPicker.setVisibility(View.VISIBLE);

            outer.verticalLine.setVisibility(View.VISIBLE);

            outer.dayPicker.setMinValue(1);
            // The day is capped at 31 until the month listener adjusts it; setting a month value
            // does not fire that listener.
            outer.dayPicker.setMaxValue(31);

            outer.monthPicker.setMinValue(1);
            outer.monthPicker.setMaxValue(12);

            // The minute picker holds the single value 0, shown as "00", because entries store
            // whole hours and rows display them as hour:00.
            String[] nums = { "00" };

            outer.minutePicker.setMinValue(0);
            outer.minutePicker.setMaxValue(0);
            outer.minutePicker.setValue(0);
            outer.minutePicker.setDisplayedValues(nums);

            ArrayList<String> alMonths = new ArrayList<String>();
            outer.calendar = Calendar.getInstance(Locale.getDefault());

            for (int i = 1; i <= 12; i++)
            {
                DateFormat format = new SimpleDateFormat("MMM", Locale.getDefault());
                GregorianCalendar cal = new GregorianCalendar();

                cal.set(Calendar.DATE, 1);
                cal.set(Calendar.MONTH, i-1);
                alMonths.add(format.format(cal.getTime()));
            }

            // A new listener is attached each time a time field opens; from then on, moving the
            // month limits the day picker to that month's length.
            outer.monthPicker.setOnValueChangedListener(new MonthChangeListener (outer));

            // Years run from the current year to 20 years after it.
            outer.yearPicker.setMinValue(outer.calendar.get(Calendar.YEAR));
            outer.yearPicker.setMaxValue(outer.calendar.get(Calendar.YEAR) + 20);

            // Clears the temperature labels that a temperature field may have installed, so the
            // hour picker shows plain numbers again.
            outer.hourPicker.setDisplayedValues(null);

            if (outer.is24Hour == true)
            {
                outer.hourPicker.setMinValue(0);
                // Hours run 0 to 24 and AM/PM is hidden; in 12-hour mode the branch below shows a
                // stored 24 as 12 AM.
                outer.hourPicker.setMaxValue(24);
                outer.amPmRow.setVisibility(View.INVISIBLE);
            }
            else
            {
                outer.hourPicker.setMinValue(1);
                outer.hourPicker.setMaxValue(12);

                outer.amPmRow.setVisibility(View.VISIBLE);
                outer.amPmPicker.setVisibility(View.VISIBLE);
                // The locale's two markers: index 0 is AM and index 1 is PM, matching the 0 to 1
                // range set below.
                String[] amPmValues = new DateFormatSymbols().getAmPmStrings();

                outer.amPmPicker.setDisplayedValues(amPmValues);
                outer.amPmPicker.setMinValue(0);
                outer.amPmPicker.setMaxValue(1);
            }

            // Stays 0 unless fieldId is 1 or 2, and getView passes only those two with a time
            // field.
            byte hour = 0;

            // For the start, slot is the year, hourOn the month, minuteOff the day and hourOff the
            // hour; getView displays and PeriodSaveListener writes the same mapping.
            if (fieldId == 1) {
                outer.yearPicker.setValue(entry.slot);
                outer.monthPicker.setValue(entry.hourOn);
                outer.dayPicker.setValue(entry.minuteOff);
                hour = entry.hourOff;
            } else if (fieldId == 2) {
                outer.yearPicker.setValue(entry.period);
                outer.monthPicker.setValue(entry.levelA);
                outer.dayPicker.setValue(entry.levelB);
                hour = entry.levelC;
            }

            if (outer.is24Hour == true)
                outer.hourPicker.setValue(hour);
            else
            {
                // 0 and 24 show as 12 AM, 12 as 12 PM and 13 as 1 PM.
                if (hour < 12 || hour == 24)
                {
                    outer.hourPicker.setValue(hour % 12 == 0 ? 12 : hour % 12);
                    outer.amPmPicker.setValue(0);
                }
                else
                {
                    // For example, a stored 23 shows as 11 with PM selected.
                    outer.hourPicker.setValue(hour == 12 ? 12 : hour - 12);
                    outer.amPmPicker.setValue(1);
                }
            }

            // With wrapping off, scrolling past the last value stops there instead of jumping back
            // to the first, for example from month 12 to month 1.
            outer.yearPicker.setWrapSelectorWheel(false);
            outer.monthPicker.setWrapSelectorWheel(false);
            outer.dayPicker.setWrapSelectorWheel(false);
            outer.amPmPicker.setWrapSelectorWheel(false);
            outer.hourPicker.setWrapSelectorWheel(false);
            
        } else {
            // Only the hour picker row stays visible; it is reused here to choose a temperature.
            outer.verticalLine.setVisibility(View.GONE);
            outer.dayRow.setVisibility(View.GONE);
            outer.monthRow.setVisibility(View.GONE);
            outer.yearRow.setVisibility(View.GONE);
            outer.amPmRow.setVisibility(View.GONE);
            outer.minuteRow.setVisibility(View.GONE);

            SmartThermostat.getMaxCode();

            // The range is 0 to 20, matching the 21 labels; the maximum is set before the labels,
            // so an hour above 20 left by a time field is clamped before a label is looked up.
            outer.hourPicker.setMinValue(0);
            outer.hourPicker.setMaxValue(20);

            int range = 21;

            int idx;
            List labels = new ArrayList();

            for (idx = 0; idx < range; ++idx) {
                // Label idx is the temperature rssiToLevel gives for idx, in the default unit;
                // PeriodSaveListener turns the chosen index back into a temperature with the same
                // call.
                String value = SmartThermostat.rssiToLevel(idx).formatAs(TempUnit.DEFAULT_UNIT);

                labels.add(value);
            }

            String[] values = (String[]) labels.toArray(new String[labels.size()]);

            outer.hourPicker.setDisplayedValues(values);

            // The picker opens at the entry's current temperature, the inverse of rssiToLevel.
            outer.hourPicker.setValue(Math.round(((ProfileEntry) outer.getItem(position)).temperature.getCelsius()
                    - SmartThermostat.rssiToLevel(0).getCelsius()));
        }

        // The popup is anchored to the bottom of the clicked view's window and sized to half the
        // display height.
        ViewGroup rootView = (ViewGroup)v.getRootView();
        float height = outer.host.getActivity().getWindowManager().getDefaultDisplay().getHeight();

        outer.popup.setHeight( (int)height/2);
        outer.popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        outer.popup.setFocusable(true);

        // Dim the window behind the popup
        WindowManager wm = (WindowManager) outer.context.getSystemService(Context.WINDOW_SERVICE);
        // The popup's root view is the one added to the window, so it holds the window params.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) outer.popupLayout
                .getRootView().getLayoutParams();

        // dimAmount ranges from 0, no dimming, to 1, fully dark; 0.3 darkens what lies behind the
        // popup lightly.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;

        // Must come after showAtLocation, because the popup's root view only has window layout
        // params once it has been added to a window.
        wm.updateViewLayout(outer.popupLayout.getRootView(), p);
    }




}
