package in.peltatia.ble;

final class RemovedCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;

	RemovedCallbackTask(GattDevice connection, BleDevice device) {
		this.connection = connection;
		this.device = device;
	}

	/**
	 * Delivers the device through onDeviceUpdated, whatever the class name says.
	 */
	@Override
	public final void run() {
		if (this.connection.listener != null) {
			this.connection.listener.onDeviceUpdated(this.device);
		}
	}
}
