package in.peltatia.ble;

/**
 * Posted runnable that asks its device to refresh its state.
 */
final class StartTask implements Runnable {
    final LightDevice owner;

    StartTask(LightDevice device) {
        this.owner = device;
    }

    @Override
    public final void run() {
        owner.refreshState();
    }
}
