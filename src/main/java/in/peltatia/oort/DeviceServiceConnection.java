/*
 * Binding callback for the device activity: on connect it stores the BleService taken from the
 * LocalBinder on the activity and finishes the activity if initialize() returns false; on
 * disconnect it sets that reference to null.
 */
package in.peltatia.oort;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import in.peltatia.ble.LocalBinder;

final class DeviceServiceConnection implements ServiceConnection
{
    // field(s)
    final DeviceActivityBle activity;

    // constructor(s)
    DeviceServiceConnection(DeviceActivityBle activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        activity.bleService = ((LocalBinder) service).getService();
        if (!activity.bleService.initialize())
        {
            activity.finish();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.bleService = null;
    }

}
