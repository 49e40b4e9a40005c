/*
 * Runnable that binds a Bluetooth device to its BleDevice wrapper when run, so the bind can be
 * posted to a handler or thread instead of running in the caller.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothDevice;

final class DeviceBindTask implements Runnable {
	final BleService	service;
	final BleDevice		bleDevice;
	final BluetoothDevice	btDevice;
	final BleService	owner;

	DeviceBindTask(final BleService service, final BleDevice bleDevice, final BluetoothDevice btDevice, final BleService owner) {
		this.service = service;
		this.bleDevice = bleDevice;
		this.btDevice = btDevice;
		this.owner = owner;
	}

	@Override public final void run() {
		bleDevice.bindDevice(btDevice);
	}
}
