/*
 * Runnable that keeps a LampDevice and an int index for later execution; when run it reads the
 * device's listener3 after a null check.
 */
package in.peltatia.ble;

final class IndexTask implements Runnable {
    final LampDevice owner;
    final int index;

    IndexTask(LampDevice device, int idx) {
        this.owner = device;
        this.index = idx;
    }

    @Override
    public final void run() {
        if (owner.listener3 != null) {
            ConnectionListener listener = owner.listener3;
        }
    }
}
