/*
 * Runnable that opens a GATT link for a BleDevice with autoConnect false and the given callback,
 * and stores the resulting gatt on the device.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.util.Log;

final class GattConnectTask implements Runnable {
	final BleService service;
	final BleDevice device;
	final BleService context;
	final BluetoothGattCallback callback;

	GattConnectTask(BleService service, BleDevice dev,
			BleService context,
			BluetoothGattCallback callback) {
		this.service = service;
		this.device = dev;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void run() {
		if (this.device.device != null) {
			BluetoothGatt gatt = null;
			try {
				gatt = this.device.device.connectGatt(this.context, false,
						this.callback);
			} catch (Exception ex) {
				/* Ignore device setup failure */
			}
			// An exception or a null result gives back the reservation and turns scanning off.
			// With no platform device, run does nothing.
			if (gatt == null) {
				Log.e(BleService.logTag, "Failed to connect to gatt!!!");
				DeviceManager.getInstance().releaseConnectionSlot();
				this.device.setScanning(false);
			} else {
				this.device.gatt = gatt;
			}
		}
	}
}
