/*
 * Abstract store for beacon devices; BleService passes itself to attachService before calling
 * init.
 */
package in.peltatia.ble;

import android.app.Service;

import java.io.File;

public abstract class BeaconStorage {
	/**
	 * Stays null until a caller assigns a listener.
	 */
	public BeaconListener listener = null;

	public abstract void init();

	public abstract void attachService(Service s);

	public abstract File getCacheFile(String name);

	public abstract boolean addBeacon(final BleDevice beacon);

	public abstract boolean updateBeacon(final BleDevice beacon, final DeviceCallback callback);
	public abstract boolean removeBeacon(BleDevice beacon);
}
