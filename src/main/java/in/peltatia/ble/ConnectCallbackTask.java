/*
 * Runnable posted to the main thread by DeviceManager.updateBeacon that hands one device to a
 * DeviceCallback's onDeviceAdded. A null callback makes it do nothing.
 */
package in.peltatia.ble;

final class ConnectCallbackTask implements Runnable {
	final DeviceManager manager;
	final DeviceCallback callback;
	final BleDevice device;

	ConnectCallbackTask(DeviceManager manager, DeviceCallback callback,
			BleDevice dev) {
		this.manager = manager;
		this.callback = callback;
		this.device = dev;
	}

	@Override
	public final void run() {
		if (this.callback != null) {
			this.callback.onDeviceAdded(device);
		}
	}
}
