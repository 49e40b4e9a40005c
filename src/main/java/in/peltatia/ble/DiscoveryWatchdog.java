package in.peltatia.ble;

import android.util.Log;

/**
 * This class will watch over a BT discovery and fail if it is not successful on
 * time.
 */
final class DiscoveryWatchdog implements Runnable {
	final GattDevice connection;

	DiscoveryWatchdog(GattDevice connection) {
		this.connection = connection;
	}

	/**
	 * Fires after the discovery timeout and tears the connection down only if no payload was
	 * received by then.
	 */
	@Override
	public final void run() {
		if (!this.connection.hasPayload()) {
			Log.w(GattDevice.TAG, "Watchdog will kill due to discovery failure");
			// Marks the disconnect as intended before closing, so the callback handler does not
			// report it as unexpected.
			if (this.connection.helper != null) {
				this.connection.helper.manualDisconnect = true;
			}
			this.connection.close();
			this.connection.presence = PresenceState.PRESENT;
			DeviceManager.getInstance().endConnection();
			this.connection.notifyDisconnected();
		}
	}
}
