package in.peltatia.ble;

final class ChangedCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;

	ChangedCallbackTask(GattDevice connection, BleDevice device) {
		this.connection = connection;
		this.device = device;
	}

	/**
	 * Delivers the device through onDeviceRemoved, whatever the class name says.
	 */
	@Override
	public final void run() {
		if (this.connection.listener != null) {
			this.connection.listener.onDeviceRemoved(this.device);
		}
	}
}
