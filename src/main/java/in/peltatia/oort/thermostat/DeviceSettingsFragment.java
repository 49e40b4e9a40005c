/*
 * Builds a settings screen for one thermostat with two toggles, rows that open the import, export
 * and reset-info screens, and a temperature row. The temperature row stays hidden until the second
 * toggle is checked, and then opens a bottom popup with a nine-entry picker. The small listener
 * classes in this package hold the fragment and read or write its fields directly, so the views
 * and popup must exist before any click arrives. Picking only changes the label text. saveSettings
 * is what writes the toggle state and, when enabled, the picked temperature to device, which must
 * be set before onCreateView runs.
 */
package in.peltatia.oort.thermostat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.Temperature;
import in.peltatia.ble.TempUnit;
import in.peltatia.oort.R;
import in.peltatia.ui.custom.TypefaceButton;
import in.peltatia.ui.custom.TypefaceNumberPicker;
import in.peltatia.ui.custom.TypefaceTextView;

public final class DeviceSettingsFragment extends Fragment {
	View resetRowView, importRowView, exportRowView, tempPickRowView;
	ToggleButton childLockToggle, tempLockToggle;
	TypefaceTextView passwordText;
	public SmartThermostat device;
	PopupWindow popupWindow;
	TypefaceButton popupSaveButton;
	ImageView popupBackImage;
	TypefaceNumberPicker tempNumberPicker;
	LinearLayout popupView, pickerDividerLine;
	RelativeLayout periodsRow, dayRow, monthRow, yearRow, ampmRow, minutesRow;

