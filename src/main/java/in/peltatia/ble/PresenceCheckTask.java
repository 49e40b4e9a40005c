/*
 * Sweeps the service's scanned devices and looks up each one's BleDevice through the
 * DeviceManager. Present devices whose last advertisement is older than a limit are marked absent,
 * and the manager is notified. The task then reposts itself every 500 ms.
 */
package in.peltatia.ble;

import android.util.Log;

/**
 * Periodically marks devices that have not been seen for too long as absent
 */
final class PresenceCheckTask implements Runnable {
	final BleService	service;

	PresenceCheckTask(final BleService serv) {
		this.service = serv;
	}

	@Override public final void run() {
		final long now = System.currentTimeMillis();
		final DeviceManager manager = DeviceManager.getInstance();
		for (final ScannedDevice scan : service.devices.values()) {
			// Both lookups use the MAC address; a scan matching neither lookup is logged and
			// skipped.
			BleDevice bleDevice = manager.getDeviceByName(scan.device.getAddress());
			if (bleDevice == null) {
				bleDevice = manager.getDeviceByAddress(scan.device.getAddress());
			}
			if (bleDevice == null) {
				Log.e(BleService.logTag, "Got beacon that is no on the lists");
				continue;
			}
			final long age = now - scan.lastSeenMillis - 1;
			long absentLimit = BleService.idleTimeout;

			if (bleDevice.absentTimeout != 0) {
				// A nonzero timeout is tripled; the default 25000 ms gives a 75000 ms limit. Zero
				// falls back to the service idle timeout.
				absentLimit = (long) (bleDevice.absentTimeout * 3);
			}

			// Only PRESENT devices change, so connecting or connected ones are left alone and each
			// absence is reported once.
			if (age > absentLimit && bleDevice.presence == PresenceState.PRESENT) {

				Log.e(BleService.logTag, "Marking device " + bleDevice.getLabel() + " (" + bleDevice.tag.toString() + ") as absent : " + age + " > " + absentLimit + " (" + bleDevice.absentTimeout + ")");
				bleDevice.presence = PresenceState.ABSENT;
				manager.onDeviceStateChanged(bleDevice, true);
			}
		}
		service.workHandler.postDelayed(this, 500);

	}

}
