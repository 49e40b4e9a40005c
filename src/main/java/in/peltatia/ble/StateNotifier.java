package in.peltatia.ble;

/**
 * Posts the timer seconds to the listener; the reversed flag is not used.
 */
final class StateNotifier implements Runnable {
    final SocketDevice socket;
    final int seconds;
    final boolean reversed;

    StateNotifier(SocketDevice device, int seconds, boolean reversed) {
        this.socket = device;
        this.seconds = seconds;
        this.reversed = reversed;
    }

    @Override
    public final void run() {
        if (this.socket.listener2 != null) {
            this.socket.listener2.onTimerSeconds(this.seconds);
        }
    }
}
