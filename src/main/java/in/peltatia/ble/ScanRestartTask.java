/*
 * Runs on the work handler every scanWindow milliseconds. While a scan is pending and the service
 * is neither connecting nor in low-power mode, it stops and restarts the LE scan with a 200 ms
 * pause. API 21 and above use the LE scanner; older versions use the adapter's legacy calls.
 */
package in.peltatia.ble;

import android.os.SystemClock;
import android.util.Log;

/**
 * This task periodically restarts scanning while a scan is pending
 */
final class ScanRestartTask implements Runnable {
	final BleService service;

	ScanRestartTask(final BleService serv) {
		super();
		service = serv;
	}

	@Override
	public final void run() {
		// From API 25 (N_MR1) upward the restart is skipped, but the task still reposts itself.
		if (service.scanPending && !service.connecting && !service.lowPowerMode && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1) {
			if (service.bluetoothAdapter != null) {
				try {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						try {
							if (service.leScanner != null) {
								service.leScanner.stopScan(service.scanCallback);
								// The sleep blocks the work handler's thread, so other posted
								// tasks wait 200 ms.
								SystemClock.sleep(200);
								service.leScanner.startScan(service.scanFilters, service.currentScanSettings, service.scanCallback);
							}
						} catch (final IllegalStateException e) {
							Log.e(BleService.logTag, "Got IlegalStateExcption while trying to stop scanning porcess: " + e.toString());
						} catch (final Exception e) {
							Log.e(BleService.logTag, "Got exception while stopping: " + e.toString());
						}
					} else {
						service.bluetoothAdapter.stopLeScan(service.legacyScanCallback);
						SystemClock.sleep(200);
						if (!service.bluetoothAdapter.startLeScan(service.legacyScanCallback)) {
							Log.e(BleService.logTag, "Failed to start scanning in the thread");
							// Only the legacy path reacts to a failed start, by scheduling a
							// service check; on the newer path exceptions are only logged.
							service.scheduleCheck();
						}
					}
				} catch (final NullPointerException e) {
					Log.e(BleService.logTag, "NullPointerEception caught");
				}

			} else
				Log.e(BleService.logTag, "mBluetoothAdapter is null, this is quite serious!!!");
		}
		// Reposting happens on every branch, including after caught exceptions, so the cycle
		// continues while conditions are false.
		service.workHandler.postDelayed(this, BleService.scanWindow);
	}
}
