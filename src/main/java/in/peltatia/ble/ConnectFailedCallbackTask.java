/*
 * Runnable bound to one GattDevice. It reads that connection's listener when it runs, not when it
 * is built, so a listener set or cleared after posting decides whether any call is made.
 */
package in.peltatia.ble;

final class ConnectFailedCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;

	ConnectFailedCallbackTask(GattDevice connection, BleDevice device) {
		this.connection = connection;
		this.device = device;
	}

	/**
	 * Delivers the device through onDeviceRemoved.
	 */
	@Override
	public final void run() {
		if (this.connection.listener != null) {
			this.connection.listener.onDeviceRemoved(this.device);
		}
	}
}
