package in.peltatia.ble;

/**
 * Forwards a battery level to the connection's listener, if one is set; the device and low
 * fields are kept but not read here.
 */
final class IntCallbackTask implements Runnable {
	final BleDevice device;
	final GattDevice connection;
	final int level;
	final boolean low;

	IntCallbackTask(GattDevice connection, BleDevice device, int level, boolean low) {
		this.connection = connection;
		this.device = device;
		this.level = level;
		this.low = low;
	}

	/**
	 * Reads the listener at run time, so a listener cleared after posting is skipped.
	 */
	@Override
	public final void run() {
		if (this.connection.listener != null) {
			this.connection.listener.onProgress(this.level);
		}
	}
}
