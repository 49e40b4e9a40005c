/*
 * Callback pair for connect and disconnect events, invoked by NotifyTask and RangeTask.
 */
package in.peltatia.ble;

public interface ConnectionListener {
    void onConnect();
    void onDisconnect();
}
