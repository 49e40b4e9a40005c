package in.peltatia.ble;

/**
 * Despite the name, it calls onDeviceLost on the device listener and then onScanStopped on the
 * manager listener.
 */
final class DiscoveryNotifier implements Runnable {
    final GattDevice owner;
    final BleDevice device;

    DiscoveryNotifier(GattDevice _owner, BleDevice _device) {
        owner = _owner;
        device = _device;
    }

    @Override
    public final void run() {
        if (owner.listener != null)
            owner.listener.onDeviceLost(device);
        BeaconStorage manager = DeviceManager.getInstance();
        if (manager.listener != null)
            manager.listener.onScanStopped();
    }
}
