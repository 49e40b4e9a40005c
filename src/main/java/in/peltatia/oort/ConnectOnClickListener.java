package in.peltatia.oort;

import android.content.DialogInterface;

final class ConnectOnClickListener implements DialogInterface.OnClickListener 
{
    // field(s)
    final DeviceActivityBle deviceActivity;

    // constructor(s)
    ConnectOnClickListener(DeviceActivityBle deviceActivity)
    {
        this.deviceActivity = deviceActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int id)
    {
        // The activity is prepared and shows progress before the connect starts, because
        // connecting can produce callbacks immediately.
        deviceActivity.connectDevice(deviceActivity.beacon);
    }
 
}
