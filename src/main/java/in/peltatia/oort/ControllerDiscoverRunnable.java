/*
 * Runnable that delivers one device to the controller's onDeviceAdded; onDeviceRemoved posts it
 * with a 150 ms delay instead of calling directly.
 */
package in.peltatia.oort;

import in.peltatia.ble.BleDevice;

final class ControllerDiscoverRunnable implements Runnable
{
    // field(s)
    final DeviceController controller;
    final BleDevice beacon;

    // constructor(s)
    ControllerDiscoverRunnable(DeviceController controller, BleDevice beacon)
    {
        this.controller = controller;
        this.beacon = beacon;
    }

    @Override
    public final void run()
    {
        controller.onDeviceAdded(beacon);
    }
}
