/*
 * Runnable that, when run, hands one BLE device to the activity's onDeviceAdded, so that callback
 * can be posted to a handler and delivered later.
 */
package in.peltatia.oort;

import in.peltatia.ble.BleDevice;

final class ActivityDiscoverRunnable implements Runnable
{
    // field(s)
    final DeviceActivityBle deviceActivity;
    final BleDevice beacon;

    // constructor(s)
    ActivityDiscoverRunnable(DeviceActivityBle deviceActivity, BleDevice beacon)
    {
        this.deviceActivity = deviceActivity;
        this.beacon = beacon;
    }

    @Override
    public final void run() 
    {
        deviceActivity.onDeviceAdded(beacon);
    }
}
