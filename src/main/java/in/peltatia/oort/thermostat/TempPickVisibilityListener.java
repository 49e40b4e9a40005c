/*
 * Shows the fragment's temperature row while the toggle is checked and sets it GONE when
 * unchecked; saveSettings checks the same toggle before sending a temperature.
 */
package in.peltatia.oort.thermostat;

import android.view.View;
import android.widget.CompoundButton;

final class TempPickVisibilityListener
	implements CompoundButton.OnCheckedChangeListener
{
	final DeviceSettingsFragment owner;

	TempPickVisibilityListener(DeviceSettingsFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
			this.owner.tempPickRowView.setVisibility(View.VISIBLE);
		else
			this.owner.tempPickRowView.setVisibility(View.GONE);
	}
}
