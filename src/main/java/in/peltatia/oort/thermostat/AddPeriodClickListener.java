package in.peltatia.oort.thermostat;

import android.view.View;
import android.widget.Toast;

import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.Temperature;
import in.peltatia.ble.ProfileEntry;

import java.util.Calendar;

/**
 * Appends a new period that starts now and ends one hour later, limited to 8 periods per device.
 */
final class AddPeriodClickListener
	implements View.OnClickListener
{
	final VacationsFragment owner;

	AddPeriodClickListener(VacationsFragment frag)
	{
		owner = frag;
	}

	@Override
	public final void onClick(View btnView)
	{
		// 8 is the device limit given in the toast; 0 as the duration is Toast.LENGTH_SHORT.
		if (owner.periods.size() >= 8) {
			Toast.makeText(btnView.getContext(), "Device can handle only 8 periods.", 0)
					.show();
		} else {
			ProfileEntry entry = new ProfileEntry();
			Calendar cal = Calendar.getInstance();
			// Calendar field 5 is DAY_OF_MONTH, 2 is MONTH (zero-based, so +1), 1 is YEAR and 11
			// is HOUR_OF_DAY (24-hour).
			entry.minuteOff = (byte) cal.get(5);
			entry.hourOn = (byte) (cal.get(2) + 1);
			entry.slot = cal.get(1);
			entry.hourOff = (byte) cal.get(11);
			// The end date is read after adding the hour, so 23:00 ends at 0:00 on the next day.
			cal.add(11, 1);
			entry.levelB = (byte) cal.get(5);
			entry.levelA = (byte) (cal.get(2) + 1);
			entry.period = cal.get(1);
			entry.levelC = (byte) cal.get(11);
			Temperature temp = entry.temperature;

			SmartThermostat.getMaxCode();

			temp.setCelsius(SmartThermostat.periodTempFromCode(10).getCelsius());
			this.owner.periods.add(entry);
			this.owner.updateGravity();
			this.owner.periodAdapter.notifyDataSetChanged();
		}
	}
}
