/*
 * Closes the fragment's temperature popup without touching the label or the device.
 */
package in.peltatia.oort.thermostat;

import android.view.View;

final class PickerBackClickListener
	implements View.OnClickListener
{
	final DeviceSettingsFragment owner;

	PickerBackClickListener(DeviceSettingsFragment frag)
	{
		owner = frag;
	}

	@Override
	public final void onClick(View view)
	{
		owner.popupWindow.dismiss();
	}
}
