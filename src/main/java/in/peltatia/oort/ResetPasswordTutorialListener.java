/*
 * Button handler that opens the ResetPasswordInfo screen, choosing its VIEW_TYPE extra from the
 * device's class, then starts polling, flags the activity for reset and clears its password dialog
 * reference.
 */
package in.peltatia.oort;

import android.content.DialogInterface;
import android.content.Intent;

import in.peltatia.ble.LampDevice;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.oort.thermostat.ResetPasswordInfo;

final class ResetPasswordTutorialListener implements DialogInterface.OnClickListener
{
    // field(s)
    final DeviceActivityBle deviceActivity;

    // constructor(s)
    ResetPasswordTutorialListener(DeviceActivityBle deviceActivity)
    {
        this.deviceActivity = deviceActivity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) 
    {
        Intent intent = new Intent(deviceActivity.self, ResetPasswordInfo.class);
        // Checks run in order and the first matching class wins; a device of none of these classes
        // gets no VIEW_TYPE extra.
        if (deviceActivity.beacon instanceof SmartThermostat)
        {  
            intent.putExtra(ResetPasswordInfo.VIEW_TYPE, ResetPasswordInfo.VIEW_TYPE_HOWTO);
        }  
        else if (deviceActivity.beacon instanceof ObeaconDevice)
        {
            intent.putExtra(ResetPasswordInfo.VIEW_TYPE, ResetPasswordInfo.VIEW_TYPE_BEACON);
        }
        else if (deviceActivity.beacon instanceof LampDevice)
        {
            intent.putExtra(ResetPasswordInfo.VIEW_TYPE, ResetPasswordInfo.VIEW_TYPE_LEDE);
        }
        // The device starts polling before the info screen opens. The needsReset flag
        // records that a reset is in progress for when the activity returns.
        deviceActivity.beacon.startPolling();
        deviceActivity.needsReset = true;
        deviceActivity.startActivity(intent);
        deviceActivity.passwordDialog = null;
    }
}
