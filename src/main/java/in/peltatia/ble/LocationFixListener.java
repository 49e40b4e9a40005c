package in.peltatia.ble;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * This class merely listens to the location notifications and keeps the best
 * location fix in the service
 */
final class LocationFixListener implements LocationListener {
	final BleService service;

	LocationFixListener(final BleService serv) {
		super();
		this.service = serv;

	}

	@Override
	public final void onLocationChanged(final Location location) {
		Log.i(BleService.logTag, "Got location fix");
		// The first fix is always kept, whatever its quality.
		if (this.service.lastLocation == null)
			this.service.lastLocation = location;
		else {
			// Evaluate locations
			final int curFlag = ((location.hasAccuracy() ? 0x01 : 0) | (LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 0x02 : 0));
			final int oldFlag = ((this.service.lastLocation.hasAccuracy() ? 0x10 : 0) | (LocationManager.GPS_PROVIDER.equals(this.service.lastLocation.getProvider()) ? 0x20
					: 0));
			switch (curFlag | oldFlag) {
			case 0x11: // Old and new have accuracy
			case 0x31: // Old is GPS (with accuracy), new not
			case 0x33: // Both gps with accuracy
				// Lower accuracy radius means a tighter fix, so the new one wins only when
				// strictly smaller; ties keep the old fix.
				if (location.getAccuracy() < this.service.lastLocation.getAccuracy())
					this.service.lastLocation = location;
				break;
			// These combinations keep the old fix unchanged.
			case 0x10:
			case 0x21: // Old is GPS without accuracy, new has accuracy
			case 0x30:
			case 0x32:
				break;
			case 0x01:
			case 0x02:
			case 0x03:
			case 0x12: // Only old has accuracy
			case 0x13: // Both accurate, new is GPS
			case 0x22: // New and old are GPS without accuracy
			case 0x23: // Both GPS, only new has accuracy
			// Any combination not listed, including an old fix with neither flag, takes the new
			// fix.
			default:
				// Favour new over old
				this.service.lastLocation = location;
				break;
			}
		}
	}

	@Override
	public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
		Log.i(BleService.logTag, "Got status change");

	}

	@Override
	public final void onProviderEnabled(final String provider) {
		Log.i(BleService.logTag, "Got provier enabled " + provider);

	}

	@Override
	public final void onProviderDisabled(final String provider) {
		Log.i(BleService.logTag, "Got prvider disabled " + provider);

	}

}
