package in.peltatia.ble;

final class InitCompletedCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;

	InitCompletedCallbackTask(GattDevice connection, BleDevice device) {
		this.connection = connection;
		this.device = device;
	}

	/**
	 * Calls the listener's onInitCompleted; the device field is not passed.
	 */
	@Override
	public final void run() {
		// The listener is read when the task runs. If it is null then, the call is skipped.
		if (this.connection.listener != null) {
			this.connection.listener.onInitCompleted();
		}
	}
}
