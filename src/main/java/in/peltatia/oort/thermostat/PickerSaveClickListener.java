/*
 * Closes the temperature popup and shows tempFromCode of the picked index, in Celsius, in the
 * fragment's text view; nothing reaches the device until the fragment's saveSettings runs.
 */
package in.peltatia.oort.thermostat;

import android.view.View;

import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.Temperature;
import in.peltatia.ble.TempUnit;

final class PickerSaveClickListener
	implements View.OnClickListener
{
	final DeviceSettingsFragment owner;

	PickerSaveClickListener(DeviceSettingsFragment frag)
	{
		owner = frag;
	}

	@Override
	public final void onClick(View view)
	{
		owner.popupWindow.dismiss();
		Temperature tempToSet = SmartThermostat.tempFromCode(owner.tempNumberPicker
				.getValue());
		owner.passwordText.setText(tempToSet.formatAs(TempUnit.CELSIUS));
	}
}
