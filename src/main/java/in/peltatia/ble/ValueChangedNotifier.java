package in.peltatia.ble;

/**
 * Runs on the main looper and passes the averaged RSSI and its level 1 to 5 to onRangeChanged, if
 * a listener is set.
 */
final class ValueChangedNotifier implements Runnable {
    final GattDevice owner;
    final BleDevice device;
    final int firstValue;
    final int secondValue;

    ValueChangedNotifier(GattDevice _owner, BleDevice _device, int _v1, int _v2) {
        owner = _owner;
        device = _device;
        firstValue = _v1;
        secondValue = _v2;
    }

    @Override
    public final void run() {
        if (owner.listener != null)
            owner.listener.onRangeChanged(firstValue, secondValue);
    }
}
