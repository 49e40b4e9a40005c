package in.peltatia.oort;

import in.peltatia.ble.BleDevice;

/**
 * Carries a device update over to onDeviceAdded, for example when posting it to the UI thread.
 */
final class DeviceSettingsRunnable implements Runnable { 

	final DeviceSettingsActivity activity;
	final BleDevice update;

	DeviceSettingsRunnable(DeviceSettingsActivity activity, BleDevice update) {
		this.activity = activity;
		this.update = update;
	}
	
	@Override
	public final void run() {
		activity.onDeviceAdded(update);
	}
}
