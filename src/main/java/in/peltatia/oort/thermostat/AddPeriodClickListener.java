package in.peltatia.oort.thermostat;

import android.view.View;
import android.widget.Toast;

import in.peltatia.ble.SmartThermostat;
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
		// 8 is the device limit given in the toast.
		if (owner.periods.size() >= 8) {
			Toast.makeText(btnView.getContext(), "Device can handle only 8 periods.", Toast.LENGTH_SHORT)
					.show();
		} else {
			ProfileEntry entry = new ProfileEntry();
			Calendar cal = Calendar.getInstance();
			// MONTH is zero-based, so +1.
			entry.minuteOff = (byte) cal.get(Calendar.DAY_OF_MONTH);
			entry.hourOn = (byte) (cal.get(Calendar.MONTH) + 1);
			entry.slot = cal.get(Calendar.YEAR);
			entry.hourOff = (byte) cal.get(Calendar.HOUR_OF_DAY);
			// The end date is read after adding the hour, so 23:00 ends at 0:00 on the next day.
			cal.add(Calendar.HOUR_OF_DAY, 1);
			entry.levelB = (byte) cal.get(Calendar.DAY_OF_MONTH);
			entry.levelA = (byte) (cal.get(Calendar.MONTH) + 1);
			entry.period = cal.get(Calendar.YEAR);
			entry.levelC = (byte) cal.get(Calendar.HOUR_OF_DAY);
			SmartThermostat.getMaxCode();

			entry.temperature.setCelsius(SmartThermostat.rssiToLevel(10).getCelsius());
			this.owner.periods.add(entry);
			this.owner.updateGravity();
			this.owner.periodAdapter.notifyDataSetChanged();
		}
	}
}
