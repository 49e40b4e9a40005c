/*
 * Runnable that, when run, tells the connection's listener that the device is being verified.
 */
package in.peltatia.ble;

final class DiscoveryCompletedCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;

	DiscoveryCompletedCallbackTask(GattDevice connection, BleDevice device) {
		this.connection = connection;
		this.device = device;
	}

	@Override
	public final void run() {
		// The listener is read at run time, so if it is null then nothing happens.
		if (this.connection.listener != null) {
			this.connection.listener.onVerifyingDevice();
		}
	}
}
