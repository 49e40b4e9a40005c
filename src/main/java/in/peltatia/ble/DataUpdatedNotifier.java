package in.peltatia.ble;

/**
 * Calls onDeviceLost on the device listener and then onScanStopped on the manager listener.
 */
final class DataUpdatedNotifier implements Runnable {
    final GattDevice owner;
    final BleDevice device;

    DataUpdatedNotifier(GattDevice _owner, BleDevice _device) {
        owner = _owner;
        device = _device;
    }

    @Override
    public final void run() {
        // Each listener is checked on its own, so a missing device listener does not stop
        // onScanStopped.
        if (owner.listener != null)
            owner.listener.onDeviceLost(device);
        BeaconStorage manager = DeviceManager.getInstance();
        if (manager.listener != null)
            manager.listener.onScanStopped();
    }
}
