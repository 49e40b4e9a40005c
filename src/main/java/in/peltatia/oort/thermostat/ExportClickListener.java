/*
 * Opens ExportImportThermoSchedule for the fragment's device, passing its tag as "beacon_uuid" and
 * 1 as "Export", which makes that screen hide the profile list.
 */
package in.peltatia.oort.thermostat;

import android.content.Intent;
import android.view.View;

final class ExportClickListener
	implements View.OnClickListener
{
	final DeviceSettingsFragment owner;

	ExportClickListener(DeviceSettingsFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent(this.owner.getActivity(),
				ExportImportThermoSchedule.class);
		intent.putExtra("beacon_uuid", this.owner.device.tag);
		intent.putExtra("Export", 1);
		this.owner.startActivity(intent);
	}
}
