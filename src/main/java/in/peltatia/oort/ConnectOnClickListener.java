package in.peltatia.oort;

import android.content.DialogInterface;

import in.peltatia.ble.DeviceManager;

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
        DeviceManager controller = DeviceManager.getInstance();
        // The activity is prepared and shows progress before the tag is added, because adding it
        // can produce callbacks immediately.
        deviceActivity.prepareConnection(deviceActivity.context);
        deviceActivity.showConnectingProgress();
        controller.addTag(deviceActivity.device, deviceActivity.context);
    }
 
}
