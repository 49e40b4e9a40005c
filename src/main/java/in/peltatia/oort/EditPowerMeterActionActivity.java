/*
 * Edits one socket setting, chosen by viewType, using one form. onCreate hides the rows that do
 * not apply, then loads the current TimerSetting, AlarmFlags or FlagState into the switches, the
 * time picker and the digit pickers, with a text summary. The digit pickers hold one decimal digit
 * each; readWattage joins them back into a number, and setLimitHighlighted marks the limit row.
 * Saving and switching between the pickers are handled by the attached listeners.
 */
package in.peltatia.oort;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.ble.AlarmFlags;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.FlagState;
import in.peltatia.ble.SocketDevice;
import in.peltatia.ble.TimerSetting;
import in.peltatia.ui.custom.MyTimePicker;
import in.peltatia.ui.custom.TypefaceButton;

/**
 * Editor for one of the socket's special settings. The "viewType" extra is the ActionType value
 * minus 1: the countdown timer (a time), the overload protection (whole watts, three digits) or the
 * low-power standby (tenths of a watt, two digits). The form starts from the socket's current
 * setting.
 */
public class EditPowerMeterActionActivity extends DeviceActivityBle {

	/**
	 * 0 is the countdown timer, 1 is overload protection and 2 is low-power standby.
	 */
	int viewType;
	SocketDevice meter;
	/**
	 * Whole watts; it stays 0 when the socket or its overload setting is missing.
	 */
	int overloadWattage;
	/**
	 * Watts as a float; it stays 0 when the standby setting is missing.
	 */
	float standbyWattage;

	TextView titleLabel;
	TextView protectionLabel;
	TextView wattageValue;
	RelativeLayout limitLayout;
	MyTimePicker timePicker;
	NumberPicker wattagePicker1;
	NumberPicker wattagePicker2;
	NumberPicker wattagePicker3;
	View wattageDot;
	View wattageText;
	ToggleButton protectionSwitch;
	ToggleButton cutSwitch;
	ToggleButton buzzerSwitch;
	TypefaceButton saveButton;
	TypefaceButton cancelButton;
	TouchDelegateGroup touchDelegateGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		// The schedules list below keeps the link, so this screen does not drop it on pause.
		ownsConnection = false;

		// With no extra, the form opens as the countdown timer.
		viewType = getIntent().getIntExtra("viewType", ActionType.TIMER - 1);
		// Each branch below checks meter for null, so a missing socket shows an empty form with
		// zero values.
		meter = (SocketDevice) DeviceManager.getInstance().getDeviceByName(beaconUuid);

		setContentView(R.layout.edit_power_meter_action_activity);

		titleLabel = (TextView) findViewById(R.id.pm_action_label);
		protectionLabel = (TextView) findViewById(R.id.pm_action_protection_label);
		wattageValue = (TextView) findViewById(R.id.pm_action_limit_value);
		limitLayout = (RelativeLayout) findViewById(R.id.pm_action_limit_layout);
		limitLayout.setOnClickListener(new PowerMeterModeClickListener(this));

		timePicker = (MyTimePicker) findViewById(R.id.pm_action_time_picker);
		// setIs24Hour resets the picker's listener, so the listener is set after it.
		timePicker.setIs24Hour(true);
		timePicker.setListener(new PowerMeterTimeChangeListener(this));
		timePicker.setVisibility(View.INVISIBLE);

		wattagePicker1 = (NumberPicker) findViewById(R.id.pm_action_picker_1);
		wattagePicker1.setOnValueChangedListener(new PowerMeterValueListener(this));
		wattagePicker2 = (NumberPicker) findViewById(R.id.pm_action_picker_2);
		wattagePicker2.setOnValueChangedListener(new PowerMeterFullValueListener(this));
		wattagePicker3 = (NumberPicker) findViewById(R.id.pm_action_picker_3);
		wattagePicker3.setOnValueChangedListener(new PowerMeterOverloadValueListener(this));
		// Each picker is one digit from 0 to 9. Blocking descendant focus keeps the picker's text
		// field from taking focus, so digits change by scrolling.
		for (NumberPicker picker : new NumberPicker[]{wattagePicker1, wattagePicker2, wattagePicker3}) {
			picker.setMinValue(0);
			picker.setMaxValue(9);
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			picker.setVisibility(View.INVISIBLE);
		}
		wattageDot = findViewById(R.id.pm_action_dot);
		wattageDot.setVisibility(View.INVISIBLE);
		wattageText = findViewById(R.id.pm_action_unit);
		wattageText.setVisibility(View.INVISIBLE);

