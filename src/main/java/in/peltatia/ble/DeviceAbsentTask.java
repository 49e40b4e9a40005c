/*
 * Runnable posted by DeviceManager.onDeviceStateChanged when a device turns ABSENT. It calls the
 * manager listener's onBeaconLost, which takes no device argument.
 */
package in.peltatia.ble;

final class DeviceAbsentTask implements Runnable {
	final DeviceManager manager;
	final BleDevice device;

	DeviceAbsentTask(DeviceManager manager, BleDevice dev) {
		this.manager = manager;
		this.device = dev;
	}

	@Override
	public final void run() {
		if (this.manager.listener != null) {
			this.manager.listener.onBeaconLost();
		}
	}
}
