/*
 * Runnable that connects a BleDevice to the given Bluetooth device when run, so the connection can
 * be posted to a handler or thread instead of starting in the caller.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothDevice;

final class DeviceConnectTask implements Runnable {
	final BleService	service;
	final BleDevice		bleDevice;
	final BluetoothDevice	btDevice;
	final BleService	owner;

	DeviceConnectTask(final BleService service, final BleDevice bleDevice, final BluetoothDevice btDevice, final BleService owner) {
		this.service = service;
		this.bleDevice = bleDevice;
		this.btDevice = btDevice;
		this.owner = owner;
	}

	@Override public final void run() {
		bleDevice.connect(btDevice);
	}
}
