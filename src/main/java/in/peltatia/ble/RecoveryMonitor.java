package in.peltatia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches over the Bluetooth stack and recovers it by switching the adapter off and on again.
 * The stack wedges once it has tracked too many distinct addresses, so every scanned device is
 * counted; the count starts over whenever the adapter goes off.
 */
final class RecoveryMonitor extends BroadcastReceiver {
	/** Distinct addresses the stack keeps before it wedges */
	private static final int DEVICE_LIMIT = 1990;

	final BleService service;
	/**
	 * Every access synchronizes on this set, because scan callbacks add to it while onReceive
	 * clears it.
	 */
	final Set<String> addresses = new HashSet<String>();
	/** True from restart() until the adapter is back on */
	volatile boolean recovering = false;

	RecoveryMonitor(BleService service) {
		this.service = service;
	}

	final void start() {
		service.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	final void stop() {
		// Must follow start, since unregistering a receiver that is not registered throws.
		service.unregisterReceiver(this);
	}

	final boolean isRecovering() {
		return recovering;
	}

	/** Counts the scanned device and restarts the adapter when the limit is reached. */
	final void checkDevice(BluetoothDevice device, BluetoothAdapter.LeScanCallback callback) {
		synchronized (addresses) {
			addresses.add(device.getAddress());
			// The set keeps its size until the adapter goes off. Until then, each later call that
			// gets this far also reaches restart.
			if (addresses.size() < DEVICE_LIMIT) {
				return;
			}
		}
		Log.w(BleService.logTag, "Seen too many devices, will restart bluetooth");
		// The scan is stopped only when both a callback and an adapter are present.
		if (callback != null && service.bluetoothAdapter != null) {
			service.bluetoothAdapter.stopLeScan(callback);
		}
		restart();
	}

	/** Switches the adapter off; onReceive switches it on again once it is off. */
	final void restart() {
		if (service.bluetoothAdapter == null) {
			return;
		}
		Log.e(BleService.logTag, "Restarting bluetooth for recovery");
		// This is set before disable, so that onReceive, on seeing STATE_OFF, knows to enable the
		// adapter again.
		recovering = true;
		service.bluetoothAdapter.disable();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra yields ERROR, which matches neither branch.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		// Any switch-off resets the count, whether restart caused it or not.
		if (state == BluetoothAdapter.STATE_OFF) {
			synchronized (addresses) {
				addresses.clear();
			}
			// Only a pending restart turns the adapter back on; any other switch-off stays off.
			if (recovering && service.bluetoothAdapter != null) {
				service.bluetoothAdapter.enable();
			}
		} else if (state == BluetoothAdapter.STATE_ON && recovering) {
			Log.i(BleService.logTag, "Bluetooth recovered, will scan again");
			// This is cleared first, so isRecovering already reads false when scheduleCheck runs.
			recovering = false;
			service.scheduleCheck();
		}
	}
}
