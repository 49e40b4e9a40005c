/*
 * Runs on the DeviceController's background thread, posted by onDeviceUpdated: writes the
 * requested on/off state to the controller's device, then schedules CheckStateRunnable 700 ms
 * later on the main handler; with no device set, nothing happens.
 */
package in.peltatia.oort;

import android.util.Log;

final class SetOnOffRunnable implements Runnable
{
    // field(s)
    final DeviceController controller;
    final Boolean state;

    // constructor(s)
    SetOnOffRunnable(DeviceController controller,Boolean state)
    {
        this.controller = controller;
        this.state = state;
    }

    @Override
    public final void run()
    {
        if (controller.beacon != null)
        {
            Log.i(DeviceController.TAG, "DeviceController: setonOffRunnable");
            controller.beacon.setActive(state);
            controller.beacon.setActive(state);
            controller.mainHandler.postDelayed(controller.checkRunnable, 700);
        }
    }
}
