/*
 * Posted by GattDevice.notifyRssiLevel; on the main looper it hands the averaged RSSI and its
 * level from 1 to 5 to onRangeChanged, when a listener is set.
 */
package in.peltatia.ble;

final class ValueChangedNotifier implements Runnable {
    final GattDevice owner;
    final BleDevice device;
    final int rssi;
    final int level;

    ValueChangedNotifier(GattDevice _owner, BleDevice _device, int _rssi, int _level) {
        owner = _owner;
        device = _device;
        rssi = _rssi;
        level = _level;
    }

    @Override
    public final void run() {
        if (owner.listener != null)
            owner.listener.onRangeChanged(rssi, level);
    }
}
