/*
 * Broadcast receiver that watches Bluetooth adapter state changes for the service. When the
 * adapter turns off, it asks the service to stop scanning. When the adapter turns on, it refreshes
 * the service's LE scanner. The intermediate turning-on and turning-off states are only logged.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class BluetoothStateReceiver extends BroadcastReceiver {

	final BleService	service;

	BluetoothStateReceiver(final BleService serv) {
		super();
		this.service = serv;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// A missing extra yields ERROR, which matches no case and is ignored.
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				Log.i(BleService.logTag, "Bluetooth switched off, will stop scanning");
				this.service.scheduleStopScan();
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				Log.i(BleService.logTag, "Bluetooth switching off");
				break;
			case BluetoothAdapter.STATE_ON:
				Log.i(BleService.logTag, "Bluetooth switched on, will reget bluetoothScanner object");
				// getBluetoothLeScanner returns null while Bluetooth is off, so the scanner is
				// fetched again once it is on. The version check keeps the call off platforms
				// below API 21, which lack it.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					this.service.leScanner = this.service.bluetoothAdapter.getBluetoothLeScanner();
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				Log.i(BleService.logTag, "Bluetooth switching on");
				break;
			}
		}
	}

}
