/*
 * Runnable that hands its device to the GattDevice listener's onDeviceAdded when run. It does
 * nothing if that connection has no listener at that time.
 */
package in.peltatia.ble;

final class DisconnectedCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;

	DisconnectedCallbackTask(GattDevice connection, BleDevice device) {
		this.connection = connection;
		this.device = device;
	}

	@Override
	public final void run() {
		if (this.connection.listener != null) {
			this.connection.listener.onDeviceAdded(this.device);
		}
	}
}
