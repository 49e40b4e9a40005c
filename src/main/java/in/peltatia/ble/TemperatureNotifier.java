/*
 * Main-looper task from TemperatureDevice that hands one reading to the device's
 * temperatureListener; profile is only stored.
 */
package in.peltatia.ble;

final class TemperatureNotifier implements Runnable {

    final TemperatureDevice device;
    final BleDevice profile;
    final Double value;

    TemperatureNotifier(TemperatureDevice device, BleDevice profile, Double value) {
        super();
        this.device = device;
        this.profile = profile;
        this.value = value;
    }
    @Override
    public final void run() {
        // Checked again because the listener may be cleared between posting and running.
        if (device.temperatureListener != null) {
            device.temperatureListener.onTemperature(value);
        }
    }

}