	/**
	 * Inflates the popup layout, wraps it in a full-width PopupWindow and looks up its views; only
	 * the temperature picker row stays visible, while the date, time and divider rows are hidden.
	 */
	private void setupPopup() {
		LayoutInflater inflater = (LayoutInflater) this.getActivity()
				.getSystemService(
						this.getActivity().getBaseContext().LAYOUT_INFLATER_SERVICE);
		this.popupView = (LinearLayout) inflater.inflate(
				R.layout.thermostat_popup_picker_number, null, true);
		this.popupWindow = new PopupWindow(this.popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setContentView(this.popupView);
		this.popupWindow.setTouchable(true);
		this.popupSaveButton = (TypefaceButton) this.popupView
				.findViewById(R.id.popup_btn_save);
		this.popupBackImage = (ImageView) this.popupView
				.findViewById(R.id.popup_btn_back);
		this.tempNumberPicker = (TypefaceNumberPicker) this.popupView
				.findViewById(R.id.heatingPeriodsPicker);
		this.pickerDividerLine = (LinearLayout) this.popupView
				.findViewById(R.id.heatingPeriodPickerVerticalLine);
		this.periodsRow = (RelativeLayout) this.popupView
				.findViewById(R.id.heatingPeriodsPickerR);
		this.dayRow = (RelativeLayout) this.popupView
				.findViewById(R.id.heatingPeriodsPickerDayR);
		this.monthRow = (RelativeLayout) this.popupView
				.findViewById(R.id.heatingPeriodsPickerMonthR);
		this.yearRow = (RelativeLayout) this.popupView
				.findViewById(R.id.heatingPeriodsPickerYearR);
		this.ampmRow = (RelativeLayout) this.popupView
				.findViewById(R.id.heatingPeriodsPickerAMPMR);
		this.minutesRow = (RelativeLayout) this.popupView
				.findViewById(R.id.heatingPeriodsPickerMinutesR);
		this.pickerDividerLine.setVisibility(View.GONE);
		this.dayRow.setVisibility(View.GONE);
		this.monthRow.setVisibility(View.GONE);
		this.yearRow.setVisibility(View.GONE);
		this.ampmRow.setVisibility(View.GONE);
		this.minutesRow.setVisibility(View.GONE);

		SmartThermostat.notifyConnectFailed();
		// Picker index i shows tempFromCode(i) in Celsius, so indexes 0 to 8 cover nine values,
		// and the same index is turned back into a temperature on save.
		String[] tempDigits = new String[9];
		for (int i = 0; i < tempDigits.length; ++i) {
			Temperature temp = SmartThermostat.tempFromCode(i);

			tempDigits[i] = temp.formatAs(TempUnit.CELSIUS);
		}
		this.tempNumberPicker.setMinValue(0);
		this.tempNumberPicker.setMaxValue(tempDigits.length - 1);
		this.tempNumberPicker.setDisplayedValues(tempDigits);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// value changes only by scrolling.
		this.tempNumberPicker
				.setDescendantFocusability(TypefaceNumberPicker.FOCUS_BLOCK_DESCENDANTS);

		this.popupView.setGravity(Gravity.BOTTOM);
		this.popupSaveButton.setOnClickListener(new PickerSaveClickListener(this));
		this.popupBackImage.setOnClickListener(new PickerBackClickListener(this));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentLayout = inflater.inflate(
				R.layout.thermo_fragment_device_settings, container, false);
		this.resetRowView = fragmentLayout.findViewById(R.id.thermoSettingsResetRow);
		this.importRowView = fragmentLayout
				.findViewById(R.id.thermoSettingsImportRow);
		this.exportRowView = fragmentLayout
				.findViewById(R.id.thermoSettingsExportRow);
		this.tempPickRowView = fragmentLayout.findViewById(R.id.thermoTempPick);
		// setupPopup below inflates the layout again and replaces popupView and popupWindow, so
		// the fields end up holding the instances it creates.
		this.popupView = (LinearLayout) inflater.inflate(
				R.layout.thermostat_popup_picker_number, null, true);
		this.passwordText = (TypefaceTextView) fragmentLayout
				.findViewById(R.id.changePasswordSettingsThermo);
		this.popupWindow = new PopupWindow(this.popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setContentView(this.popupView);
		this.popupWindow.setTouchable(true);
		setupPopup();

		SmartThermostat.notifyConnectFailed();
		// The temperature row starts hidden; TempPickVisibilityListener shows it only while
		// tempLockToggle is checked.
		this.tempPickRowView.setVisibility(View.GONE);
		this.childLockToggle = (ToggleButton) fragmentLayout
				.findViewById(R.id.on_off_thermo_child);
		this.tempLockToggle = (ToggleButton) fragmentLayout
				.findViewById(R.id.on_off_thermo_temp);
		this.tempLockToggle.setOnCheckedChangeListener(new TempPickVisibilityListener(this));
		this.importRowView.setOnClickListener(new ImportClickListener(this));
		this.exportRowView.setOnClickListener(new ExportClickListener(this));
		this.resetRowView.setOnClickListener(new ResetPasswordClickListener(this));
		this.tempPickRowView.setOnClickListener(new ShowPickerClickListener(this));
		// The first toggle starts from the boolean device.processQueue returns, and the text shows
		// the temperature for the index notifyConnectFailed returns, formatted in Celsius.
		this.childLockToggle.setChecked(device.processQueue());
		this.passwordText.setText(SmartThermostat.tempFromCode(SmartThermostat
				.notifyConnectFailed()).formatAs(TempUnit.CELSIUS));

		// Keeps the soft keyboard hidden on this screen.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return fragmentLayout;
	}

	/**
	 * Pushes the screen state to device: the first toggle always goes through setManualMode, and
	 * the picked temperature goes through setTargetTemp only when the second toggle is checked;
	 * unchecked leaves the target untouched.
	 */
	public final void saveSettings() {
		SmartThermostat safeDevice = this.device;
		safeDevice.setManualMode(this.childLockToggle.isChecked());
		if (this.tempLockToggle.isChecked()) {
			Temperature tempToSet = new Temperature();
			// Stores the temperature tempFromCode shows for the picked index, so index 3 saves -1.0.
			tempToSet.setCelsius(SmartThermostat.tempFromCode(this.tempNumberPicker.getValue()).getCelsius());
			safeDevice.setTargetTemp(tempToSet);
		}
	}
}
