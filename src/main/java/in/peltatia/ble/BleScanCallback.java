package in.peltatia.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

/** The scan callback. */
@TargetApi(21)
final class BleScanCallback extends ScanCallback {
    final BleService service;
    BleScanCallback(final BleService svc) {
        service = svc;
    }

    /**
     * Batched results go through the same per-result path, always with callback type 0.
     */
    @Override
    public final void onBatchScanResults(List results) {
        Iterator iterator = results.iterator();
        while (iterator.hasNext()) {
            ScanResult r = (ScanResult) iterator.next();
            onScanResult(0, r);
        }
    }

    @Override
    public final void onScanFailed(int err) {
        Log.d(BleService.logTag, "LE Scan Failed (" + err + ")!");
    }

    /** This callback is triggered when a new packet is found by the scanner
     * (API >= 21)
     */
    @Override
    public final void onScanResult(int callbackType, final ScanResult scanResult) {
        // Extract important information from the AdvData.
        final BluetoothDevice device = scanResult.getDevice();
        // The RSSI and raw record are captured here, and parsing and device-list updates then run
        // on the worker thread rather than in this callback.
        final ScannedDevice scanned = new ScannedDevice(device,
                scanResult.getRssi(), scanResult.getScanRecord().getBytes());

        // Send message to the worker thread for processing.
        service.workHandler.post(new ServiceEventTask(this, scanned, device, scanResult.getRssi(), scanResult.getScanRecord().getBytes()));

        // Maybe run crash recovery.
        service.recoveryMonitor.checkDevice(device, service.legacyScanCallback);
    }
}
