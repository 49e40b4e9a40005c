/*
 * Runnable posted by DeviceManager.addDevice. It calls the manager listener's onBeaconFound if a
 * listener is set at run time, without passing the stored device.
 */
package in.peltatia.ble;

final class DeviceAddedTask implements Runnable {
	final DeviceManager manager;
	final BleDevice device;

	DeviceAddedTask(DeviceManager manager, BleDevice dev) {
		this.manager = manager;
		this.device = dev;
	}

	@Override
	public final void run() {
		if (this.manager.listener != null) {
			this.manager.listener.onBeaconFound();
		}
	}
}
