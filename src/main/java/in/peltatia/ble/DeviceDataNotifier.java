package in.peltatia.ble;

/**
 * Posted when manufacturer data changes; its run() calls no listener method.
 */
final class DeviceDataNotifier implements Runnable {
    final GattDevice owner;
    final BleDevice device;

    DeviceDataNotifier(GattDevice _owner, BleDevice _device) {
        owner = _owner;
        device = _device;
    }

    @Override
    public final void run() {
        if (owner.listener != null) {
            /* No listener callback is invoked for this event */
        }
    }
}
