/*
 * Posted by SocketDevice.notifyTimerUpdated on the main looper with the timer just sent or
 * decoded; run reads the socket's listener when one is set.
 */
package in.peltatia.ble;

final class ConfigNotifier implements Runnable {
    final SocketDevice socket;
    final TimerSetting timer;

    ConfigNotifier(SocketDevice device, TimerSetting timer) {
        this.socket = device;
        this.timer = timer;
    }

    @Override
    public final void run() {
        if (this.socket.listener2 != null) {
            SocketListener hubListener = this.socket.listener2;
        }
    }
}
