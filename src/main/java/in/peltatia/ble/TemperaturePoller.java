/*
 * Self-rescheduling task that reads the device's chosen characteristic every 2000 ms on the
 * device's handler.
 */
package in.peltatia.ble;

final class TemperaturePoller implements Runnable {

    final TemperatureDevice device;

    TemperaturePoller(TemperatureDevice device) {
        super();
        this.device = device;
    }
    @Override
    public final void run() {
        // Once characteristic is null, the task stops posting itself.
        if (device.characteristic != null) {
            device.readCharacteristic(device.characteristic);
            device.handler.postDelayed(this, 2000L);
        }
    }

}
