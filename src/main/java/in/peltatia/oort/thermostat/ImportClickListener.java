/*
 * Opens ExportImportThermoSchedule for the fragment's device with "Export" set to 0, the import
 * mode in which that screen lists saved profiles and uploads the one tapped.
 */
package in.peltatia.oort.thermostat;

import android.content.Intent;
import android.view.View;

final class ImportClickListener
	implements View.OnClickListener
{
	final DeviceSettingsFragment owner;

	ImportClickListener(DeviceSettingsFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent(this.owner.getActivity(),
				ExportImportThermoSchedule.class);
		intent.putExtra("beacon_uuid", this.owner.device.tag);
		intent.putExtra("Export", 0);
		this.owner.startActivity(intent);
	}
}
