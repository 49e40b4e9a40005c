/*
 * Runnable that, when executed, calls onDisconnect on the owning LampDevice's listener3 if one is
 * set; it also keeps the start and end values given at construction.
 */
package in.peltatia.ble;

final class RangeTask implements Runnable {
    final LampDevice owner;
    final int first;
    final int second;

    RangeTask(LampDevice device, int start, int end) {
        this.owner = device;
        this.first = start;
        this.second = end;
    }

    @Override
    public final void run() {
        if (owner.listener3 != null) {
            owner.listener3.onDisconnect();
        }
    }
}