		protectionSwitch = (ToggleButton) findViewById(R.id.pm_action_protection_switch);
		cutSwitch = (ToggleButton) findViewById(R.id.pm_action_cut_switch);
		buzzerSwitch = (ToggleButton) findViewById(R.id.pm_action_buzzer_switch);

		cancelButton = (TypefaceButton) findViewById(R.id.pm_action_cancel);
		cancelButton.setOnTouchListener(new EditPowerMeterFinishTouchListener(this));
		saveButton = (TypefaceButton) findViewById(R.id.pm_action_save);
		saveButton.setOnTouchListener(new PowerMeterSaveTouchListener(this));
		View parent = (View) cancelButton.getParent();
		parent.post(new PowerMeterTouchDelegateRunnable(this, parent));

		if (viewType == ActionType.TIMER - 1) {
			titleLabel.setText(getString(R.string.schedule_cuntdown_timer));
			protectionLabel.setText(getString(R.string.power_meter_action_label_reversed));
			((View) cutSwitch.getParent()).setVisibility(View.GONE);
			((View) buzzerSwitch.getParent()).setVisibility(View.GONE);
			int seconds = 0;
			TimerSetting timer = meter != null ? meter.getTimer() : null;
			if (timer != null) {
				protectionSwitch.setChecked(timer.reversed);
				seconds = timer.seconds;
			}
			// Seconds are split into hours and minutes, e.g. 5400 gives hour 1 and minute 30,
			// shown as "01:30"; leftover seconds are dropped.
			timePicker.setHour(seconds / 3600);
			timePicker.setMinute(seconds / 60 % 60);
			wattageValue.setText(String.format("%02d:%02d", seconds / 3600, seconds / 60 % 60));
		} else if (viewType == ActionType.ALARM - 1) {
			titleLabel.setText(getString(R.string.schedule_overload_protection_txt));
			AlarmFlags overload = meter != null ? meter.getOverload() : null;
			if (overload != null) {
				protectionSwitch.setChecked(overload.enabled);
				cutSwitch.setChecked(overload.paused);
				buzzerSwitch.setChecked(overload.dirty);
				overloadWattage = overload.level;
			}
			// Hundreds, tens and units digits, e.g. 125 W gives pickers 1, 2 and 5.
			wattagePicker1.setValue(overloadWattage / 100 % 10);
			wattagePicker2.setValue(overloadWattage / 10 % 10);
			wattagePicker3.setValue(overloadWattage % 10);
			wattageValue.setText(String.format(getString(R.string.power_meter_picker_format_overload_wattage_limit), overloadWattage));
		} else {
			titleLabel.setText(getString(R.string.schedule_lower_power_standbay_txt));
			((View) buzzerSwitch.getParent()).setVisibility(View.GONE);
			FlagState standby = meter != null ? meter.getStandby() : null;
			if (standby != null) {
				protectionSwitch.setChecked(standby.active);
				cutSwitch.setChecked(standby.ready);
				// count is in thousandths of a watt, e.g. 2500 is 2.5 W.
				standbyWattage = standby.count / 1000f;
			}
			// Rounding to tenths, rather than truncating, keeps a float just under a tenth on the
			// right digit, e.g. 2.5 W gives 25, so the pickers show 2 and 5.
			int tenths = Math.round(standbyWattage * 10);
			wattagePicker1.setValue(tenths / 10 % 10);
			wattagePicker2.setValue(tenths % 10);
			wattageValue.setText(String.format(getString(R.string.power_meter_picker_format_standby_wattage_limit), standbyWattage));
		}
	}

	/**
	 * The number the digit pickers show: whole watts from three digits in the overload view, tenths
	 * of a watt from the first two digits otherwise.
	 */
	static int readWattage(EditPowerMeterActionActivity activity) {
		// Joins the digits: overload pickers 1, 2, 5 give 12 and then 125 W; standby pickers 2, 5
		// give 25 tenths (2.5 W), and picker 3 is ignored.
		int value = activity.wattagePicker1.getValue() * 10 + activity.wattagePicker2.getValue();
		if (activity.viewType == ActionType.ALARM - 1) {
			value = value * 10 + activity.wattagePicker3.getValue();
		}
		return value;
	}

	public final void setLimitHighlighted(boolean highlighted) {
		// The textlines drawable marks the limit row; null removes the background.
		if (highlighted) {
			limitLayout.setBackground(getResources().getDrawable(R.drawable.textlines));
		} else {
			limitLayout.setBackground(null);
		}
	}
}
