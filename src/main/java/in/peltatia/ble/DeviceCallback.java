/*
 * Listener through which a BleDevice reports verification, progress, signal range, connection, and
 * device add, update, loss and removal events.
 */
package in.peltatia.ble;

public interface DeviceCallback {
	void onVerifyingDevice();

	void onProgress(int level);

	void onRangeChanged(int rssi, int level);

	void onDeviceAdded(BleDevice device);

	void onInitCompleted();

	void onDeviceUpdated(BleDevice device);

	void onConnected();

	void onDeviceRemoved(BleDevice device);

	void onDisconnected();

	void onDeviceLost(BleDevice device);
}
