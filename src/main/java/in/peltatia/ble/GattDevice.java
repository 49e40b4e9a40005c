/*
 * Models a Bluetooth LE device reached over GATT, both as a generic device and as a base whose
 * subclasses hook in. Each connection goes through DeviceManager with a new GattCallbackHandler
 * and is guarded first by a connect watchdog, then a discovery watchdog; setScanning tears all of
 * this down when a link ends. Reads and writes share one FIFO in pendingWrites: only the head is
 * in flight, and each completion pops it and starts the next. Device Information strings set the
 * type, advertised RSSI feeds a five-slot average, and listener events are posted to the main
 * looper.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.UUID;

public class GattDevice extends BleDevice
        implements Serializable {

    /**
     * Returns this same instance after copyFrom, not a new object, so callers keep their reference
     * to the merged device.
     */
    @Override
    public BleDevice merge(BleDevice fresh) {
        return copyFrom(fresh);
    }

    /**
     * reset must run before anything posts or queues, since the handlers, the queue and the
     * watchdog and RSSI runnables are created only there.
     */
    public GattDevice() {
        reset();
    }

    @Override
    protected void reset() {
        // An existing type survives, so a device restored from file or filled by copyFrom keeps
        // its detected type; only a missing one defaults to GENERIC.
        if (type == null)
            type = DeviceType.GENERIC;
        presence = PresenceState.PRESENT;
        // Back-dating by 500 ms means a disconnect() right after reset measures an interval of
        // about 500 ms and sleeps the remaining 500 ms before reconnecting.
        lastUpdateTime = System.currentTimeMillis() -
                ESTIMOTE_UPDATE_INTERVAL;
        // Handlers and runnables are transient and are lost on deserialization, so every load has
        // to rebuild them here; a copy keeps those it has, so tasks already posted stay cancellable.
        if (watchdogHandler == null)
            watchdogHandler = new Handler(Looper.getMainLooper());
        if (rssiHandler == null)
            rssiHandler = new Handler(Looper.getMainLooper());
        if (pendingWrites == null)
            pendingWrites = new LinkedList<PendingWrite>();
        // Thresholds in dBm for rssiToLevel, from weakest to strongest; for example -70 is not
        // below -85 or -75 but is below -60, giving level 3.
        rssiLevel1Threshold = -85;
        rssiLevel2Threshold = -75;
        rssiLevel3Threshold = -60;
        rssiLevel4Threshold = -51;
        rssiBaseline = 0;
        // Zero marks an empty slot, which averageRssi skips.
        rssiHistory = new int[RSSI_HISTORY];
        // The next sample goes into slot 0 of the freshly zeroed history.
        rssiIndex = 0;
        if (rssiTask == null)
            rssiTask = new RssiPoller(this);
        if (connectWatchdogTask == null)
            connectWatchdogTask = new ConnectWatchdog(this);
        if (discoveryWatchdogTask == null)
            discoveryWatchdogTask = new DiscoveryWatchdog(this);
        // Cleared so that disconnect() does not wait on a flag left over from before the reset.
        watchdogActive = false;
    }

    /**
     * Field references are assigned, not duplicated, so byte arrays such as manufacturerData and
     * rawData end up shared with the source object.
     */
    public GattDevice
        copyFrom(BleDevice copy) {
        comment = copy.comment;
        manufacturerData = copy.manufacturerData;
        absentTimeout = copy.absentTimeout;
        reading = copy.reading;
        displayName = copy.displayName;
        history = copy.history;
        enabled = copy.enabled;
        distance = copy.distance;
        presence = copy.presence;
        note = copy.note;
        type = copy.type;
        tag = copy.tag;

        vendor = copy.vendor;
        modelName = copy.modelName;
        label = copy.label;
        firmwareVersion = copy.firmwareVersion;
        device = copy.device;
        serialNumber = copy.serialNumber;
        hardwareVersion = copy.hardwareVersion;
        description = copy.description;
        rawData = copy.rawData;
        batteryLevel = copy.batteryLevel;
        sequence = copy.sequence;

        // reset runs after the copy, so the copied presence is replaced by PRESENT and the RSSI
        // history and thresholds start fresh.
        reset();

        return this;
    }

    /**
     * Returns null on any exception, including a file that holds some other class, since the
     * failed cast is caught as well; a successful load gets its transient state rebuilt by reset
     * before the Location is restored.
     */
    public static BleDevice loadModel(File file) {
        GattDevice model = null;

        try {
            FileInputStream fileIn = new FileInputStream(file);
            ObjectInputStream objectIn = new ObjectInputStream(fileIn);

            model = (GattDevice) objectIn.readObject();
            objectIn.close();

            model.reset();

            Log.e(TAG, "Loades model file from " + file.toString());
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to load model file from " + file.toString());

            return null;
        }

        /* We need to restore the Location data */
        if (model.payload != null) {
            Parcel parcel = Parcel.obtain();
            // The bytes are the ones that loadFrom produced with writeToParcel; unmarshall leaves
            // the read position at the end, so setDataPosition(0) is needed before
            // createFromParcel.
            parcel.unmarshall(model.payload, 0, model.payload.length);
            parcel.setDataPosition(0);
            Location restoredLocation = Location.CREATOR.createFromParcel(
                parcel);
            if (restoredLocation != null) {
                // The fix is stamped with the current elapsed-realtime clock, so its age is
                // measured from the load rather than from the stored value.
                restoredLocation.setElapsedRealtimeNanos(
                    SystemClock.elapsedRealtimeNanos());
                model.location = restoredLocation;
            } else
                Log.e(TAG, "Unable to unparcel the Location object");
        }

        return model;
    }

    /**
     * Writes this object to the file with Java serialization and returns true on success, false if
     * opening or writing throws. The Location is first stored as parcel bytes in payload, the form
     * loadModel reads back.
     */
    @Override
    public final boolean loadFrom(File file) {
        boolean result = false;

        /* We need to save the Location data as binary blob */
        if (location != null) {
            Parcel parcel = Parcel.obtain();
            location.writeToParcel(parcel, 0);
            // When location is null, payload keeps whatever it already held, and that older value
            // is written out.
            payload = parcel.marshall();
            parcel.recycle();
        }

        try {
            FileOutputStream fileOut = new FileOutputStream(file);
            ObjectOutputStream objectOut = new ObjectOutputStream(
                    fileOut);

            // Only non-transient fields are written; handlers, timeouts, the queue and the RSSI
            // state are rebuilt by reset on load.
            objectOut.writeObject(this);
            objectOut.close();

            Log.i(TAG, "Saved model file for " + this.getClass().toString() +
                  " to " + file.toString());

            result = true;
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to save model file for " +
                  this.getClass().toString() + " to " + file.toString());
        }

        return result;
    }

    /**
     * These service and characteristic UUIDs are compared in handleCharacteristic and
     * onCharacteristicRead to decide which reads to queue and which fields a result fills.
     */
    private static final UUID SERVICE_GENERIC_ACCESS =
        UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
    private static final UUID SERVICE_GENERIC_ATTRIBUTE =
        UUID.fromString("00001801-0000-1000-8000-00805F9B34FB");
    private static final UUID SERVICE_DEVICE_INFORMATION =
        UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    private static final UUID SERVICE_BATTERY =
        UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_DEVICE_NAME =
        UUID.fromString("00002A00-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_SYSTEM_ID =
        UUID.fromString("00002A23-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_MODEL_NUMBER =
        UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_SERIAL_NUMBER =
        UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_FIRMWARE_REVISION =
        UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_HARDWARE_REVISION =
        UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_SOFTWARE_REVISION =
        UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_MANUFACTURER_NAME =
        UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_PNP_ID =
        UUID.fromString("00002A50-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_BATTERY_LEVEL =
        UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
    protected static final UUID CLIENT_CONFIG_DESCRIPTOR =
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Offset in milliseconds by which reset back-dates lastUpdateTime.
     */
    private static final long ESTIMOTE_UPDATE_INTERVAL = 500;
    /**
     * Set by setScanning(true) when a link ends; disconnect() measures the reconnect gap from it,
     * and setScanning measures the auto-reconnect window from it.
     */
    private transient long lastUpdateTime;
    /**
     * Not transient, so it survives save and load; it decides whether close() really disconnects
     * and whether setScanning reconnects, and isSupported reports it.
     */
    private boolean autoReconnect = false;

    private transient Handler watchdogHandler;
    /**
     * Set to 12 s and 24 s only in bindDevice and connect; as transient fields they are zero after
     * deserialization until one of those runs.
     */
    protected transient long connectTimeout;
    protected transient long discoveryTimeout;
    protected transient boolean watchdogActive;
    private transient Runnable connectWatchdogTask;
    private transient Runnable discoveryWatchdogTask;

    /**
     * Size of the ring buffer of RSSI samples that updateRssi fills and averageRssi reads.
     */
    private static final int RSSI_HISTORY = 5;
    transient Handler rssiHandler; /* We need explicit this re-initialization! */
    private transient Runnable rssiTask;

    protected transient int[] rssiHistory;
    protected transient int rssiIndex;
    protected transient int rssiLevel1Threshold;
    protected transient int rssiLevel2Threshold;
    protected transient int rssiLevel3Threshold;
    protected transient int rssiLevel4Threshold;
    protected transient int rssiBaseline;

    protected String deviceLabel = null;

    private transient boolean connectInProgress = false;

    /* We need to re-initialize handler table explicitly */
    private transient LinkedList pendingWrites = null;

    /**
     * From here on, subclasses override these hooks and predicates; the base versions do nothing
     * or return false.
     */
    public boolean setPower(boolean force) {
        return false;
    }

    /**
     * Called from sync after the queue is cleared and before the discovery watchdog is armed.
     */
    public void onPrepareDiscovery() {
    }

    /**
     * Called from handleCharacteristic for each characteristic that the routing there passes on.
     */
    public void onServiceCharacteristic(BluetoothGattService service,
            BluetoothGattCharacteristic characteristic) {
    }

    /**
     * Runs after the base class has stored any Device Information or battery value and before the
     * queue head is popped.
     */
    public void onCharacteristicValue(BluetoothGattCharacteristic
            characteristic) {
    }

    /**
     * Runs before the queue head is popped and the next request is issued.
     */
    public void onCharacteristicResult(BluetoothGattCharacteristic
            characteristic, int status) {
    }

    /**
     * Called from setScanning after both watchdogs are stopped and before connect-failed or
     * disconnected is posted.
     */
    public void onDisconnected() {
    }

    /**
     * Last step of onAdvertisement, after name, data and RSSI have been handled.
     */
    public void onBeaconDataUpdated() {
    }

    @Override
    public boolean isPresent() {
        return false;
    }

    @Override
    public boolean setActive(boolean set) {
        return false;
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }

    @Override
    public boolean authenticate(String passkey) {
        return false;
    }

    @Override
    public boolean matches(String value) {
        return false;
    }

    @Override
    public void startPolling() {
    }
    @Override
    public void stopPolling() {
    }

    /**
     * The first poll runs after one second and RssiPoller re-posts itself while gatt is set;
     * always returns true.
     */
    @Override
    public final boolean startRssiPolling() {
        /* Read RSSI once per second */
        rssiHandler.postDelayed(rssiTask, 1000);
        return true;
    }
    @Override
    public final void stopRssiPolling() {
        // removeCallbacks drops every pending post of rssiTask, however many chains were started.
        rssiHandler.removeCallbacks(rssiTask);
    }

    /**
     * ConnectWatchdog runs after connectTimeout unless sync or setScanning removes it first
     * through stopConnectWatchdog.
     */
    private void startConnectWatchdog() {
        Log.w(TAG, "Watchdog initialization (connect)");
        watchdogActive = true;
        // watchdogActive stays true until stopConnectWatchdog, and disconnect() waits up to ten
        // times 400 ms for it to clear.
        watchdogHandler.postDelayed(connectWatchdogTask, connectTimeout);
    }

    private void stopConnectWatchdog() {
        Log.w(TAG, "Watchdog de-initialization (connect)");
        // Clearing the flag is what lets disconnect() stop waiting.
        watchdogHandler.removeCallbacks(connectWatchdogTask);
        watchdogActive = false;
    }

    private void stopDiscoveryWatchdog() {
        // The discovery watchdog has no flag, so this leaves watchdogActive alone.
        Log.w(TAG, "Watchdog de-initialization (discovery)");
        watchdogHandler.removeCallbacks(discoveryWatchdogTask);
    }

    // DEVICE AVAILABILITY AND CONNECTION

    @Override
    public final BleDevice bindDevice(BluetoothDevice device) {
        // Unlike connect, this forces the type back to GENERIC and returns this instance, so the
        // type is rederived from the Device Information reads of the new link.
        this.device = device;
        /* XXX: duplicate */
        this.tag = device.getAddress();
        this.note = device.getName();

        type = DeviceType.GENERIC;

        presence = PresenceState.CONNECTING;

        // Connect watchdog after 12000 ms, discovery watchdog after 24000 ms.
        connectTimeout = 1000 * 12;
        discoveryTimeout = 1000 * 24;

        // A new handler per attempt means a manualDisconnect flag set on an earlier one does not
        // carry over.
        helper = new GattCallbackHandler();
        helper.attachDevice(this);
        DeviceManager.getInstance().connectGatt(this, helper);

        // Here the watchdog is armed after connectGatt has been called.
        startConnectWatchdog();

        return this;

    }

    @Override
    public final void connect(BluetoothDevice device) {
        // Same steps as bindDevice, except that an already known type is kept.
        this.device = device;
        /* XXX: duplicate */
        this.tag = device.getAddress();
        this.note = device.getName();

        if (type == null)
            type = DeviceType.GENERIC;

        presence = PresenceState.CONNECTING;

        connectTimeout = 1000 * 12;
        discoveryTimeout = 1000 * 24;

        helper = new GattCallbackHandler();
        helper.attachDevice(this);
        DeviceManager.getInstance().connectGatt(this, helper);

        startConnectWatchdog();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Removes the device rather than querying it: it stops reconnecting, closes the link, deletes
     * the stored file and has the manager forget the address. Returns only whether the file was
     * deleted.
     */
    @Override
    public final boolean isConnected() {
        // A relative path, resolved against the process working directory.
        File file = new File("bikons/" + tag);

        pendingConnect = false;
        // Cleared before close() so that close takes the real-disconnect branch and setScanning
        // later skips the auto-reconnect.
        this.autoReconnect = false;
        close();

        boolean result = file.delete();

        DeviceManager.getInstance().forgetAddress(tag);

        return result;
    }

    /**
     * Despite its name this starts a new connection. It first blocks the calling thread while a
     * connect watchdog is active or the current helper is marked for manual disconnect, sleeping
     * 400 ms at a time for at most ten tries, about four seconds. It then may sleep up to one more
     * second to keep the reconnect gap.
     */
    @Override
    public synchronized void disconnect() {
        int count = 0;
        while (count < 10 && (watchdogActive ||
                (helper != null && helper.manualDisconnect))) {
            Log.d(TAG, "Waiting for watchdog to do its duty");
            try {
                SystemClock.sleep(400);
                count++;
            } catch (Exception e) {
            }
        }
        // Reached only when all ten waits ran out: if the flag clears after the third sleep, count
        // is 3 and the reconnect goes ahead; if it never clears, count is 10 and connect-failed is
        // posted instead.
        if (count >= 10)
            notifyConnectFailed();
        else {
            pendingConnect = true;
            connectInProgress = true;
            helper = new GattCallbackHandler();
            helper.attachDevice(this);
            // For example, with lastUpdateTime 300 ms ago the call sleeps 700 ms; a negative
            // interval, after the wall clock moved back, skips the sleep.
            long interval = System.currentTimeMillis() - lastUpdateTime;
            /* Keep at least a second between disconnection and reconnect */
            if (interval >= 0 && interval < 1000)
                SystemClock.sleep(1000 - interval);
            // Armed before the connect is handed to the service thread, which may finish it first.
            startConnectWatchdog();
            DeviceManager.getInstance().connectGatt(this, helper);
        }
    }

    @Override
    public void refresh() {
        // Clearing pendingConnect lets the next update() close the link once its data is known.
        pendingConnect = false;
    }

    @Override
    public final void close() {
        Log.i(TAG, "Got willfull disconnection request ("
                + presence.toString() + ")");

        // With pendingConnect cleared, update() is free to close again.
        pendingConnect = false;

        /* If auto-reconnect was disabled, this time we really
           want to disconnect from the damned thing */
        if (!autoReconnect) {
            Log.i(TAG, "Will willfully disconnect");
            if (gatt != null) {
                // The listener is cleared before disconnecting, so notifier tasks already posted
                // find it null and skip their callbacks.
                listener = null;
                gatt.disconnect();
            }
            else
                Log.e(TAG, "Willfull disconnection disposition failed");
        }

        /* We are in a "connecting" state, and there was a
           disconnect request */
        if (presence == PresenceState.CONNECTING) {
            // No link exists yet in this state. manualDisconnect makes the later setScanning skip
            // gatt.close and the disconnected notice, and it makes disconnect() wait.
            if (helper != null)
                helper.manualDisconnect = true;
            Log.e(TAG, "Emulating device disconnection");
            DeviceManager.getInstance().endConnection();
            presence = PresenceState.PRESENT;
            // Runs the link teardown directly; with false, lastUpdateTime is left unchanged.
            setScanning(false);
        }
    }

    // DEVICE PRESENCE AND STATUS

    @Override
    public String describe() {
        return "element_generic_black";
    }

    @Override
    public String summarize() {
        return "generic_title";
    }

    @Override
    public void flush() {
        // Only posts init-completed to the main looper.
        notifyInitCompleted();
    }

    // DEVICE COMMUNICATION AND CONTROL

    @Override
    public final void sync() {
        // The link is up, so the connect watchdog is removed and watchdogActive is cleared.
        stopConnectWatchdog();

        /* Drop what was queued while there was no link: nothing would start it */
        synchronized (pendingWrites) {
            pendingWrites.clear();
        }

        onPrepareDiscovery();

        DeviceManager.getInstance().onDeviceStateChanged(this, false);

        // For a GENERIC device whose label and firmwareVersion are both known, hasPayload also
        // sets scanning and calls close(). The discovery watchdog is armed only while data is
        // still missing.
        if (!hasPayload()) {
            Log.w(TAG, "Watchdog initialization (discovery)");
            watchdogHandler.postDelayed(discoveryWatchdogTask, discoveryTimeout);
        }

        // Posted whether or not the discovery watchdog was armed.
        notifyDiscoveryCompleted();
    }

    /**
     * Teardown after a link ends, in a fixed order: clear the queue, stop both watchdogs, run the
     * subclass hook, then notify. With no helper it posts connect-failed; with a helper marked for
     * manual disconnect it skips close and notice, since close() already handled those; otherwise
     * it closes gatt and posts disconnected.
     */
    @Override
    public final void setScanning(boolean wasConnected) {
        if (wasConnected)
            lastUpdateTime = System.currentTimeMillis();

        synchronized (pendingWrites) {
            pendingWrites.clear();
        }

        /* Clean up after connection */
        stopConnectWatchdog();
        stopDiscoveryWatchdog();

        onDisconnected();

        if (helper == null)
            notifyConnectFailed();
        else if (!helper.manualDisconnect) {
            if (gatt != null)
                gatt.close();
            notifyDisconnected();
        }
        // Both are dropped, so processQueue and RssiPoller stop acting until a new connection sets
        // them.
        gatt = null;
        helper = null;

        // absentTimeout is compared with a millisecond difference. With true passed,
        // lastUpdateTime was just set, so the gap is near zero and, when auto-reconnect is on, the
        // reconnect always fires; for example, with absentTimeout 10000 the window is 30 s.
        if (this.autoReconnect && (System.currentTimeMillis() -
                lastUpdateTime < 3.f * absentTimeout))
            DeviceManager.getInstance().updateBeacon(this, listener);
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public boolean hasPayload() {
        // Any type other than GENERIC reports its data as complete at once; GENERIC needs both
        // label and firmwareVersion, which onCharacteristicRead fills from the manufacturer name
        // and the model number.
        if (type == DeviceType.GENERIC) {
            if (label == null || firmwareVersion == null)
                return false;
            else {
                // Returning true here also has a side effect: the link is closed, which callers
                // such as sync and update trigger just by asking.
                scanning = true;
                close();
            }
        }

        return true;
    }

    @Override
    public void rename(String nick) {
    }

    @Override
    public void appendNote(String data) {
    }

    @Override
    public final void onAdvertisement(String name, int rssi, byte[] data) {
        // The advertised name becomes comment, which getLabel prefers; two name prefixes are
        // replaced by one fixed label.
        if (name != null) {
            if (name.startsWith("WiT Power"))
                comment = "Acme Plug";
            else if (name.startsWith("EM750"))
                comment = "Acme Plug";
            else
                comment = name;

            new Handler(Looper.getMainLooper()).post(
                new NoopCallbackTask(this, this));
        }

        if (data != null) {
            manufacturerData = data;
            new Handler(Looper.getMainLooper()).post(new DeviceDataNotifier(
                this, this));
        }

        /* Beacon proximity in range update */
        if (rssi != 0) {
            updateRssi(rssi);

            int avgrssi = averageRssi();
            notifyRssiLevel(avgrssi, rssiToLevel(avgrssi));
            /* The argument below is a dBm value */
            notifyRssi(avgrssi);
        }

        // Runs on every advertisement, even one with no name, no data and no RSSI.
        onBeaconDataUpdated();
    }

    /**
     * Logs the prefix, a space, then each byte as two lowercase hex digits and a space; a byte of
     * -1 prints as ff.
     */
    public static void logHexDump(byte[] data, String tag) {
        StringBuilder sb = new StringBuilder();

        sb.append(tag);
        sb.append(" ");
        for (byte b : data)
            sb.append(String.format("%02x ", b));

        Log.i(TAG, sb.toString());
    }

    /* Subclasses read the battery level and handle the other services
       themselves; the generic device reads the device information. */
    @Override
    public final void handleCharacteristic(BluetoothGattService service,
            BluetoothGattCharacteristic characteristic) {
        // This is an exact class match, so every subclass takes this branch. There, Device
        // Information characteristics go to onServiceCharacteristic, while battery characteristics
        // other than the level are dropped.
        if (!getClass().equals(GattDevice.class)) {
            if (service.getUuid().equals(SERVICE_BATTERY)) {
                if (characteristic.getUuid().equals(CHAR_BATTERY_LEVEL))
                    readCharacteristic(characteristic);
            } else
                onServiceCharacteristic(service, characteristic);
        } else {
            // For the plain class, only the eight listed Device Information characteristics are
            // queued for reading, yet every characteristic is still passed to
            // onServiceCharacteristic.
            if (service.getUuid().equals(SERVICE_DEVICE_INFORMATION)) {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(CHAR_SYSTEM_ID) ||
                        uuid.equals(CHAR_MODEL_NUMBER) ||
                        uuid.equals(CHAR_SERIAL_NUMBER) ||
                        uuid.equals(CHAR_FIRMWARE_REVISION) ||
                        uuid.equals(CHAR_HARDWARE_REVISION) ||
                        uuid.equals(CHAR_SOFTWARE_REVISION) ||
                        uuid.equals(CHAR_MANUFACTURER_NAME) ||
                        uuid.equals(CHAR_PNP_ID))
                    readCharacteristic(characteristic);
            }
            onServiceCharacteristic(service, characteristic);
        }
    }

    @Override
    public final void update() {
        /* XXX: We need to disconnect */
        if (hasPayload()) {
            stopDiscoveryWatchdog();
            notifyDiscoveryCompleted();
            notifyReady();
        }

        // pendingConnect, set by disconnect(), keeps the link open; close, refresh and isConnected
        // clear it.
        if (!pendingConnect && (hasPayload() || scanning)) {
            Log.i(TAG, "Will disconnect on command: " + type);
            close();
            presence = PresenceState.PRESENT;
        }
    }

    // PENDING QUEUE HANDLING

    @Override
    public final void onCharacteristicRead(BluetoothGattCharacteristic
            characteristic) {
        // The fields here do not follow the characteristic names: the manufacturer name goes into
        // label, the model number into firmwareVersion, the firmware revision into vendor, the
        // hardware revision into modelName and the serial number into hardwareVersion. The type
        // detection below depends on exactly this mapping.
        if (characteristic.getService().getUuid().equals(
                SERVICE_DEVICE_INFORMATION)) {
            if (characteristic.getUuid().equals(CHAR_SYSTEM_ID))
                rawData = characteristic.getValue();
            if (characteristic.getUuid().equals(CHAR_MODEL_NUMBER))
                firmwareVersion = characteristic.getStringValue(0);
            if (characteristic.getUuid().equals(CHAR_SERIAL_NUMBER))
                hardwareVersion = characteristic.getStringValue(0);
            if (characteristic.getUuid().equals(CHAR_FIRMWARE_REVISION))
                vendor = characteristic.getStringValue(0);
            if (characteristic.getUuid().equals(CHAR_HARDWARE_REVISION))
                modelName = characteristic.getStringValue(0);
            if (characteristic.getUuid().equals(CHAR_SOFTWARE_REVISION))
                description = characteristic.getStringValue(0);
            if (characteristic.getUuid().equals(CHAR_MANUFACTURER_NAME))
                label = characteristic.getStringValue(0);
            if (characteristic.getUuid().equals(CHAR_PNP_ID))
                serialNumber = characteristic.getStringValue(0);

            // Posts DataUpdatedNotifier after every Device Information read; that task calls
            // onDeviceLost on the device listener and onScanStopped on the manager listener.
            notifyDataUpdated();

            DeviceType newType;

            // Detection runs on each Device Information read, in this order: the advertised-name
            // prefix, then label-only prefixes, then label and model-number pairs. The pairs need
            // firmwareVersion, so until the model number arrives they yield GENERIC.
            if (comment != null && comment.startsWith("Body Scale"))
                newType = DeviceType.SCALE;
            else if (label == null)
                newType = DeviceType.GENERIC;
            else {
                if (label.startsWith("Fitbit"))
                    newType = DeviceType.WRISTBAND;
                else if (label.startsWith("Gunitech"))
                    newType = DeviceType.LIGHT;
                else if (label.startsWith("Wittech Company Ltd."))
                    newType = DeviceType.POWER_MEATER;
                else {
                    if (firmwareVersion == null)
                        newType = DeviceType.GENERIC;
                    else if (label.startsWith("JAALEE") &&
                             firmwareVersion.startsWith("JAALEE BEACON"))
                        newType = DeviceType.PROXIMITY;
                    else if (label.startsWith("jaalee") &&
                             firmwareVersion.startsWith("JAALEE BEACON"))
                        newType = DeviceType.PROXIMITY;
                    else if (label.startsWith("Thing SA")) {
                        if (firmwareVersion.startsWith("Oort iTemp"))
                            newType = DeviceType.TEMP_SENSOR;
                        else if (firmwareVersion.startsWith("oort thermometer"))
                            newType = DeviceType.TEMP_SENSOR;
                        else if (firmwareVersion.startsWith("Oort Lamp"))
                            newType = DeviceType.LIGHT;
                        else if (firmwareVersion.startsWith("oort Lamp"))
                            newType = DeviceType.LIGHT;
                        else if (firmwareVersion.startsWith("oort FindMe"))
                            newType = DeviceType.PROXIMITY;
                        else
                            newType = DeviceType.GENERIC;
                    }
                    else if (label.startsWith("ELP") &&
                             firmwareVersion.startsWith("EM750"))
                        newType = DeviceType.POWER_MEATER;
                    else if (label.startsWith("OORT")) {
                        if (firmwareVersion.startsWith("OORT SmartLED"))
                            newType = DeviceType.LIGHT;
                        else if (firmwareVersion.startsWith("OORT SmartFinder")) {
                            sequence = BeaconInfo.count - 1;
                            newType = DeviceType.PROXIMITY;
                        }
                        else if (firmwareVersion.startsWith("OORT SmartThermostat"))
                            newType = DeviceType.THERMOSTAT;
                        else
                            newType = DeviceType.GENERIC;
                    }
                    else if (label.startsWith("EUROtronic") &&
                             firmwareVersion.startsWith("Comet Blue"))
                        newType = DeviceType.THERMOSTAT;
                    else
                        newType = DeviceType.GENERIC;
                }
            }
            // A GENERIC result is never written back, so a type once detected is only replaced by
            // another detected type.
            if (newType != DeviceType.GENERIC) {
                Log.i(TAG, String.format(
                      "Detected beacon type in %f seconds (%s) [%d -> %d]",
                      (System.currentTimeMillis() - lastSeen)/1000.f,
                      newType.toString(),
                      lastNotify, lastUpdate));
                type = newType;
                DeviceManager.getInstance().upgradeGenericDevices();
            }
        }

        if (characteristic.getService().getUuid().equals(SERVICE_BATTERY)) {
            // Unsigned 8-bit value at offset 0, so a byte of 0x64 reads as 100 and the range is 0
            // to 255.
            if (characteristic.getUuid().equals(CHAR_BATTERY_LEVEL))
                reading = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        }

        onCharacteristicValue(characteristic);

        // The head is taken to be the request this result answers; each queued request must
        // produce one completion here or in onCharacteristicWrite or save, otherwise the queue
        // stops advancing.
        synchronized (pendingWrites) {
            pendingWrites.poll();
        }

        processQueue();
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGattCharacteristic
            characteristic, int status) {
        // A write's result reaches the subclass hook before the queue moves on.
        onCharacteristicResult(characteristic, status);

        synchronized (pendingWrites) {
            pendingWrites.poll();
        }

        processQueue();
    }

    @Override
    public final void save() {
        // Pops the head and issues the next request without storing any value.
        synchronized (pendingWrites) {
            pendingWrites.poll();
        }

        processQueue();
    }

    @Override
    protected final void writeCharacteristic(byte[] data,
            BluetoothGattCharacteristic
            characteristic) {
        // The request starts at once only when it is the sole entry, meaning nothing else is in
        // flight; otherwise it waits for the completions of those ahead. The lock is reentrant, so
        // calling processQueue while holding it is allowed.
        PendingWrite pending = new PendingWrite(this);

        pending.characteristic = characteristic;
        pending.value = data;

        synchronized (pendingWrites) {
            pendingWrites.add(pending);
            if (pendingWrites.size() == 1)
                processQueue();
        }
    }

    @Override
    protected final void readCharacteristic(BluetoothGattCharacteristic
            characteristic) {
        PendingWrite pending = new PendingWrite(this);

        pending.characteristic = characteristic;
        // A null value marks this entry as a read for processQueue.
        pending.value = null;

        synchronized (pendingWrites) {
            pendingWrites.add(pending);
            if (pendingWrites.size() == 1)
                processQueue();
        }
    }

    @Override
    protected final void writeDescriptor(byte[] data,
                                         BluetoothGattDescriptor descriptor) {
        PendingWrite pending = new PendingWrite(this);

        pending.descriptor = descriptor;
        pending.value = data;

        synchronized (pendingWrites) {
            pendingWrites.add(pending);
            if (pendingWrites.size() == 1)
                processQueue();
        }
    }

    /**
     * Issues the head request without removing it; removal is left to the completion handlers.
     * With no gatt the entry stays queued until sync or setScanning clears it.
     */
    private void processQueue() {
        PendingWrite pending;

        synchronized (pendingWrites) {
            pending = (PendingWrite) pendingWrites.peek();
        }

        if (gatt == null || pending == null)
            return;

        if (pending.characteristic != null) {
            if (pending.value == null) {
                gatt.readCharacteristic(pending.characteristic);
                Log.i(TAG, "Processed and read characteristic: " +
                       pending.characteristic.getUuid().toString());
            } else {
                pending.characteristic.setValue(pending.value);
                pending.characteristic.setWriteType(
                        pending.characteristic.getWriteType());
                gatt.writeCharacteristic(pending.characteristic);
                Log.i(TAG, "Processed and wrote characteristic: " +
                       pending.characteristic.getUuid().toString());
                logHexDump(pending.value, "Data dump: :");
            }
        }

        if (pending.descriptor != null) {
            if (pending.value != null) {
                // Notifications on the descriptor's characteristic are enabled locally before the
                // descriptor value is written, on every descriptor write.
                gatt.setCharacteristicNotification(
                        pending.descriptor.getCharacteristic(), true);
                pending.descriptor.setValue(pending.value);
                gatt.writeDescriptor(pending.descriptor);
            }
        }
    }

    protected final boolean isQueueEmpty() {
        return pendingWrites.isEmpty();
    }

    // RSSI DECIPHERING AND PRESENCE TRACKING

    private final class RssiPoller implements Runnable {
        final GattDevice device;

        RssiPoller(GattDevice _device) {
            device = _device;
        }

        /**
         * readRemoteRssi is asynchronous, so the average reported here comes from samples already
         * in the history. The chain ends at the first run after gatt becomes null, because nothing
         * re-posts it then.
         */
        @Override
        public final void run() {
            if (gatt != null) {
                gatt.readRemoteRssi();
                int rssi = averageRssi();
                int level = rssiToLevel(rssi);
                notifyRssiLevel(rssi, level);
                /* The argument below is dBm value */
                notifyRssi(rssi);
                /* Re-enqueue */
                rssiHandler.postDelayed(this, 1000);
            }
        }
    }

    @Override
    public final void updateRssi(int rssi) {
        // The latest raw value is also kept in batteryLevel, which averageRssi falls back to when
        // every slot is empty.
        this.batteryLevel = rssi;
        // The index wraps after five samples, so the sixth sample overwrites slot 0, the oldest.
        if (rssiIndex >= RSSI_HISTORY)
            rssiIndex = 0;
        rssiHistory[rssiIndex++] = rssi;
    }

    /**
     * Integer division truncates toward zero: samples -70 and -81 sum to -151, giving -75 rather
     * than -76.
     */
    private int averageRssi() {
        int average = 0;
        int samples = 0;
        for (int i = 0; i < RSSI_HISTORY; ++i)
            if (rssiHistory[i] != 0) {
                average += rssiHistory[i];
                samples++;
            }
        if (samples == 0)
            return batteryLevel;

        return average/samples;
    }

    private int rssiToLevel(int rssi) {
        // Comparisons are strict, so a value equal to a threshold moves up a level: -85 gives 2,
        // -51 gives 5, and anything below -85 gives 1.
        return rssi < rssiLevel1Threshold ? 1 :
               rssi < rssiLevel2Threshold ? 2 :
               rssi < rssiLevel3Threshold ? 3 :
               rssi < rssiLevel4Threshold ? 4 : 5;
    }

    // EVENT NOTIFIERS

    final void notifyDiscoveryCompleted() {
        // Every notifier posts to the same main looper, so the tasks run on the main thread in the
        // order they were posted.
        new Handler(Looper.getMainLooper()).post(
            new DiscoveryCompletedCallbackTask(this, this));
    }

    final void notifyDisconnected() {
        new Handler(Looper.getMainLooper()).post(new DisconnectedCallbackTask(
                this, this));
    }

    final void notifyReady() {
        new Handler(Looper.getMainLooper()).post(new DeviceReadyCallbackTask(this,
                this));
    }

    final void notifyInitCompleted() {
        Log.w(TAG, "Will signal initialization completed");

        new Handler(Looper.getMainLooper()).post(new InitCompletedCallbackTask(this,
                this));
    }

    private void notifyConnectFailed() {
        new Handler(Looper.getMainLooper()).post(new ConnectFailedCallbackTask(this,
                this));
    }

    final void notifyRssiLevel(int rssi, int level) {
        // The task calls onRangeChanged with the averaged RSSI and its level from 1 to 5.
        new Handler(Looper.getMainLooper())
                .post(new ValueChangedNotifier(this, this, rssi, level));
    }

    final void notifyRssi(int rssi) {
        new Handler(Looper.getMainLooper()).post(new LevelNotifier(this, this,
                rssi));
    }

    final void notifyDataUpdated() {
        new Handler(Looper.getMainLooper()).post(new DataUpdatedNotifier(this,
                this));
    }

    final void notifyCharacteristicUpdate() {
        // Posts ConnectRunner, which calls the listener's onConnected.
        new Handler(Looper.getMainLooper()).post(new ConnectRunner(this, this));
    }

    public final boolean setAutoReconnect(boolean reconnect) {
        // The manager registers the device when the flag is set and removes it otherwise; the
        // return value is simply the new flag.
        autoReconnect = reconnect;

        BeaconStorage manager = DeviceManager.getInstance();

        if (autoReconnect)
            manager.addBeacon(this);
        else
            manager.removeBeacon(this);

        return autoReconnect;
    }

    @Override
    public final boolean isSupported() {
        return autoReconnect;
    }

    @Override
    public String getLabel() {
        // Name precedence is the advertised name, then displayName, then the name the system
        // reported, then a fixed fallback; empty strings count as missing.
        if (this.comment != null && this.comment.length() > 0)
            return this.comment;

        if (this.displayName != null && this.displayName.length() > 0)
            return this.displayName;

        if (note != null && note.length() > 0)
            return note;

        return "Unknown Name";
    }

    protected static byte[] toNullTerminatedBytes(String s) {
        byte[] nullTerminatedBytes = null;
        byte[] inputBytes;
        try {
            inputBytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        // Two zero bytes are appended, so "ab" becomes 0x61 0x62 0x00 0x00; UTF-8 is always
        // supported in Java, so the null return does not occur in practice.
        nullTerminatedBytes = new byte[inputBytes.length + 2];
        System.arraycopy(inputBytes, 0, nullTerminatedBytes, 0,
                inputBytes.length);
        nullTerminatedBytes[inputBytes.length] = '\0';
        nullTerminatedBytes[inputBytes.length + 1] = '\0';
        return nullTerminatedBytes;
    }

    static final String TAG = GattDevice.class.getSimpleName();

}
