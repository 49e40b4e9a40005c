package in.peltatia.ble;

/**
 * Posted runnable that has its device report its updated state.
 */
final class StartTask implements Runnable {
    final LampDevice owner;

    StartTask(LampDevice device) {
        this.owner = device;
    }

    @Override
    public final void run() {
        owner.notifyDataUpdated();
    }
}
