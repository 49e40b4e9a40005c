/*
 * Runnable tied to one GattDevice. Its run only copies the connection's listener into a local
 * variable and calls no listener method.
 */
package in.peltatia.ble;

final class NoopCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;

	NoopCallbackTask(GattDevice connection, BleDevice device) {
		this.connection = connection;
		this.device = device;
	}

	@Override
	public final void run() {
		if (this.connection.listener != null) {
			DeviceCallback listener = this.connection.listener;
		}
	}
}
