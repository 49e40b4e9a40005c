/*
 * Posted after each measurement notification; calls the listener's onReady if one is still set
 * when it runs.
 */
package in.peltatia.ble;

final class ReadyNotifier implements Runnable {
    final SocketDevice socket;

    ReadyNotifier(SocketDevice device) {
        this.socket = device;
    }

    @Override
    public final void run() {
        if (this.socket.listener2 != null) {
            this.socket.listener2.onReady();
        }
    }
}
