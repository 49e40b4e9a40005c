package in.peltatia.ble;

final class DeviceConnectedTask implements Runnable {
	final DeviceManager manager;
	final BleDevice device;

	DeviceConnectedTask(DeviceManager manager, BleDevice dev) {
		this.manager = manager;
		this.device = dev;
	}

	/**
	 * Reports the device appearing, without passing it on.
	 */
	@Override
	public final void run() {
		if (this.manager.listener != null) {
			this.manager.listener.onScanStarted();
		}
	}
}
