/*
 * Retry button that starts a new connect attempt for the activity's current device and then clears
 * the activity's passwordDialog reference.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class RetryConnectListener implements DialogInterface.OnClickListener
{
    // field(s)
    final DeviceActivityBle deviceActivity;

    // constructor(s)
    RetryConnectListener(DeviceActivityBle deviceActivity)
    {
        this.deviceActivity = deviceActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int id) 
    {

        deviceActivity.connectDevice(deviceActivity.beacon);
        deviceActivity.passwordDialog = null;
    }
    
}
