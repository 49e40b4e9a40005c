/*
 * Process-wide registry of BLE devices, reached through the lazily created singleton from
 * getInstance. Saved devices are kept under file names and indexed by tag, by type and by tag plus
 * type. Devices seen at runtime are kept apart by address and by kind, under the devicesByAddress
 * lock. A beacon set capped at getMaxConnections also sets how many connections
 * reserveConnectionSlot grants. attachService must run before init or any method that reaches the
 * service field. Listener notices are Runnables posted to the main looper.
 */
package in.peltatia.ble;

import android.app.Service;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This allocates synced BleDevice objects to various places, i.e. it acts as
 * source of truth for the system.
 */
public class DeviceManager extends BeaconStorage {
	private static final String TAG = DeviceManager.class.getSimpleName();
	private static DeviceManager instance = null;
	private BleService service;
	/**
	 * Counts connections reserved but not yet released. reserveConnectionSlot raises it by
	 * compare-and-set, releaseConnectionSlot lowers it, and attachService resets it to zero.
	 */
	private AtomicInteger connectingCount;
	/**
	 * Kept equal to the size of activeDevices by addBeacon and removeBeacon. The connection limit
	 * is this count plus one.
	 */
	private AtomicInteger activeCount;
	private boolean paused;

	public final BleService getService() {
		return service;
	}

	/**
	 * Saved devices by file name. init keys them by directory entry name, registerDevice by
	 * device.tag, and persistDevices writes each entry back to a file named by its key.
	 */
	private Map devicesByFileName;
	/**
	 * Maps each DeviceType to a Vector of saved devices, filled by indexType.
	 */
	private Map devicesByType;
	/**
	 * Maps each tag to a Vector of saved devices. addToTagIndex appends without a duplicate check,
	 * so adding a tag twice lists the device twice.
	 */
	private Map devicesByTag;
	/**
	 * devicesByTagAndType is keyed by tag, underscore and type, for example "home_LIGHT" when the
	 * type prints as LIGHT. devicesByKind maps a DeviceType to runtime devices from addDevice.
	 */
	private Map devicesByTagAndType, devicesByKind;
	/**
	 * Beacon devices by tag; activeCount tracks how many there are.
	 */
	private Map activeDevices;
	/**
	 * Runtime devices keyed by tag string. This map is also the lock object for itself and for
	 * devicesByKind.
	 */
	private final Map devicesByAddress;

	private DeviceManager() {
		this.paused = false;
		this.connectingCount = new AtomicInteger(0);
		this.activeCount = new AtomicInteger(0);
		this.devicesByFileName = new HashMap();
		this.devicesByType = new HashMap();
		this.devicesByTag = new HashMap();
		this.devicesByTagAndType = new HashMap();
		this.devicesByAddress = new HashMap();
		this.devicesByKind = new HashMap();
		this.activeDevices = new HashMap();
	}

	/**
	 * Synchronized on the class, so two threads calling first at the same time still share one
	 * instance.
	 */
	public static synchronized DeviceManager getInstance() {
		if (DeviceManager.instance == null) {
			DeviceManager.instance = new DeviceManager();
		}
		return DeviceManager.instance;
	}

	/**
	 * Loads every saved device file in the "bikons" directory as ABSENT, indexes it, and adds it
	 * as a beacon if supported. LIGHT files are loaded again as LampDevice.
	 */
	@Override
	public final void init() {
		// getDir creates the private directory when it is missing, so the isDirectory test
		// normally passes.
		final File filesDir = service.getDir("bikons", Context.MODE_PRIVATE);
		if (filesDir.isDirectory()) {
			for (String fileName : filesDir.list()) {
				final File file = new File(filesDir, fileName);
				// Each file is read first as a GattDevice, and a null result skips the file. For a
				// LIGHT type the same file is read again as a LampDevice, so the lamp subclass is
				// kept.
				BleDevice received = GattDevice.loadModel(file);
				if (received != null) {
					switch (received.type) {
					case LIGHT: {
						received = LampDevice.loadModel(file);
						break;
					}
					default:
						break;
					}
					// Loaded devices start ABSENT until a scan reports them.
					received.presence = PresenceState.ABSENT;
					this.devicesByFileName.put(fileName, received);
					this.indexTags(received);
					this.indexType(received);
					this.indexTagTypes(received);
					// Only supported devices try for a beacon slot. addBeacon refuses once two are
					// active, so later files in list order get none.
					if (received.isSupported()) {
						this.addBeacon(received);
					}
				}
			}
		}
	}

