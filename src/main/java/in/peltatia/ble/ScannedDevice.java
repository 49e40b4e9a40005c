package in.peltatia.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class keeps information about a scanned device and its last advertisment
 */
public final class ScannedDevice {
	/** Mac address of a device */
	public final String address;
	/** Name of device as reported by the Bluetooth device */
	public final String name;
	/** Pointer to Bluetooth Device class */
	public final BluetoothDevice device;
	/** Current signal strength */
	public int rssi;
	/** Contents of last advertisment that device received */
	public byte[] scanRecord;
	/** Time when last advertisment was received upon scan */
	public long lastSeenMillis;
	/** Service data of the last advertisment, by service UUID */
	public Map serviceData;
	/** Vector of service UUIDs the device advertises */
	public Vector serviceUuids;
	/** Pointer to BluetoothGatt object that is used to communicate with device */
	public BluetoothGatt gatt;
	/** Retry counter for connecitng */
	public int retryCount;
	/** Alias to device */
	public String alias;
	/** Last advert data */
	public byte[] advertData;
	/**
	 * Flag with no assigned meaning in this class.
	 */
	public boolean active;

	/**
	 * Create element to store the recently received advertisment about
	 * a certain device
	 * 
	 * @param device
	 *            The scanned device
	 * @param rssi
	 *            signal strength
	 * @param scanRecord
	 *            The actual payload of advertisment
	 */
	public ScannedDevice(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		super();
		// Retry count starts at zero for each new scan entry.
		this.retryCount = 0;
		// Address and name are read once at construction, so later name changes on the device are
		// not reflected.
		this.address = device.getAddress();
		this.name = device.getName();
		this.device = device;
		this.rssi = rssi;
		this.scanRecord = scanRecord;
		// Collections start empty, never null, so callers may add without checks.
		this.serviceUuids = new Vector();
		this.serviceData = new HashMap();
	}

	/**
	 * get brief text description of a device
	 */
	@Override
	public final String toString() {
		// Address is read from the device each call; name is the value captured at construction.
		return "A: " + this.device.getAddress() + "\nN: " + this.name + " signal: " + this.rssi;
	}
}
