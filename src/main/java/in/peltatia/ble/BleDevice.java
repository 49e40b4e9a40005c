package in.peltatia.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.location.Location;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

/**
 * Transient fields hold live Bluetooth and service links and are lost on serialization; they must
 * be bound again afterwards.
 */
public abstract class BleDevice implements Serializable {

	/** Link to device as it appears in advertisments */
	transient public BluetoothDevice device = null;

	/** Link to service */
	transient public BleService service = null;

	/**
	 * Callback handler for user interface
	 */
	transient volatile public DeviceCallback listener = null;

	/** Pointer to Bluetooth Gatt object upon connection */
	transient public BluetoothGatt gatt;
	/** Link to Gatt handler */
	transient volatile public GattCallbackHandler helper;

	/**
	 * Label used to display the device
	 */
	public String label = null;

	public String description = null;

	/** Name of model as reported by device */
	public String modelName = null;

	/** Vendor of the device */
	public String vendor = null;

	/** Device version (hardware) */
	public String hardwareVersion = null;

	/** FIrmware version reported */
	public String firmwareVersion = null;

	/** Raw data */
	public byte[] rawData = null;

	/** Serial number */
	public String serialNumber = null;

	/** Application dependant comment for a device */
	public String comment = null;

	/**
	 * Battery level defaults to zero until a device reports one.
	 */
	public int batteryLevel	= 0;

	public Number reading = null;

	public String displayName = null;

	public Vector history = null;

	/**
	 * Presence starts null, so checks against PRESENT fail until a state is assigned.
	 */
	public PresenceState presence = null;

	public DeviceType type = null;

	public boolean enabled = false;

	public String tag = null;

	public String note = null;

	public int sequence = 0;

	public transient Location location = null;

	public byte[] payload = null;

	public byte[] manufacturerData;

	/**
	 * This timeout is in millis and is used to decide when the device is
	 * marked as absent
	 */
	protected float absentTimeout = 25000.0f;

	/**
	 * Distance defaults to zero until computed.
	 */
	protected float distance = 0.0f;

	/** Flag indicatig that device is being scanned currently */
	public transient boolean scanning = false;

	/**
	 * Connecting flag
	 */
	protected transient boolean pendingConnect = false;

	/** Last seen time */
	public transient long lastSeen = 0;

	/** Time of last notification */
	public transient long lastNotify = 0;

	/** Time of last update */
	public transient long lastUpdate = 0;

	/**
	 * Merge the data of a newer object into this one
	 * 
	 * @param newer
	 */
	public abstract BleDevice merge(BleDevice newer);

	/**
	 * Bind the Bluetooth device to this object
	 * 
	 * @param btDevice
	 *            The device to bind
	 */
	public abstract BleDevice bindDevice(BluetoothDevice btDevice);

	/**
	 * Reset device to a clean unused state
	 */
	protected abstract void reset();

	/**
	 * Called with the signal strength of each new advertisement.
	 */
	public abstract void updateRssi(final int rssi);

	/**
	 * Read a characteristic
	 * 
	 * @param characteristic
	 *            The charecteristic to be read
	 */
	protected abstract void readCharacteristic(BluetoothGattCharacteristic characteristic);

	/**
	 * Write characteristic
	 * 
	 * @param data
	 *            data to write
	 * @param characteristic
	 */
	protected abstract void writeCharacteristic(byte[] data, BluetoothGattCharacteristic characteristic);

	/**
	 * Write this descriptor to a GATT
	 */
	protected abstract void writeDescriptor(byte[] data, BluetoothGattDescriptor descriptor);

	public abstract void handleCharacteristic(BluetoothGattService service, BluetoothGattCharacteristic characteristic);

	/**
	 * Receives the advertised name, signal strength and manufacturer data of each advertisement.
	 */
	public abstract void onAdvertisement(final String name, final int rssi, final byte[] manufacturerData);

	public abstract void onCharacteristicRead(BluetoothGattCharacteristic characteristic);

	public abstract void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

	/**
	 * Writes the device data to the file; returns whether it was saved.
	 */
	public abstract boolean loadFrom(final File file);

	public abstract boolean isSupported();

	public abstract boolean isConnecting();

	/**
	 * Is device connected?
	 * 
	 * @return True if device is connected, false otherwise
	 */
	public abstract boolean isConnected();

	/**
	 * Enable or disable device
	 */
	public abstract boolean setActive(boolean flag);

	/**
	 * Does this device match the search parameter?
	 */
	public abstract boolean matches(String filter);

	/**
	 * Supply the device with authentication code obtained from user
	 */
	public abstract boolean authenticate(String key);

	/**
	 * Connect to actual physical device
	 */
	public abstract void connect(BluetoothDevice device);

	public abstract String getLabel();

	public abstract void disconnect();

	public abstract void rename(String displayName);

	/** Actual closing of a device */
	public abstract void close();

	public abstract void flush();

	/**
	 * Append note
	 */
	public abstract void appendNote(String note);

	/**
	 * Return detailed description of  device
	 */
	public abstract String describe();

	/**
	 * Get description that fits on line in min size
	 */
	public abstract String summarize();

	/**
	 * Scanning indicates that we are listnening for the advertisments
	 * 
	 * @param scanning
	 */
	public abstract void setScanning(boolean scanning);

	public abstract boolean startRssiPolling();

	public abstract boolean hasPayload();

	public abstract void stopRssiPolling();

	public abstract boolean isReady();

	public abstract void refresh();

	public abstract boolean isPresent();

	public abstract void update();

	/**
	 * Is it about time to initiate data update and notify?
	 */
	public abstract boolean needsUpdate();

	public abstract void startPolling();

	public abstract void stopPolling();

	public abstract void sync();

	/**
	 * Save the data in device
	 */
	public abstract void save();

}