	/**
	 * Saves each file-name entry to its own file in the "bikons" directory through loadFrom; always
	 * returns true.
	 */
	private boolean persistDevices() {
		final File filesDir = this.service.getDir("bikons",
				Context.MODE_PRIVATE);
		final Set deviceNames = this.devicesByFileName.keySet();
		final Iterator iterator = deviceNames.iterator();
		while (iterator.hasNext()) {
			final String deviceName = (String) iterator.next();
			final BleDevice deviceByName = (BleDevice) this.devicesByFileName
					.get(deviceName);
			// The file is named by the map key, which can differ from the device's tag for entries
			// loaded by init.
			deviceByName.loadFrom(new File(filesDir, deviceName));
		}
		return true;
	}

	/**
	 * Deletes the file named by device.tag from the "bikons" directory, and only when the device
	 * is not connected.
	 */
	private void deleteDeviceFile(final BleDevice deviceByName) {
		if (!deviceByName.isConnected()) {
			final File filesDir = this.service.getDir("bikons",
					Context.MODE_PRIVATE);
			if (filesDir.isDirectory()) {
				final File file = new File(filesDir, deviceByName.tag);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public final void attachService(final Service service) {
		// Resets only the reservation counter. activeCount and the beacon set keep their values
		// across a new service.
		this.connectingCount = new AtomicInteger(0);
		this.service = (BleService) service;
	}

	@Override
	public final File getCacheFile(String name) {
		// Returns the directory that getDir makes, not a file inside it.
		return this.service.getDir(name, Context.MODE_PRIVATE);
	}

	public final void pause() {
		this.paused = true;
		service.scheduleCheck();
	}

	public final void resume() {
		this.paused = false;
		service.scheduleStopScan();
	}

	public final void startAll() {
		// Every saved device is written before the service switches to passive mode.
		this.persistDevices();
		service.switchToPassive();
	}

	public final void startScanning() {
		service.switchToActive();
	}

	public final void enableConnect() {
		service.enableConnect();
	}

	public final void disableConnect() {
		service.disableConnect();
	}

	public final int getBluetoothState() {
		return service.getBluetoothState();
	}

	public final boolean enableBluetooth() {
		return service.enableBluetooth();
	}

	public final boolean isResetting() {
		return service.isResetting();
	}

	public final void forgetAddress(String address) {
		service.removeDevice(address);
	}

	public final void endConnection() {
		service.endConnection();
	}

	public final void resetBluetooth() {
		this.service.restartRecovery();
	}

	/**
	 * Takes a connection slot if one is free, moves the device to CONNECTING and connects it again
	 * for the callback, even one already connected. With no free slot, a device already CONNECTED
	 * or CONNECTING returns false, and any other device with no listener has the callback told on
	 * the main thread.
	 */
	@Override
	public final synchronized boolean updateBeacon(BleDevice device,
			DeviceCallback callback) {
		boolean startNeeded = true;
		// Example: with activeCount 1 and no reservations, the first call reserves slot one and
		// the second slot two. A third call finds 2 < 2 false; it then returns false for a
		// CONNECTED or CONNECTING device, otherwise true.
		if (this.reserveConnectionSlot()) {
			device.presence = PresenceState.CONNECTING;
			// The callback replaces any listener the device already had.
			device.listener = callback;
			device.disconnect();
		} else if (device.presence == PresenceState.CONNECTED
				|| device.presence == PresenceState.CONNECTING) {
			/* Already connected or connecting */
			startNeeded = false;
		} else {
			// The callback is told only when the device has no listener of its own. It is posted
			// so it runs on the main thread, and startNeeded stays true.
			if ((device.listener == null) && (callback != null)) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				Runnable runnable = new ConnectCallbackTask(this, callback,
						device);
				mainHandler.post(runnable);
			}
		}
		return startNeeded;
	}

	public final void connectGatt(BleDevice device,
			BluetoothGattCallback callback) {
		service.connectGatt(device, callback);
	}

	public final Integer countByTag(String tag) {
		Integer tagCount = 0;
		// An unknown tag counts as 0, and duplicate entries in the vector are counted.
		final Vector vector = (Vector) this.devicesByTag.get(tag);
		if (vector != null) {
			tagCount = vector.size();
		}
		return tagCount;
	}

	public final Integer countByTypeAndTag(DeviceType type, String tag) {
		Integer typeAndTagCount = 0;
		// Same key form as indexTagType, so both build tag + '_' + type.
		final String key = tag + '_' + type;
		final Vector vector = (Vector) this.devicesByTagAndType.get(key);
		if (vector != null) {
			typeAndTagCount = vector.size();
		}
		return typeAndTagCount;
	}

	public final BleDevice getDeviceByName(final String name) {
		BleDevice device = null;
		if (this.devicesByFileName.containsKey(name)) {
			device = (BleDevice) this.devicesByFileName.get(name);
		}
		return device;
	}

	public final BleDevice getTaggedDevice(final Integer idx, final DeviceType type, String tag) {
		BleDevice dev = null;
		final String key = tag + '_' + type;
		final Vector devVector = (Vector) this.devicesByTagAndType.get(key);
		// An idx at or past the end gives null instead of throwing.
		if (devVector != null && idx < devVector.size()) {
			dev = (BleDevice) devVector.get(idx);
		}
		return dev;
	}

	/**
	 * Keys the device by device.tag, adds it to the tag, type and tag-type indexes from its
	 * history, and tries for a beacon slot. history must be non-null because indexTags iterates
	 * it. It always returns true.
	 */
	private boolean registerDevice(final BleDevice device) {
		this.devicesByFileName.put(device.tag, device);
		this.indexTags(device);
		this.indexType(device);
		this.indexTagTypes(device);
		if (device.isSupported()) {
			this.addBeacon(device);
		}
		return true;
	}

	public final boolean addTag(final BleDevice device, String tag) {
		boolean added = false;
		// The tag goes into history first, so the registerDevice branch indexes it with any
		// earlier tags. containsValue compares with equals across all saved devices. Both branches
		// return true, then every saved device is persisted.
		device.history.add(tag);
		if (this.devicesByFileName.containsValue(device)) {
			this.addToTagIndex(device, tag);
			indexTagType(device, tag);
			added = true;
		} else {
			this.registerDevice(device);
			added = true;
		}
		this.persistDevices();
		return added;
	}

	public final boolean removeTag(final BleDevice device, String tag) {
		boolean removed = false;
		// The tag is dropped from history and from both tag indexes even if the device never had
		// it. Emptied vectors stay in the maps.
		device.history.remove(tag);
		this.removeFromTagIndex(device, tag);
		this.removeFromTagTypeIndex(device, tag);
		// With no tag left, the device leaves the file-name map, the type index and the beacon
		// set. Its file is deleted unless it is connected.
		if (device.history.size() == 0) {
			this.devicesByFileName.remove(device.tag);
			final Iterator labelIterator = device.history.iterator();
			while (labelIterator.hasNext()) {
				this.removeFromTagIndex(device,
						(String) labelIterator.next());
			}
			final Vector devicesByTypeVector = (Vector) this.devicesByType
					.get(device.type);
			if (devicesByTypeVector != null) {
				devicesByTypeVector.remove(device);
			}
			final Iterator labelIterator2 = device.history.iterator();
			while (labelIterator2.hasNext()) {
				this.removeFromTagTypeIndex(device,
						(String) labelIterator2.next());
			}
			if (device.isSupported()) {
				this.removeBeacon(device);
			}
			this.deleteDeviceFile(device);
		}
		// Returns true whatever was found.
		removed = true;
		return removed;
	}

	public final boolean clearTag(String tag) {
		boolean cleared = false;
		// Returns false only for an unknown tag. Each pass takes element 0 until the vector is
		// empty, so no element is skipped while the list shrinks.
		final Vector devicesByTagVector = (Vector) this.devicesByTag.get(tag);
		if (devicesByTagVector != null) {
			while (devicesByTagVector.size() > 0) {
				final BleDevice deviceByTagVector = (BleDevice) devicesByTagVector
						.get(0);
				devicesByTagVector.remove(deviceByTagVector);
				deviceByTagVector.history.remove(tag);
				this.removeFromTagTypeIndex(deviceByTagVector, tag);
				// A device whose last tag this was leaves the file-name map and the beacon set,
				// and its file goes unless it is connected.
				if (deviceByTagVector.history.isEmpty()) {
					this.devicesByFileName.remove(deviceByTagVector.tag);
					if (deviceByTagVector.isSupported()) {
						this.removeBeacon(deviceByTagVector);
					}
					this.deleteDeviceFile(deviceByTagVector);
				}
			}
			this.devicesByTag.remove(tag);
			cleared = true;
		}
		return cleared;
	}

	public final boolean renameTag(String tagFrom, String tagTo) {
		boolean renamed = false;
		// Runs only when tagFrom exists and tagTo is unused, so two tags are never merged. The
		// same Vector moves to the new key, and each device's history and tag-type entries are
		// rewritten, for example "home_LIGHT" to "work_LIGHT".
		if (!this.devicesByTag.containsKey(tagTo)
				&& this.devicesByTag.containsKey(tagFrom)) {
			final Vector devicesByTagVector = (Vector) this.devicesByTag
					.get(tagFrom);
			this.devicesByTag.remove(tagFrom);
			for (int i = 0; i < devicesByTagVector.size(); ++i) {
				final BleDevice deviceByTagVector = (BleDevice) devicesByTagVector
						.get(i);
				this.removeFromTagTypeIndex(deviceByTagVector, tagFrom);
				deviceByTagVector.history.remove(tagFrom);
				deviceByTagVector.history.add(tagTo);
				this.indexTagType(deviceByTagVector, tagTo);
			}
			this.devicesByTag.put(tagTo, devicesByTagVector);
			renamed = true;
		}
		return renamed;
	}

	/**
	 * Checks every saved device and returns a new Vector. A tag no device carries returns them
	 * all.
	 */
	public final Vector getDevicesWithoutTag(String tag) {
		final Vector result = new Vector();
		final Set deviceNames = this.devicesByFileName.keySet();
		final Iterator iterator = deviceNames.iterator();
		while (iterator.hasNext()) {
			final String name = (String) iterator.next();
			final BleDevice device = (BleDevice) this.devicesByFileName
					.get(name);
			if (!device.history.contains(tag)) {
				result.add(device);
			}
		}
		return result;
	}

	/**
	 * Counts runtime devices from addDevice, not saved ones.
	 */
	public final Integer countByType(DeviceType type) {
		Integer typeCount = 0;
		synchronized (this.devicesByAddress) {
			Vector vector = (Vector) this.devicesByKind.get(type);
			if (vector != null) {
				typeCount = vector.size();
			}
		}
		return typeCount;
	}

	public final BleDevice getDeviceByAddress(String address) {
		BleDevice addrDevice = null;
		synchronized (this.devicesByAddress) {
			if (this.devicesByAddress.containsKey(address)) {
				addrDevice = (BleDevice) this.devicesByAddress.get(address);
			}
			return addrDevice;
		}
	}

	public final BleDevice getDeviceAt(Integer idx, DeviceType type) {
		BleDevice device = null;
		synchronized (this.devicesByAddress) {
			Vector vector = (Vector) this.devicesByKind.get(type);
			if (vector != null && idx < vector.size()) {
				device = (BleDevice) vector.get(idx);
			}
			return device;
		}
	}

	/**
	 * dev.tag is the address key. Adding the same device again replaces the map entry, but
	 * indexKind appends a second kind entry.
	 */
	public final void addDevice(BleDevice dev) {
		synchronized (this.devicesByAddress) {
			this.devicesByAddress.put(dev.tag, dev);
			this.indexKind(dev);
			// The listener is reached by a post to the main looper, so onBeaconFound runs on the
			// main thread and not under this lock.
			if (this.listener != null) {
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				final Runnable runnable = new DeviceAddedTask(this, dev);
				mainHandler.post(runnable);
			}
		}
	}

	/**
	 * Removes the runtime entry and its kind entry. The tag must be present, because the kind
	 * lookup reads the type of the device found.
	 */
	private void removeDevice(final String tag) {
		synchronized (this.devicesByAddress) {
			final BleDevice device = (BleDevice) this.devicesByAddress
					.get(tag);
			final Vector vector = (Vector) this.devicesByKind
					.get(device.type);
			if (vector != null) {
				vector.remove(device);
			}
			this.devicesByAddress.remove(tag);
		}
	}

	public final boolean addDeviceWithTag(BleDevice device, String tag) {
		synchronized (this.devicesByAddress) {
			boolean result = false;
			// A device that is already saved returns false with nothing changed. Otherwise it
			// gains the tag, is registered as a saved device, loses its runtime entry and is
			// persisted, moving it from the address index to the file-name index.
			if (this.devicesByFileName.containsValue(device)) {
				result = false;
			} else {
				// A missing history gets an empty Vector so that registerDevice can iterate it.
				if (device.history == null) {
					device.history = new Vector();
				}
				device.history.add(tag);
				this.registerDevice(device);
				this.removeDevice(device.tag);
				this.persistDevices();
				result = true;
			}
			return result;
		}
	}

	/**
	 * Grants at most activeCount + 1 reservations. With activeCount 2, a count of 2 passes 2 < 3
	 * and moves to 3; the next call sees 3 < 3 fail and only logs.
	 */
	public final boolean reserveConnectionSlot() {
		int currentCount = this.connectingCount.intValue();
		boolean activeConnection = false;
		if (currentCount < activeCount.get() + 1) {
			final int newCount = currentCount + 1;
			// The compare-and-set fails if another thread changed the count after it was read.
			// That call returns false and does not retry.
			activeConnection = this.connectingCount.compareAndSet(
					newCount - 1, newCount);
		} else {
			Log.w(DeviceManager.TAG, "Connected devices: "
					+ this.connectingCount);
		}
		return activeConnection;
	}

	/**
	 * Gives back one reservation. GattConnectTask calls it when connectGatt yields no gatt.
	 */
	public final void releaseConnectionSlot() {
		this.connectingCount.decrementAndGet();
	}

	/**
	 * Fixed cap of 2 on activeDevices, applied by addBeacon.
	 */
	public static int getMaxConnections() {
		return 2;
	}

	public final int getActiveCount() {
		return this.activeCount.get();
	}

	/**
	 * Refuses when two beacons are already active or the device is already among them by equals.
	 * For example, with A and B active, adding C returns false.
	 */
	@Override
	public final boolean addBeacon(BleDevice device) {
		boolean res = false;
		if ((this.activeCount.get() < getMaxConnections())
				&& !this.activeDevices.containsValue(device)) {
			this.activeDevices.put(device.tag, device);
			this.activeCount.incrementAndGet();
			res = true;
		}
		return res;
	}

	@Override
	public final boolean removeBeacon(BleDevice device) {
		boolean disabled;
		// The membership test is by value, but removal is by device.tag key. The count drops only
		// for a device that was a beacon.
		if (this.activeDevices.containsValue(device)) {
			this.activeCount.decrementAndGet();
			this.activeDevices.remove(device.tag);
			disabled = true;
		} else {
			disabled = false;
		}
		return disabled;
	}

	/**
	 * A PRESENT device may be announced, may get an updateBeacon, and has its alert cleared if
	 * supported. An ABSENT device may get the lost notice and always has its alert shown. A
	 * CONNECTING or CONNECTED supported device only has its alert cleared.
	 */
	public final void onDeviceStateChanged(BleDevice dev, boolean isDiscovered) {
		if (dev.presence == PresenceState.PRESENT) {
			// isDiscovered gates only the listener notices; updateBeacon and the alert calls run
			// either way.
			if (isDiscovered && this.listener != null) {
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				final Runnable runnable = new DevicePresentTask(this, dev);
				mainHandler.post(runnable);
			}
			if (dev.isSupported()
					&& !(dev.presence == PresenceState.CONNECTING || dev.presence == PresenceState.CONNECTED)) {
				this.updateBeacon(dev, dev.listener);
			}
		}
		if (dev.presence != PresenceState.ABSENT && dev.isSupported()) {
			service.clearAlertFor(dev);
		}
		if (dev.presence == PresenceState.ABSENT) {
			if (isDiscovered && this.listener != null) {
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				final Runnable runnable = new DeviceAbsentTask(this, dev);
				mainHandler.post(runnable);
			}
			service.showAlertFor(dev);
		}
	}

	public final void upgradeGenericDevices() {
		synchronized (this.devicesByAddress) {
			final Vector devVector = (Vector) this.devicesByKind
					.get(DeviceType.GENERIC);
			BleDevice toNotify = null;
			// i advances only past devices that are still GENERIC. Any other element is removed at
			// i, so the next element moves into the same index.
			for (int i = 0; i < devVector.size();) {
				final BleDevice dev = (BleDevice) devVector.get(i);
				if (dev.type == DeviceType.GENERIC) {
					++i;
				} else {
					// A device whose type changed is closed. It is replaced by a new subclass
					// instance that merges its state, and that instance is added through addDevice
					// under the kind of its real type.
					dev.close();
					switch (dev.type) {
					case LIGHT: {
						toNotify = new LampDevice();
						toNotify.merge(dev);
						// removeDevice clears the vector for dev.type, which is no longer GENERIC,
						// so the GENERIC entry has to be removed here by index.
						devVector.remove(i);
						this.removeDevice(dev.tag);
						// addDevice takes the devicesByAddress lock again; Java monitors are
						// reentrant, so this thread does not block.
						this.addDevice(toNotify);
						break;
					}
					case POWER_MEATER: {
						toNotify = new SocketDevice();
						toNotify.merge(dev);
						devVector.remove(i);
						this.removeDevice(dev.tag);
						this.addDevice(toNotify);
						break;
					}
					case SCALE: {
						toNotify = new ScaleDevice();
						toNotify.merge(dev);
						devVector.remove(i);
						this.removeDevice(dev.tag);
						this.addDevice(toNotify);
						break;
					}
					case PROXIMITY: {
						toNotify = new ObeaconDevice();
						toNotify.merge(dev);
						devVector.remove(i);
						this.removeDevice(dev.tag);
						this.addDevice(toNotify);
						break;
					}
					case TEMP_SENSOR: {
						toNotify = new TemperatureDevice();
						toNotify.merge(dev);
						devVector.remove(i);
						this.removeDevice(dev.tag);
						this.addDevice(toNotify);
						break;
					}
					case THERMOSTAT: {
						toNotify = new SmartThermostat();
						toNotify.merge(dev);
						devVector.remove(i);
						this.removeDevice(dev.tag);
						this.addDevice(toNotify);
						break;
					}
					// A type with no subclass keeps its object and moves from the GENERIC vector
					// to the vector for its own kind.
					default: {
						this.indexKind(dev);
						devVector.remove(dev);
						break;
					}
					}
					// The notice carries toNotify. In the default case toNotify is not reassigned,
					// so it holds the previous replacement, or null if there was none.
					if (this.listener != null) {
						final Handler mainHandler = new Handler(
								Looper.getMainLooper());
						final Runnable runnable = new DeviceUpdatedTask(this,
								toNotify);
						mainHandler.post(runnable);
					}
				}
			}
		}
	}

	/**
	 * Creates the tag's Vector on first use, then appends the device.
	 */
	private void addToTagIndex(final BleDevice device,
			String tag) {
		if (!this.devicesByTag.containsKey(tag)) {
			final Vector labelVector = new Vector();
			this.devicesByTag.put(tag, labelVector);
		}
		final Vector tagVector = (Vector) this.devicesByTag
				.get(tag);
		tagVector.add(device);
	}

	private void indexTags(final BleDevice device) {
		final Iterator labelIterator = device.history.iterator();
		while (labelIterator.hasNext()) {
			final String labelName = (String) labelIterator.next();
			this.addToTagIndex(device, labelName);
		}
	}

	private void indexType(final BleDevice dev) {
		if (!this.devicesByType.containsKey(dev.type)) {
			final Vector devVector = new Vector();
			this.devicesByType.put(dev.type, devVector);
		}
		((Vector) this.devicesByType.get(dev.type)).add(dev);
	}

	private void indexTagType(final BleDevice device, String tag) {
		// Uses the type's toString. String concatenation in countByTypeAndTag and getTaggedDevice
		// yields the same key.
		final String typeName = tag + '_' + device.type.toString();
		if (!this.devicesByTagAndType.containsKey(typeName)) {
			final Vector typeVector = new Vector();
			this.devicesByTagAndType.put(typeName, typeVector);
		}
		((Vector) this.devicesByTagAndType.get(typeName)).add(device);
	}

	private void indexTagTypes(final BleDevice existing) {
		final Iterator labelIterator = existing.history.iterator();
		while (labelIterator.hasNext()) {
			final String labelName = (String) labelIterator.next();
			this.indexTagType(existing, labelName);
		}
	}

	/**
	 * Follows the same create-then-append pattern as indexType, for the runtime kind map. Its
	 * callers hold the devicesByAddress lock.
	 */
	private void indexKind(final BleDevice dev) {
		if (!this.devicesByKind.containsKey(dev.type)) {
			final Vector kindVector = new Vector();
			this.devicesByKind.put(dev.type, kindVector);
		}
		((Vector) this.devicesByKind.get(dev.type)).add(dev);
	}

	/**
	 * Returns true whenever the tag has a vector, even if the device was not in it.
	 */
	private boolean removeFromTagIndex(final BleDevice device,
			String tag) {
		boolean result = false;
		final Vector devicesByTagVector = (Vector) this.devicesByTag.get(tag);
		if (devicesByTagVector != null) {
			devicesByTagVector.remove(device);
			result = true;
		}
		return result;
	}

	/**
	 * Returns true whenever the tag-type key has a vector, even if the device was not in it.
	 */
	private boolean removeFromTagTypeIndex(final BleDevice device,
			String tag) {
		boolean result = false;
		final String key = tag + '_' + device.type.toString();
		final Vector devicesByTagVector = (Vector) this.devicesByTagAndType
				.get(key);
		if (devicesByTagVector != null) {
			devicesByTagVector.remove(device);
			result = true;
		}
		return result;
	}
}
