/*
 * Backs a VacationsFragment's list of dated periods and owns the one bottom popup used to edit
 * them. Each row shows its start and end as an hour and day.month.year, plus a temperature.
 * Tapping a value runs a PeriodFieldClickListener, which records the row and field here and sets
 * up the shared pickers. The save button, wired once in the constructor, writes the pickers back
 * to the entry through PeriodSaveListener; the back button only dismisses the popup.
 */
package in.peltatia.oort.thermostat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import in.peltatia.ble.ProfileEntry;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.TempUnit;
import in.peltatia.oort.R;
import in.peltatia.ui.custom.TypefaceButton;
import in.peltatia.ui.custom.TypefaceNumberPicker;
import in.peltatia.ui.custom.TypefaceTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ThermoPeriodAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself: PeriodDeleteListener removes from it, and PeriodSaveListener
     * edits its entries in place.
     */
    protected List periods;
    LayoutInflater inflater;

    Context context;

    public SmartThermostat device;
    /**
     * Set by PeriodFieldClickListener each time a time field opens, and read there for the year
     * range.
     */
    Calendar calendar;

    final VacationsFragment host;
    /**
     * Always this adapter; PeriodSaveListener calls notifyDataSetChanged through it.
     */
    ThermoPeriodAdapter adapter;

    LinearLayout popupLayout;
    PopupWindow popup;
    TypefaceButton saveButton;
    ImageView backButton;
    /**
     * One set of pickers serves every row; hourPicker holds the hour for time fields and the label
     * index for the temperature field.
     */
    TypefaceNumberPicker hourPicker, dayPicker, monthPicker, yearPicker, amPmPicker, minutePicker;
    LinearLayout verticalLine;
    RelativeLayout hourPickerRow, dayRow, monthRow, yearRow, amPmRow, minuteRow;
    /**
     * Read once from the system setting in the constructor; a later change of that setting is not
     * seen here.
     */
    Boolean is24Hour = false;
    /**
     * The row and field the open popup edits; the field is 1 for start, 2 for end and 3 for
     * temperature.
     */
    int selectedIndex = 0;
    int selectedField = 0;

    public ThermoPeriodAdapter(Context c, List p, VacationsFragment fragment) {
        periods = p;
        inflater = LayoutInflater.from(c);
        context = c;
        host = fragment;
        adapter = this;

        is24Hour = android.text.format.DateFormat.is24HourFormat(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // PeriodFieldClickListener later reaches the popup window's layout params through this
        // layout's root view to dim the background.
        popupLayout = (LinearLayout) layoutInflater.inflate(R.layout.thermostat_popup_picker_number,null,true);
        popup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(popupLayout);
        popup.setTouchable(true);

        saveButton = (TypefaceButton) popupLayout.findViewById(R.id.popup_btn_save);
        backButton = (ImageView) popupLayout.findViewById(R.id.popup_btn_back);

        hourPicker = (TypefaceNumberPicker) popupLayout.findViewById(R.id.heatingPeriodsPicker);
        dayPicker = (TypefaceNumberPicker) popupLayout.findViewById(R.id.heatingPeriodsPickerDay);
        monthPicker = (TypefaceNumberPicker) popupLayout.findViewById(R.id.heatingPeriodsPickerMonth);
        yearPicker = (TypefaceNumberPicker) popupLayout.findViewById(R.id.heatingPeriodsPickerYear);
        amPmPicker = (TypefaceNumberPicker) popupLayout.findViewById(R.id.heatingPeriodsPickerAMPM);
        minutePicker = (TypefaceNumberPicker) popupLayout.findViewById(R.id.heatingPeriodsPickerMinutes);
        verticalLine = (LinearLayout) popupLayout.findViewById(R.id.heatingPeriodPickerVerticalLine);

        hourPickerRow = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerR);
        dayRow = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerDayR);
        monthRow = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerMonthR);
        yearRow = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerYearR);
        amPmRow = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerAMPMR);
        minuteRow = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerMinutesR);

        hourPicker = (TypefaceNumberPicker) popupLayout.findViewById(R.id.heatingPeriodsPicker);
        // Blocking descendant focus keeps the picker's text field from taking focus, so values
        // change only by scrolling and no keyboard opens.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        amPmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Only an initial range: every field click sets the hour picker's range again before the
        // popup shows.
        hourPicker.setMinValue(1);
        hourPicker.setMaxValue(4);

        // Both listeners read the adapter's state at click time, so this single pair serves every
        // row.
        saveButton.setOnClickListener(new PeriodSaveListener(this));
        backButton.setOnClickListener(new PopupBackListener(this));
    }

    @Override
    public final int getCount() {
        return periods.size();
    }

    @Override
    public final Object getItem(int position) {
        return periods.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return ((ProfileEntry) periods.get(position)).hashCode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PeriodViewHolder viewHolder = null;
        View rowView = null;

        // A recycled row already carries its PeriodViewHolder as its tag; only a new row is
        // inflated and looked up.
        if (convertView == null) {
            viewHolder = new PeriodViewHolder(this, (byte) 0);

            rowView = inflater.inflate(R.layout.thermo_period_list_item, parent, false);

            viewHolder.startTimeText = (TypefaceTextView) rowView.findViewById(R.id.thermo_period_item_list_start_time_val);
            viewHolder.stopTimeText = (TypefaceTextView) rowView.findViewById(R.id.thermo_period_item_list_stop_time_val);
            viewHolder.temperatureText = (TypefaceTextView) rowView.findViewById(R.id.thermo_period_item_list_temperature_val);
            viewHolder.deleteIcon = (ImageView) rowView.findViewById(R.id.thermoListItemDelete);
            viewHolder.rowView = rowView;
            viewHolder.position = position;
            viewHolder.periodNumberText = (TypefaceTextView) rowView.findViewById(R.id.periodNumberTxt);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (PeriodViewHolder) rowView.getTag();
        }

        // Listeners are replaced on every bind, recycled rows included, so each one carries the
        // current position; field 1 is the start, 2 the end and 3 the temperature.
        viewHolder.startTimeText.setOnClickListener(new PeriodFieldClickListener(this, position, true, this, 1));
        viewHolder.stopTimeText.setOnClickListener(new PeriodFieldClickListener(this, position, true, this, 2));
        viewHolder.temperatureText.setOnClickListener(new PeriodFieldClickListener(this, position, false, this, 3));
        viewHolder.deleteIcon.setOnClickListener(new PeriodDeleteListener(this, this, position));

        viewHolder.position = position;

        // Periods are numbered from 1.
        viewHolder.periodNumberText.setText(Integer.toString(position+1));

        ProfileEntry profileEntry = (ProfileEntry) periods.get(position);

        // Entries hold whole hours, so the minutes always show as 00.
        String startTime = (int)profileEntry.hourOff + ":00";
        String endTime = (int)profileEntry.levelC + ":00";

        // In 12-hour mode the hour is parsed and reformatted; for example, 15:00 becomes 03:00
        // with the default locale's PM marker.
        if (is24Hour != true) {
            try
            {
                SimpleDateFormat twentyFour = new SimpleDateFormat("H:mm");
                SimpleDateFormat twelve = new SimpleDateFormat("hh:mm a");

                Date convertedTime = twentyFour.parse(startTime);
                System.out.println(convertedTime);
                startTime = twelve.format(convertedTime);

                convertedTime = twentyFour.parse(endTime);
                endTime = twelve.format(convertedTime);

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        // The date is shown as day.month.year: start uses minuteOff, hourOn, slot and end uses
        // levelB, levelA, period.
        viewHolder.startTimeText.setText(startTime + " /" + (int)profileEntry.minuteOff + "." + (int)profileEntry.hourOn + "." + profileEntry.slot );
        viewHolder.stopTimeText.setText(endTime + " /" + (int)profileEntry.levelB + "." + (int)profileEntry.levelA + "." + profileEntry.period);
        // The temperature is shown in the default unit, the same unit the popup's temperature
        // labels use.
        viewHolder.temperatureText.setText(profileEntry.temperature.formatAs(TempUnit.DEFAULT_UNIT));

        return rowView;
    }
}
