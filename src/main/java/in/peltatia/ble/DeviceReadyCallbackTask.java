/*
 * Runnable bound to one GattDevice. It reads that connection's listener at run time, so if none is
 * set then, no call is made.
 */
package in.peltatia.ble;

final class DeviceReadyCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;

	DeviceReadyCallbackTask(GattDevice connection, BleDevice device) {
		this.connection = connection;
		this.device = device;
	}

	/**
	 * Delivers the device through onDeviceUpdated.
	 */
	@Override
	public final void run() {
		if (this.connection.listener != null) {
			this.connection.listener.onDeviceUpdated(this.device);
		}
	}
}
