package in.peltatia.ble;

import android.bluetooth.BluetoothDevice;

final class ServiceEventTask implements Runnable {
    final BleScanCallback service;
    final ScannedDevice gatt;
    final BluetoothDevice device;
    final int status;
    final byte[] payload;

    /**
     * The rssi argument is stored as status and handed on unchanged.
     */
    ServiceEventTask(BleScanCallback svc, ScannedDevice gattDevice,
                     BluetoothDevice bleDevice, int rssi, byte[] data) {
        this.service = svc;
        this.gatt = gattDevice;
        this.device = bleDevice;
        this.status = rssi;
        this.payload = data;
    }

    @Override
    public final void run() {
        // Forwards to the static handler using the service held by the scan callback, so that
        // callback must already have its service set.
        BleService.handleScanResult(this.service.service, this.gatt,
                this.device, this.status, this.payload);
    }
}
