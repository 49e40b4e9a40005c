/*
 * Binder that hands its BleService to whoever holds it, for in-process binding.
 */
package in.peltatia.ble;

import android.os.Binder;

public final class LocalBinder extends Binder {
	final BleService service;

	public LocalBinder(BleService service) {
		this.service = service;
	}

	public final BleService getService() {
		return service;
	}
}
