package in.peltatia.ble;

/**
 * Posts the timer seconds to the listener; the enabled flag is not used.
 */
final class StateNotifier implements Runnable {
    final SocketDevice socket;
    final int state;
    final boolean enabled;

    /**
     * i is the timer seconds; z is the reversed flag.
     */
    StateNotifier(SocketDevice device, int i, boolean z) {
        this.socket = device;
        this.state = i;
        this.enabled = z;
    }

    @Override
    public final void run() {
        if (this.socket.socketListener != null) {
            this.socket.socketListener.onTimerSeconds(this.state);
        }
    }
}
