package in.peltatia.ble;

/**
 * Forwards a progress value to the connection's listener, if one is set; the device and notify
 * fields are kept but not read here.
 */
final class IntCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;
	final int index;
	final boolean notify;

	IntCallbackTask(GattDevice connection, BleDevice device, int progress, boolean progress2) {
		this.connection = connection;
		this.device = device;
		this.index = progress;
		this.notify = progress2;
	}

	/**
	 * Reads the listener at run time, so a listener cleared after posting is skipped.
	 */
	@Override
	public final void run() {
		if (this.connection.listener != null) {
			this.connection.listener.onProgress(this.index);
		}
	}
}
