/*
 * Legacy LE scan callback that wraps each result in a ScannedDevice and posts a ScanResultTask to
 * the service's work handler. Result processing then runs on that handler's looper, not on the
 * Bluetooth callback thread.
 */
package in.peltatia.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class LeScanListener implements BluetoothAdapter.LeScanCallback {

	final BleService	service;

	LeScanListener(final BleService service) {
		this.service = service;
	}

	/**
	 * Hands each scan result over to the work handler
	 */
	@TargetApi(18)
	@Override public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		final ScannedDevice scanResult = new ScannedDevice(device, rssi, scanRecord);
		final Runnable runnable = new ScanResultTask(this, scanResult, device, rssi, scanRecord);
		service.workHandler.post(runnable);
	}
}
