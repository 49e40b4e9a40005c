/*
 * Draws a week view of the device profile: two circular pickers show the profile's two setpoints,
 * and seven click-only bars show each day's scheduled periods as highlighted ranges. refreshUi
 * reads the profile into the widgets on create and on every resume. Turning a picker writes the
 * new temperature straight back into the profile object, not to the device. Tapping a bar hands
 * off to WeekDayClickListener, which opens that day's period editor.
 */
package in.peltatia.oort.thermostat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.ScheduleEntry;
import in.peltatia.ble.DayOfWeek;
import in.peltatia.ble.UserProfile;
import in.peltatia.ble.Temperature;
import in.peltatia.ble.TempUnit;
import in.peltatia.elements.PickerMode;
import in.peltatia.elements.TempPickerListener;
import in.peltatia.elements.TempraturePicker;
import in.peltatia.oort.R;
import in.peltatia.ui.custom.MyRangeSeekBar;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class WeekScheduleFragment extends Fragment
		implements TempPickerListener
{
	/**
	 * May be null; refreshUi and showPeriods then leave the pickers and bars unchanged, and
	 * onPickerTouched only updates the picker's label.
	 */
	public SmartThermostat device;
	MyRangeSeekBar dayMonBar, dayTueBar, dayWedBar, dayThuBar, dayFriBar, daySatBar,
			daySunBar;
	/**
	 * Hot pairs with setpointFour and cold with setpointFive, both in refreshUi and in
	 * onPickerTouched.
	 */
	private TempraturePicker coldPicker, hotPicker;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View fragmentLayout = inflater.inflate(R.layout.thermo_fragment_week, container,
				false);
		this.coldPicker = ((TempraturePicker) fragmentLayout
				.findViewById(R.id.temprature_picker_week_cold));
		this.hotPicker = ((TempraturePicker) fragmentLayout
				.findViewById(R.id.temprature_picker_week_hot));
		// One listener serves all seven bars and tells them apart by comparing the clicked view to
		// these fields, so each bar must be stored before clicks arrive.
		WeekDayClickListener listener = new WeekDayClickListener(this);
		this.dayMonBar = (MyRangeSeekBar) fragmentLayout
				.findViewById(R.id.rangeSeekBarweek1);
		this.dayMonBar.setOnClickListener(listener);
		this.dayTueBar = (MyRangeSeekBar) fragmentLayout
				.findViewById(R.id.rangeSeekBarweek2);
		this.dayTueBar.setOnClickListener(listener);
		this.dayWedBar = (MyRangeSeekBar) fragmentLayout
				.findViewById(R.id.rangeSeekBarweek3);
		this.dayWedBar.setOnClickListener(listener);
		this.dayThuBar = (MyRangeSeekBar) fragmentLayout
				.findViewById(R.id.rangeSeekBarweek4);
		this.dayThuBar.setOnClickListener(listener);
		this.dayFriBar = (MyRangeSeekBar) fragmentLayout
				.findViewById(R.id.rangeSeekBarweek5);
		this.dayFriBar.setOnClickListener(listener);
		this.daySatBar = (MyRangeSeekBar) fragmentLayout
				.findViewById(R.id.rangeSeekBarweek6);
		this.daySatBar.setOnClickListener(listener);
		this.daySunBar = ((MyRangeSeekBar) fragmentLayout
				.findViewById(R.id.rangeSeekBarweek7));
		this.daySunBar.setOnClickListener(listener);
		this.dayMonBar.setLabel(dayLabel(R.string.scheduler_add_monday_short));
		this.dayTueBar.setLabel(dayLabel(R.string.scheduler_add_tuesday_short));
		this.dayWedBar.setLabel(dayLabel(R.string.scheduler_add_wednesday_short));
		this.dayThuBar.setLabel(dayLabel(R.string.scheduler_add_thursday_short));
		this.dayFriBar.setLabel(dayLabel(R.string.scheduler_add_friday_short));
		this.daySatBar.setLabel(dayLabel(R.string.scheduler_add_saturday_short));
		this.daySunBar.setLabel(dayLabel(R.string.scheduler_add_sunday_short));
		this.coldPicker.setMode(PickerMode.COLD);
		this.hotPicker.setMode(PickerMode.HOT);
		this.coldPicker.touchListener = this;
		this.hotPicker.touchListener = this;

		this.dayMonBar.setClickOnlyMode();
		this.dayTueBar.setClickOnlyMode();
		this.dayWedBar.setClickOnlyMode();
		this.dayThuBar.setClickOnlyMode();
		this.dayFriBar.setClickOnlyMode();
		this.daySatBar.setClickOnlyMode();
		this.daySunBar.setClickOnlyMode();
		// Labels are turned on for the Sunday bar alone; the other six keep their default.
		this.daySunBar.setLabelsVisible(true);

		// refreshUi runs here, after the pickers and bars exist, and again in onResume, so changes
		// made to the profile while this fragment was hidden show on return.
		refreshUi();
		return fragmentLayout;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		refreshUi();
	}

	/**
	 * Lower-cases the string and upper-cases its first character, so "MONDAY" becomes "Monday"; an
	 * empty string would make substring(0, 1) throw.
	 */
	private final String dayLabel(int id)
	{
		String day = getString(id).toLowerCase();

		return day.substring(0, 1).toUpperCase() + day.substring(1);
	}

	@Override
	public final void onPickerTouched(TempraturePicker picker)
	{
		// encodeTemp turns the picker's current angle into a temperature, which becomes the label
		// first.
		Temperature temp = SmartThermostat.encodeTemp(picker.getAngle());

		picker.setText(temp.formatAs(TempUnit.CELSIUS));

		// Without a device or a profile, only the label changes.
		UserProfile profile = this.device != null ? this.device.getProfile() : null;

		if (profile != null) {
			if (picker == this.coldPicker) {
				profile.setpointFive = new Temperature(temp);
			} else if (picker == this.hotPicker) {
				profile.setpointFour = new Temperature(temp);
			}
		}
	}

	/**
	 * Converts the profile's schedule for one day into (start, end) slider positions and
	 * highlights them on dayBar; with no device or profile the bar keeps whatever it showed.
	 */
	private void showPeriods(MyRangeSeekBar dayBar, DayOfWeek dayOfWeek)
	{
		if (this.device != null) {
			UserProfile profile = this.device.getProfile();

			if (profile != null) {
				Vector schedulesOrDefault = profile.getSchedulesForOrDefault(dayOfWeek);
				List periods = new ArrayList();

				for (int i = 0; i < schedulesOrDefault.size(); i++) {
					ScheduleEntry schedule = (ScheduleEntry) schedulesOrDefault
							.elementAt(i);
					// slider positions are counted in 10-minute steps
					Integer start = schedule.startMinute / 10
							+ schedule.startHour * 60 / 10;
					Integer end = schedule.endHour * 60 / 10
							+ schedule.endMinute / 10;
					periods.add(new AbstractMap.SimpleEntry(start, end));
				}
				// A null bar, as before onCreateView has run, skips the update.
				if (dayBar != null) {
					dayBar.setHighlightRanges(periods);
				}
			}
		}
	}

	/**
	 * Copies both setpoints into the pickers as Celsius labels and as angles from decodeTemp, then
	 * redraws every day bar; pickers or bars not yet created are skipped.
	 */
	public final void refreshUi()
	{
		if (this.device != null) {
			UserProfile profile = this.device.getProfile();
			if (profile != null) {
				Temperature temp = new Temperature(profile.setpointFour);
				if (this.hotPicker != null) {
					this.hotPicker.setText(temp.formatAs(TempUnit.CELSIUS));
					this.hotPicker.setAngle(SmartThermostat.decodeTemp(temp));
				}
				Temperature tempC = new Temperature(profile.setpointFive);
				if (this.coldPicker != null) {
					this.coldPicker.setText(tempC.formatAs(TempUnit.CELSIUS));
					this.coldPicker.setAngle(SmartThermostat.decodeTemp(tempC));
				}
			}
		}
		// Each index picks one bar and its DayOfWeek, Monday to Sunday; the loop runs even without
		// a device, in which case showPeriods does nothing.
		for (int days = 0; days < 7; days++)
			switch (days) {
			case 0:
				showPeriods(this.dayMonBar, DayOfWeek.DOW_MON);
				break;
			case 1:
				showPeriods(this.dayTueBar, DayOfWeek.DOW_TUE);
				break;
			case 2:
				showPeriods(this.dayWedBar, DayOfWeek.DOW_WED);
				break;
			case 3:
				showPeriods(this.dayThuBar, DayOfWeek.DOW_THU);
				break;
			case 4:
				showPeriods(this.dayFriBar, DayOfWeek.DOW_FRI);
				break;
			case 5:
				showPeriods(this.daySatBar, DayOfWeek.DOW_SAT);
				break;
			case 6:
				showPeriods(this.daySunBar, DayOfWeek.DOW_SUN);
			}
	}
}
