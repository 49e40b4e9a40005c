/*
 * Runnable posted by DeviceManager.upgradeGenericDevices after a device is rebuilt. It calls the
 * manager listener's onBeaconUpdated without passing a device.
 */
package in.peltatia.ble;

final class DeviceUpdatedTask implements Runnable {
	final DeviceManager manager;
	final BleDevice device;

	DeviceUpdatedTask(DeviceManager manager, BleDevice dev) {
		this.manager = manager;
		this.device = dev;
	}

	@Override
	public final void run() {
		if (this.manager.listener != null) {
			this.manager.listener.onBeaconUpdated();
		}
	}
}
