/*
 * Runnable that the owning GattDevice posts to the main looper; it calls the listener's
 * onConnected when one is set.
 */
package in.peltatia.ble;

final class ConnectRunner implements Runnable {
    final GattDevice owner;
    final BleDevice device;

    ConnectRunner(GattDevice _owner, BleDevice _device) {
        owner = _owner;
        device = _device;
    }

    @Override
    public final void run() {
        if (owner.listener != null)
            owner.listener.onConnected();
    }
}
