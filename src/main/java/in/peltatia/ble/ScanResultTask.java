/*
 * Carries one legacy scan result from LeScanListener onto the work handler. When run, it passes
 * the listener's service, the prebuilt ScannedDevice and the raw device, rssi and record to
 * BleService.handleScanResult.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothDevice;

final class ScanResultTask implements Runnable {
	final LeScanListener callback;
	final ScannedDevice scanResult;
	final BluetoothDevice device;
	final int rssi;
	final byte[] scanRecord;

	ScanResultTask(LeScanListener callback, ScannedDevice scanResult, BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.callback = callback;
		this.scanResult = scanResult;
		this.device = device;
		this.rssi = rssi;
		this.scanRecord = scanRecord;
	}

	@Override public final void run() {
		BleService.handleScanResult(callback.service, scanResult, device, rssi, scanRecord);
	}
}
