/*
 * Shows the device profile's two setpoints on a cold picker and a hot picker, and the default
 * schedule's time ranges on a click-only range bar. Touching a picker converts its angle to a
 * temperature, relabels the picker and stores the value in setpointThree for cold or setpointTwo
 * for hot. refreshView reads these values and the schedule back into the views on creation and on
 * each resume. Clicking the range bar opens ThermostatPeriodsActivity through
 * DualThermoClickListener.
 */
package in.peltatia.oort.thermostat;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.peltatia.ble.ScheduleEntry;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.TempUnit;
import in.peltatia.ble.Temperature;
import in.peltatia.ble.UserProfile;
import in.peltatia.elements.PickerMode;
import in.peltatia.elements.TempPickerListener;
import in.peltatia.elements.TempraturePicker;
import in.peltatia.oort.R;
import in.peltatia.ui.custom.MyRangeSeekBar;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class ThermostatDualFragment extends Fragment implements TempPickerListener {

    /**
     * Set from outside the fragment; while it is null, refreshView changes nothing and touches
     * only relabel the pickers.
     */
    public SmartThermostat device;

    private MyRangeSeekBar rangeSeekBar;

    private TempraturePicker coldPicker, hotPicker;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.thermo_fragment_dual, container, false);

        rangeSeekBar = (MyRangeSeekBar) rootView.findViewById(R.id.rangeSeekBar1);

        coldPicker = (TempraturePicker) rootView.findViewById(R.id.temprature_picker_dual_cold);
        hotPicker = (TempraturePicker) rootView.findViewById(R.id.temprature_picker_dual_hot);

        coldPicker.setMode(PickerMode.COLD);
        hotPicker.setMode(PickerMode.HOT);

        // Both pickers report touches to onPickerTouched, which tells them apart by reference.
        coldPicker.touchListener = this;
        hotPicker.touchListener = this;

        // Starting highlight ranges; refreshView replaces them with the profile's schedule, and
        // they remain only if there is no device or profile.
        List ranges = new ArrayList();

        ranges.add(new AbstractMap.SimpleEntry(2, 3));
        ranges.add(new AbstractMap.SimpleEntry(10, 24));

        DualThermoClickListener clickListener = new DualThermoClickListener(this);

        rangeSeekBar.setOnClickListener(clickListener);
        // In this mode the bar only takes clicks, which go to the listener set above.
        rangeSeekBar.setClickOnlyMode();
        rangeSeekBar.setHighlightRanges(ranges);
        rangeSeekBar.setLabelsVisible(true);
        rangeSeekBar.setRawLabels(DateFormat.is24HourFormat(getActivity().getApplicationContext()));

        // Fills the views from the profile as soon as they exist; onResume repeats this each time
        // the fragment comes back into view.
        refreshView();

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        refreshView();
    }

    @Override
    public final void onPickerTouched(TempraturePicker picker) {
        // encodeTemp turns the picker's angle into a temperature; refreshView uses decodeTemp to
        // go from a temperature back to an angle.
        Temperature value = SmartThermostat.encodeTemp(picker.getAngle());

        picker.setText(value.formatAs(TempUnit.DEFAULT_UNIT));

        UserProfile profile = device != null ? device.getProfile() : null;

        // Without a device or a profile, only the label changes and nothing is stored.
        if (profile != null) {
            if (picker == coldPicker) {
                profile.setpointThree = new Temperature(value);
            } else if (picker == hotPicker) {
                profile.setpointTwo = new Temperature(value);
            }
        }
    }

    public final void refreshView() {
        Vector schedule;
        int idx;

        // Each picker is updated only if it has been found, so refreshView also works before
        // onCreateView has run.
        if (device != null) {
            UserProfile profile = device.getProfile();

            if (profile != null) {
                Temperature hotTemperature = new Temperature(profile.setpointTwo);

                if (hotPicker != null) {
                    hotPicker.setText(hotTemperature.formatAs(TempUnit.DEFAULT_UNIT));
                    hotPicker.setAngle(SmartThermostat.decodeTemp(hotTemperature));
                }

                if (coldPicker != null) {
                    Temperature temperature = new Temperature(profile.setpointThree);

                    coldPicker.setText(temperature.formatAs(TempUnit.DEFAULT_UNIT));
                    coldPicker.setAngle(SmartThermostat.decodeTemp(temperature));
                }
            }
        }

        if (device != null) {
            UserProfile profile = device.getProfile();

            if (profile != null) {
                ScheduleEntry scheduleEntry;
                schedule = profile.getDefaultSchedule();

                List list = new ArrayList();

                // Ranges are expressed in 10-minute steps
                for (idx = 0; idx < schedule.size(); idx++) {
                    scheduleEntry = (ScheduleEntry) schedule.elementAt(idx);

                    // For example, 7:30 to 22:00 gives 45 and 132; minutes short of a full ten are
                    // dropped, so 7:35 also gives 45.
                    Integer min = scheduleEntry.startHour * 60 / 10 + scheduleEntry.startMinute / 10;
                    Integer max = scheduleEntry.endHour * 60 / 10 + scheduleEntry.endMinute / 10;

                    list.add(new AbstractMap.SimpleEntry(min, max));
                }
                if (rangeSeekBar != null) {
                    // Replaces all highlighted ranges, including the starting ones, with one range
                    // per schedule entry; an empty schedule leaves none.
                    rangeSeekBar.setHighlightRanges(list);
                }
            }
        }
    }
}
