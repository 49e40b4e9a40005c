/*
 * Opens ThermostatPeriodsActivity for the day whose bar was tapped, passing the device tag, the
 * day index and a fixed heating-mode value, after clearing the host activity's connecting flag.
 */
package in.peltatia.oort.thermostat;

import android.content.Intent;
import android.view.View;

import in.peltatia.oort.DeviceActivityBle;
import in.peltatia.oort.ThermostatPeriodsActivity;

final class WeekDayClickListener
	implements View.OnClickListener
{
	final WeekScheduleFragment owner;

	WeekDayClickListener(WeekScheduleFragment frag)
	{
		owner = frag;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(owner.getActivity().getBaseContext(),
				ThermostatPeriodsActivity.class);
		intent.putExtra("beacon_uuid", owner.device.tag);
		// Bars are matched by identity, Monday as 0 through Sunday as 6; a view that is none of
		// the seven bars leaves "intentWeek" unset.
		if (view == owner.dayMonBar)
			intent.putExtra("intentWeek", 0);
		else if (view == owner.dayTueBar)
			intent.putExtra("intentWeek", 1);
		else if (view == owner.dayWedBar)
			intent.putExtra("intentWeek", 2);
		else if (view == owner.dayThuBar)
			intent.putExtra("intentWeek", 3);
		else if (view == owner.dayFriBar)
			intent.putExtra("intentWeek", 4);
		else if (view == owner.daySatBar)
			intent.putExtra("intentWeek", 5);
		else if (view == owner.daySunBar)
			intent.putExtra("intentWeek", 6);
		// The cast below needs the host activity to be a DeviceActivityBle, or it throws
		// ClassCastException.
		intent.putExtra("intentHeatingMode", 2);
		((DeviceActivityBle) owner.getActivity()).clearConnectingFlag();
		owner.startActivity(intent);
	}
}
