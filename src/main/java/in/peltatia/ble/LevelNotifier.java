/*
 * Main-looper task whose level field holds the averaged RSSI in dBm that GattDevice.notifyRssi
 * passes in, next to the owning device.
 */
package in.peltatia.ble;

final class LevelNotifier implements Runnable {
    final GattDevice owner;
    final BleDevice device;
    final int level;

    LevelNotifier(GattDevice _owner, BleDevice _device, int _level) {
        owner = _owner;
        device = _device;
        level = _level;
    }

    @Override
    public final void run() {
        if (owner.listener != null) {
            /* No listener callback is invoked for this event */
        }
    }
}
