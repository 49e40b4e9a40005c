/*
 * Runnable that, when executed, calls onConnect on the owning LampDevice's listener3 if one is
 * set; the boolean given at construction is kept as flag.
 */
package in.peltatia.ble;

final class NotifyTask implements Runnable {
    final LampDevice owner;
    final boolean flag;

    NotifyTask(LampDevice device, boolean success) {
        this.owner = device;
        this.flag = success;
    }

    @Override
    public final void run() {
        if (owner.listener3 != null) {
            owner.listener3.onConnect();
        }
    }
}
