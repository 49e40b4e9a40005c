/*
 * Starts a scan and, only if it succeeds, seeds lastLocation and registers GPS and network
 * location updates. scanPending records whether the scan started.
 */
package in.peltatia.ble;

import android.location.LocationManager;

final class LocationStartTask implements Runnable {
	final BleService service;

	LocationStartTask(final BleService serv) {
		this.service = serv;
	}

	@Override public final void run() {
		if (service.startScan()) {
			service.lastLocation = service.locationManager.getLastKnownLocation(service.providerName);
			// Register interest for getting location
			service.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, service.locationListener, service.workHandler.getLooper());
			service.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, service.locationListener, service.workHandler.getLooper());
			service.scanPending = true;
		} else service.scanPending = false;
	}
}
