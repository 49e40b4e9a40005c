package in.peltatia.ble;

/**
 * Holds an owner and device; its run() calls no listener method.
 */
final class DataNotifier2 implements Runnable {
    final GattDevice owner;
    final BleDevice device;

    DataNotifier2(GattDevice _owner, BleDevice _device) {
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
