/*
 * Callbacks invoked on the main looper for timer seconds and each measurement notification.
 */
package in.peltatia.ble;

public interface SocketListener {
    void onTimerSeconds(Integer n);

    void onReady();
}
