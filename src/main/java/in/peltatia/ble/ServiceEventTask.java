/*
 * Captures one scan result (the callback, its ScannedDevice, the Bluetooth device, signal strength
 * and raw advertisement bytes) so it can be passed to BleService.handleScanResult later, on
 * whichever thread runs it. The scanRecord array is kept by reference, not copied.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothDevice;

final class ServiceEventTask implements Runnable {
    final BleScanCallback callback;
    final ScannedDevice scanned;
    final BluetoothDevice device;
    final int rssi;
    final byte[] scanRecord;

    ServiceEventTask(BleScanCallback callback, ScannedDevice scanned,
                     BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.callback = callback;
        this.scanned = scanned;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    @Override
    public final void run() {
        BleService.handleScanResult(this.callback.service, this.scanned,
                this.device, this.rssi, this.scanRecord);
    }
}
