/*
 * Main-looper task that calls onDisconnected on the owner's listener, read when it runs, and skips
 * the call when none is set.
 */
package in.peltatia.ble;

final class DisconnectRunner implements Runnable {
    final GattDevice owner;
    final BleDevice device;

    DisconnectRunner(GattDevice _owner, BleDevice _device) {
        owner = _owner;
        device = _device;
    }

    @Override
    public final void run() {
        if (owner.listener != null)
            owner.listener.onDisconnected();
    }
}
