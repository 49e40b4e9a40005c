/*
 * Runnable that forces a GattDevice out of any state short of CONNECTED. It marks the callback
 * helper's disconnect as intended, ends the connection in DeviceManager, sets presence back to
 * PRESENT and reports the disconnection. It clears watchdogActive at the end whether or not it
 * acted.
 */
package in.peltatia.ble;

import android.util.Log;

/**
 * This class will watch over a BT connection and fail user action if connection
 * is not successfully established on time.
 */
final class ConnectWatchdog implements Runnable {
	final GattDevice connection;

	ConnectWatchdog(GattDevice connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		if (this.connection.presence != PresenceState.CONNECTED) {
			Log.w(GattDevice.TAG, "Watchdog will kill");
			if (this.connection.helper != null) {
				this.connection.helper.manualDisconnect = true;
			}
			// A CONNECTING device is not closed; it only has scanning turned off. Any other state
			// short of CONNECTED closes the connection first.
			if (this.connection.presence == PresenceState.CONNECTING) {
				Log.e(GattDevice.TAG, "Emulating device disconnection");
				DeviceManager.getInstance().endConnection();
				this.connection.presence = PresenceState.PRESENT;
				this.connection.notifyDisconnected();
				this.connection.setScanning(false);
			} else {
				this.connection.close();
				this.connection.presence = PresenceState.PRESENT;
				DeviceManager.getInstance().endConnection();
				this.connection.notifyDisconnected();
			}
		}
		this.connection.watchdogActive = false;
	}
}
