/*
 * Runnable posted by DeviceManager.onDeviceStateChanged for a device found PRESENT. It calls the
 * manager listener's onScanStarted without passing the device.
 */
package in.peltatia.ble;

final class DevicePresentTask implements Runnable {
	final DeviceManager manager;
	final BleDevice device;

	DevicePresentTask(DeviceManager manager, BleDevice dev) {
		this.manager = manager;
		this.device = dev;
	}

	@Override
	public final void run() {
		if (this.manager.listener != null) {
			this.manager.listener.onScanStarted();
		}
	}
}
