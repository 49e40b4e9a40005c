package in.peltatia.ble;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import in.peltatia.oort.R;
import in.peltatia.oort.oortApp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

// Runs in background. Scans and manages interface.
public class BleService extends Service {
	final static String logTag = BleService.class.getSimpleName();
	static boolean running = false;

	/** Handler used to run work on another thread. */
	Handler workHandler;
	/** Handler used to schedule scan tasks. */
	Handler scanHandler = null;

	/** Flag - in active connect mode. */
	boolean connectEnabled = false;
	/** The device we will try to connect to - set to
	 * null when we aren't trying to connect to anyone. */
	BleDevice pendingConnect = null;
	/** Whether a scan is pending. */
	boolean scanPending = false;
	/** Whether a connection is in progress. */
	boolean connecting = false;
	/** Whether or not we're in the middle of a hard-reset. */
	boolean resetting = false;
	/** Whether or not Scan has been started. */
	boolean scanning = false;
	/** Whether a beacon alert is visible. */
	volatile boolean notificationShown = false;
	/**
	 * Guards notificationShown together with posting or cancelling the alert, so a clear cannot
	 * interleave with a repost.
	 */
	Object notificationLock = new Object();

	/** Whether initialize() has completed. */
	private boolean inited;

	BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	BluetoothLeScanner leScanner;
	LocationManager locationManager;
	private Thread serviceThread;

	/** Map of device address -> ScannedDevice */
	final Map<String, ScannedDevice> devices = new HashMap<String, ScannedDevice>();

	/** When the service was last restarted because it was killed. */
	long lastRestartTime = 0;

	/** Services we recognize on BLE devices. */
	UUID[] knownServiceUuids = {
			UUID.fromString("00001920-0000-1000-8000-00805f9b34fb"),
			UUID.fromString("0000fee0-494c-4f47-4943-544543480000"),
			UUID.fromString("47e9ee00-47e9-11e4-8939-164230d1df67"),
	};

	/** Binder returned to clients. */
	private final IBinder binder = new LocalBinder(this);

	RecoveryMonitor recoveryMonitor;
	/** The handler that is used to restart the service if it gets closed by the OS for any reason. */
	Handler restartHandler = null;

	/** Scan settings for active mode. */
	ScanSettings activeScanSettings;
	/** Scan settings for passive mode. */
	ScanSettings passiveScanSettings;
	/** Current scan settings. */
	ScanSettings currentScanSettings;
	/** Scan callback. */
	ScanCallback scanCallback;
	/** Legacy scan callback for API levels below 21. */
	BluetoothAdapter.LeScanCallback legacyScanCallback = null;

	static final int idleTimeout = 28398;
	/** How long we spend scanning. */
	static int scanWindow = 4733;

	/** The presence check task posted after start. */
	final Runnable presenceCheckTask = new PresenceCheckTask(this);
	/** The scanner restart task. Runs on a delay. */
	final Runnable startScanTask = new ScanRestartTask(this);

	/** The location provider. */
	String providerName;
	/** The last-known location. */
	Location lastLocation;
	/** Location Listener. */
	final LocationListener locationListener = new LocationFixListener(this);

	/** Bluetooth state changed receiver */
	private final BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);

	/** Devices whose manufacturer data starts with these four bytes are ignored. */
	final byte[] ignoredAdvertPrefix = {76, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 0, 0};

	/** Whether the radio is in low power scan mode. */
	boolean lowPowerMode;
	/** Filters for scanning. */
	List scanFilters;

    /* Initialize service when created. */
	public BleService() {
		// Pre-Lollipop builds get only the legacy callback; scan settings, filters and
		// scanCallback stay null there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activeScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			passiveScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
			// An empty filter list reports every advertisement; recognition happens in
			// handleScanResult.
			scanFilters = new ArrayList();
			scanCallback = new BleScanCallback(this);
		} else {
			legacyScanCallback = new LeScanListener(this);
		}
	}

	public IBinder onBind(Intent intent) {
		Log.d(logTag, "on Bind");
		return binder;
	}

	public boolean onUnbind(Intent intent) {
		Log.e(logTag, "onUnbind!");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(logTag, "Service Started.");
		recoveryMonitor = new RecoveryMonitor(this);
		recoveryMonitor.start();

		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(this.stateReceiver, filter);

		// Cleared before the thread starts; initialize() polls it until the service thread creates
		// the handler.
		workHandler = null;
		serviceThread = new ServiceThread(this, "BleService");
		serviceThread.start();

		running = true;
		scheduleRestart();
		// initialize() can block for about one second waiting for the worker handler.
		initialize();
	}

	private void clearNotification() {
		synchronized (notificationLock) {
			notificationShown = false;
			NotificationManager notificationPane =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationPane.cancelAll();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(logTag, "onStartCommand");
		Log.i(logTag, "Received start id " + startId + ": " + intent);
        /* If the notification screen or mainActivity have instructed us to kill the notification that the beacon alert generated when
         * the view comes into focus, kill it. */
		if (intent != null && intent.getIntExtra("StopNotificationKey", 0) == 1) {
			Log.i(logTag, "CANCEL NOTIFICATION!!");
			clearNotification();
		}
		// A restart alarm reaching a running service only re-arms the next restart and logs the
		// interval since the previous one.
		if (intent != null && intent.getBooleanExtra("ALARM_RESTART_SERVICE_DIED", false)) {
			long now = SystemClock.elapsedRealtime();
			Log.d(logTag, "onStartCommand after ALARM_RESTART_SERVICE_DIED " + now + " [" + (now - lastRestartTime) + "]");
			lastRestartTime = now;
			if (running) {
				Log.d(logTag, "Service already running - return immediately...");
				// Make sure this remains an active thread and doesn't get killed.
				scheduleRestart();
				return START_STICKY;
			}
		}

        /* Service always be running, use START_STICKY. */
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(logTag, "onDestroy");
		super.onDestroy();
		recoveryMonitor.stop();
		Log.i(logTag, "Service Stopping.");

		// Stop scans.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (leScanner != null) {
				leScanner.stopScan(scanCallback);
			}
		} else if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(legacyScanCallback);
		}
		scanning = false;

		// Clean up all scanned devices.
		for (Iterator iterator = devices.entrySet().iterator();
			 iterator.hasNext();) {
			// Entries are removed through the iterator; removing via the map inside this loop
			// would throw ConcurrentModificationException.
			Map.Entry element = (Map.Entry) iterator.next();
			ScannedDevice sd = (ScannedDevice) (element.getValue());
			if (sd.gatt != null) {
				sd.gatt.disconnect();
				sd.gatt.close();
			}
			iterator.remove();
		}

		Log.i(logTag, "Service Stopped.");
		// Cleared before the looper quits, so the wait loop after Looper.loop() in
		// runServiceThread ends at once.
		running = false;
		// Ends the service thread's looper, so the thread finishes.
		workHandler.getLooper().quit();
	}

	/** Perform initialization. Called once at first-start, usually. */
	public synchronized final boolean initialize() {
		Log.d(logTag, "init");

		// A failed attempt leaves inited false, so a later call starts over, including storage
		// init.
		if (inited) {
			Log.i(logTag, "Already inited");
			return true;
		}

		// Load the beacon storage devices.
		BeaconStorage storage = DeviceManager.getInstance();
		storage.attachService(this);
		storage.init();

		connecting = false;
		scanPending = false;
		// Without an application in scanning mode, the service starts with passive low-power
		// settings.
		oortApp application = (oortApp) getApplication();
		if (application != null && application.isScanning()) {
			currentScanSettings = activeScanSettings;
			lowPowerMode = false;
		} else {
			currentScanSettings = passiveScanSettings;
			lowPowerMode = true;
		}

		// wait for workHandler to initialize
		for (int i=100; i > 0 && workHandler == null; i--) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// After 100 sleeps of 10 ms (about one second) without a handler, initialization fails and
		// inited stays false.
		if (workHandler == null) {
			return false;
		}

		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(logTag, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {
			Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Get the LE scanner.
			leScanner = bluetoothAdapter.getBluetoothLeScanner();
			// A missing LE scanner is only logged; startScan and stopScan then skip the Lollipop
			// scanner.
			if (leScanner == null) {
				Log.e(logTag, "Unable to obtain a BluetoothScanner.");
			}
		}

		// Obtain the location provider.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager == null) {
			Log.e(logTag, "Unable to obtain LocationManager.");
		} else {
			// Obtain the best possible location provider.
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// false admits disabled providers, so the last known fix may be stale or null.
			providerName = locationManager.getBestProvider(criteria, false);
			lastLocation = locationManager.getLastKnownLocation(providerName);
		}

		// Runs only once workHandler exists, since scheduleCheck posts to it.
		scheduleCheck(); // Kick off the scanning process.

		inited = true;
		return true;
	}

	/**
	 *  Create a thread to re-instate the service if it gets killed, even when inactive!
	 *  NB: this works via an intent. */
	private void scheduleRestart() {
		// Below KitKat no restart is scheduled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

		//  Instancetiate the intent to start the service again.
		Intent serviceIntent = new Intent(this, BleService.class);
		serviceIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
		serviceIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);

		AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);

		// set a handler the first time round
		if (restartHandler == null) {
			restartHandler = new AlarmRescheduler(this, serviceIntent, alarmService);
			/* if the handler already exists, remove of if from the message queue and post again. */
		} else {
			long now = SystemClock.elapsedRealtime();
			Log.e(logTag, "ALARM_RESTART_SERVICE_REMOVE_MSG " + now + " [" + (now - lastRestartTime) + "]");
			lastRestartTime = now;
			// Dropping message 0 before reposting keeps at most one restart message queued.
			restartHandler.removeMessages(0);
		}
		restartHandler.sendEmptyMessageDelayed(0, 0);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	final void attachLocation(BleDevice beacon) {
		// A beacon without a location takes the last fix whatever its age, even null; an existing
		// one is replaced only by a fix younger than 120 s (120 × 10^9 ns).
		if (beacon.location == null) {
			beacon.location = lastLocation;
		} else if (lastLocation != null && SystemClock.elapsedRealtimeNanos() - lastLocation.getElapsedRealtimeNanos() < (120L * 1000 * 1000 * 1000)) {
			beacon.location = lastLocation;
		}
	}

	public final int getBluetoothState() {
		// Without an adapter Bluetooth reads as off, which makes startScan skip scanning.
		if (bluetoothAdapter == null) {
			return BluetoothAdapter.STATE_OFF;
		} else {
			return bluetoothAdapter.getState();
		}
	}

	public final boolean enableBluetooth() {
		// attempt to enable Bluetooth only if BluetoothAdapter is initialized.
		if (bluetoothAdapter == null) {
			return false;
		}
		return bluetoothAdapter.enable();
	}

	public final void restartRecovery() {
		recoveryMonitor.restart();
	}

	public final boolean isResetting() {
		return resetting;
	}

	public final void scheduleCheck() {
		workHandler.post(new LocationStartTask(this));
	}

	/** Posts a ScanStopper to the worker thread. */
	public final void scheduleStopScan() {
		workHandler.post(new ScanStopper(this));
	}

	public final void enableConnect() {
		connectEnabled = true;
	}

	public final void disableConnect() {
		connectEnabled = false;
		// Closing and clearing the pending device abandons any connection attempt for it.
		if (pendingConnect != null) {
			pendingConnect.close();
			pendingConnect = null;
		}
	}

	public final void switchToPassive() {
		// A stop is posted first because startScan does nothing while a scan is marked running, so
		// new settings need a fresh start.
		this.scheduleStopScan();
		lowPowerMode = true;
		this.disableConnect();
		// Passive windows last 18932 ms against 4733 ms in active mode; scanWindow is static and
		// shared.
		scanWindow = 18932;
		currentScanSettings = passiveScanSettings;

		// With no active devices, scanning stays stopped.
		if (DeviceManager.getInstance().getActiveCount() <= 0) {
			this.scheduleStopScan();
		} else {
			this.scheduleCheck();
		}
	}

	public final void switchToActive() {
		this.scheduleStopScan();
		lowPowerMode = false;
		this.disableConnect();
		scanWindow = 4733;
		currentScanSettings = activeScanSettings;
		this.scheduleCheck();
	}

	public final void connectGatt(BleDevice beacon, android.bluetooth.BluetoothGattCallback callback) {
		workHandler.post(new GattConnectTask(this, beacon, this, callback));
	}

	public final void endConnection() {
		// The connection slot is released at once; the rest of the cleanup runs on the worker
		// thread.
		DeviceManager.getInstance().releaseConnectionSlot();
		workHandler.post(new FinishConnectTask(this));
	}

	public final void showAlertFor(BleDevice beacon) {
		if (!beacon.isSupported()) return;
		// If notification is already visible--don't do anything.
		synchronized(notificationLock) {
			// Test-and-set under the lock, so only one notification thread runs until the alert is
			// cleared.
			if (notificationShown) return;
			notificationShown = true;
		}
		// Obtain user-friendly name.
		String notificationName = beacon.getLabel();

		// Show notification on a non-blocking thread.
		NotificationTask notificationTask = new NotificationTask(this, notificationName);
		// showNotification sleeps between reposts, so it needs its own thread.
		new Thread(notificationTask).start();
	}

	public final void clearAlertFor(BleDevice beacon) {
		if (beacon.isSupported()) {
			clearNotification();
		}
	}

	public final void removeDevice(String macAddress) {
		if (devices.containsKey(macAddress)) {
			devices.remove(macAddress);
		}
	}

	final boolean startScan() {
		boolean retval = true;
		// When already scanning, nothing is started or rescheduled and true is returned.
		if (!scanning) {
			// Delay scanning until the crash recovery process is completed.
			if (recoveryMonitor != null && recoveryMonitor.isRecovering()) {
				Log.w(logTag, "Skipping scan because crash recovery is in progress.");
				// Returning here leaves no restart task scheduled.
				retval = false;
			} else {
				if( getBluetoothState() == BluetoothAdapter.STATE_ON) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// Robust scan / scan after crash.
						if (leScanner != null) {
							leScanner.startScan(scanFilters, currentScanSettings, scanCallback);
							scanning = true;
						}
					} else {
						// The legacy start is tried twice, then the adapter is power-cycled with a
						// 500 ms pause and tried a third time; resetting is true during the cycle.
						boolean status = bluetoothAdapter.startLeScan(legacyScanCallback);
						Log.w(logTag, "StartLeScan returned " + status);
						if (!status) {
							status = bluetoothAdapter.startLeScan(legacyScanCallback);
							Log.w(logTag, "StartLeScan returned " + status);
							if (!status) {
								Log.e(logTag, "We need to restart bluetooth!");
								resetting = true;
								bluetoothAdapter.disable();
								SystemClock.sleep(500);
								bluetoothAdapter.enable();
								resetting = false;
								status = bluetoothAdapter.startLeScan(legacyScanCallback);
								if (status) {
									scanning = true;
								}
								Log.w(logTag, "StartLeScan returned " + status);
							} else {
								scanning = true;
							}

						} else {
							scanning = true;
						}
					}
				} else {
					// Bluetooth off: nothing starts, but the tasks below are still scheduled, so a
					// start is retried after scanWindow.
					scanning = false;
					retval = false;
				}
				// Removing before posting keeps a single pending instance of each task.
				workHandler.removeCallbacks(startScanTask);
				workHandler.removeCallbacks(presenceCheckTask);
				// The restart fires after scanWindow ms (4733 active, 18932 passive); the presence
				// check after 500 ms.
				workHandler.postDelayed(startScanTask, scanWindow);
				workHandler.postDelayed(presenceCheckTask, 500);
			}
		}

		return retval;
	}

	/** Parses the advertising record of a scanned device and updates the device lists. */
	static void handleScanResult(BleService service, ScannedDevice scanned, BluetoothDevice device, int rssi, byte[] scanRecord) {
		boolean known = false;
		DeviceManager manager = DeviceManager.getInstance();
		scanned.lastSeenMillis = System.currentTimeMillis();
		byte[] record = Arrays.copyOf(scanRecord, scanRecord.length);
		int pos = 0;

		// Walk the advertising data structures: length byte, type byte, payload.
		while (pos < record.length - 2) {
			// Each structure is a length byte, a type byte, then length-1 payload bytes; 02 01 06
			// is type 1 with one payload byte. A zero length or one running past the record ends
			// parsing.
			int length = record[pos++] & 0xff;
			if (length == 0 || pos + length > record.length) {
				break;
			}
			byte type = record[pos++];
			switch (type) {
				// Bytes are signed, so 0xFF arrives as -1. A later manufacturer block overwrites
				// an earlier one.
				case -1: {
					// Manufacturer specific data.
					scanned.advertData = Arrays.copyOfRange(record, pos, pos + length - 1);
					pos += length - 1;
					break;
				}
				case 1:
				case 10: {
					pos += length - 1;
					break;
				}
				case 2:
				case 3: {
					// 16-bit service UUIDs.
					while (length > 2) {
						// length still counts the type byte; length 5 yields two UUIDs. Each is
						// little-endian: bytes 34 12 give 0x1234, placed into the Bluetooth base
						// UUID.
						int low = record[pos++] & 0xff;
						int uuid16 = (record[pos++] & 0xff) << 8 | low;
						length -= 2;
						scanned.serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
					}
					break;
				}
				case 6:
				case 7: {
					// 128-bit service UUIDs.
					while (length > 16) {
						// Length 17 holds one UUID; the first eight little-endian bytes form the
						// least significant half. An out-of-range wrap still advances 16 bytes so
						// the loop ends.
						try {
							ByteBuffer buffer = ByteBuffer.wrap(record, pos, 16).order(ByteOrder.LITTLE_ENDIAN);
							long leastSignificant = buffer.getLong();
							long mostSignificant = buffer.getLong();
							UUID uuid = new UUID(mostSignificant, leastSignificant);
							scanned.serviceUuids.add(uuid);
							length -= 16;
							pos += 16;
						} catch (IndexOutOfBoundsException e) {
							length -= 16;
							pos += 16;
						}
					}
					break;
				}
				case 8:
				case 9: {
					// Local name, up to the first zero byte.
					int nameLength;
					// The name stops at the first zero byte or the payload end and is decoded with
					// the platform default charset.
					for (nameLength = 0; nameLength < length - 1 && record[pos + nameLength] != 0; nameLength++) {
					}
					scanned.alias = new String(record, pos, nameLength);
					pos += length - 1;
					break;
				}
				case 22: {
					// Service data with a 16-bit UUID.
					if (length < 3) {
						pos += length - 1;
						break;
					}
					int low = record[pos++] & 0xff;
					int uuid16 = (record[pos++] & 0xff) << 8 | low;
					length -= 2;
					// After removing the two UUID bytes, length-1 is the data size: length 5 gives
					// 2 data bytes.
					byte[] data = Arrays.copyOfRange(record, pos, pos + length - 1);
					scanned.serviceData.put(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)), data);
					Log.i(logTag, "serviceData for: " + String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
					pos += length - 1;
					break;
				}
				default: {
					Log.e(logTag, "Got unknown advert chunk of type: " + type);
					pos += length - 1;
					break;
				}
			}
		}

		byte[] manufacturerData = scanned.advertData;
		// Only the first four entries of ignoredAdvertPrefix are compared; a match drops the
		// advertisement without touching any device state.
		if (manufacturerData == null || manufacturerData.length < 4
				|| manufacturerData[0] != service.ignoredAdvertPrefix[0]
				|| manufacturerData[1] != service.ignoredAdvertPrefix[1]
				|| manufacturerData[2] != service.ignoredAdvertPrefix[2]
				|| manufacturerData[3] != service.ignoredAdvertPrefix[3]) {
			// When service UUIDs are present, recognition rests on them alone and the alias is not
			// checked.
			if (scanned.serviceUuids.size() > 0) {
				for (UUID uuid : (Vector<UUID>) scanned.serviceUuids) {
					for (UUID knownUuid : service.knownServiceUuids) {
						if (uuid.equals(knownUuid)) {
							known = true;
						}
					}
				}
			} else if (scanned.alias != null && scanned.alias.equals("OORT SmartLED")) {
				known = true;
			}
			if (scanned.serviceData != null) {
				if (!known && scanned.serviceData.size() > 0) {
					// This UUID counts only with exactly 12 bytes of manufacturer data.
					if (scanned.serviceData.containsKey(UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB"))
							&& scanned.advertData != null && scanned.advertData.length == 12) {
						known = true;
					}
					if (scanned.serviceData.containsKey(UUID.fromString("00003100-0000-1000-8000-00805F9B34FB"))) {
						known = true;
					}
				}
				// 15-byte manufacturer data alongside service data is recognized by its third
				// byte.
				if (!known && scanned.serviceData.size() > 0 && scanned.advertData != null
						&& scanned.advertData.length == 15) {
					if (scanned.advertData[2] == -96) {
						known = true;
					}
					if (scanned.advertData[2] == -94) {
						known = true;
					}
				}
			}

			if (!known) {
				Log.d(logTag, "Skipping not known device " + device.getAddress());
				if (scanned.advertData != null && scanned.advertData.length > 2) {
					Log.d(logTag, "Skipped: " + scanned.advertData[0] + " "
							+ scanned.advertData[1] + " " + scanned.advertData[2]);
				}
			} else if (service.devices.containsKey(device.getAddress())) {
				// Already seen during this session.
				boolean presenceChanged = false;
				// Only the stored entry's timestamp is refreshed; the newly parsed data in scanned
				// is discarded.
				service.devices.get(device.getAddress()).lastSeenMillis = scanned.lastSeenMillis;
				BleDevice beacon = manager.getDeviceByName(device.getAddress());
				if (beacon != null) {
					beacon.device = device;
					beacon.batteryLevel = rssi;
					service.attachLocation(beacon);
					if (device.getName() != null) {
						beacon.note = device.getName();
					}
					beacon.onAdvertisement(scanned.alias, rssi, scanned.advertData);
					boolean becamePresent;
					// Only the ABSENT to PRESENT transition is reported as becoming present.
					if (beacon.presence == PresenceState.ABSENT) {
						beacon.presence = PresenceState.PRESENT;
						becamePresent = true;
					} else {
						becamePresent = false;
					}
					manager.onDeviceStateChanged(beacon, becamePresent);
				} else {
					BleDevice listed = manager.getDeviceByAddress(device.getAddress());
					if (listed == null) {
						Log.e(logTag, "Got a known beacon, but not in BeaconList!!!");
					} else {
						// lastSeen is stamped once, on the first sighting while connect mode is
						// on.
						if (service.connectEnabled && listed.lastSeen == 0L) {
							listed.lastSeen = System.currentTimeMillis();
							listed.lastNotify = service.devices.size();
						}
						listed.batteryLevel = rssi;
						service.attachLocation(listed);
						if (device.getName() != null) {
							listed.note = device.getName();
						}
						listed.onAdvertisement(scanned.alias, rssi, scanned.advertData);
						if (listed.presence == PresenceState.ABSENT) {
							listed.presence = PresenceState.PRESENT;
							presenceChanged = true;
						}
						manager.onDeviceStateChanged(listed, presenceChanged);
						if (service.connectEnabled && listed.presence == PresenceState.PRESENT
								&& listed.type == DeviceType.GENERIC && !listed.scanning
								&& manager.reserveConnectionSlot()) {
							Log.w(logTag, " Will try to connect " + device.getName() + " " + device.getAddress());
							service.pendingConnect = listed;
							listed.lastUpdate = service.devices.size();
							service.workHandler.post(new DeviceConnectTask(service, listed, device, service));
						}
					}
				}
			} else {
				// First sighting during this session.
				service.devices.put(scanned.device.getAddress(), scanned);
				scanned.active = true;
				scanned.retryCount = 2;
				BleDevice existing = manager.getDeviceByName(scanned.device.getAddress());
				if (existing == null) {
					BleDevice discovered = new GattDevice();
					discovered.note = device.getName();
					discovered.tag = device.getAddress();
					discovered.presence = PresenceState.PRESENT;
					discovered.onAdvertisement(scanned.alias, rssi, scanned.advertData);
					service.attachLocation(discovered);
					manager.addDevice(discovered);
					if (service.connectEnabled) {
						discovered.lastSeen = System.currentTimeMillis();
						discovered.lastNotify = service.devices.size();
					}
					if (service.connectEnabled && manager.reserveConnectionSlot()) {
						service.pendingConnect = discovered;
						discovered.lastUpdate = service.devices.size();
						service.workHandler.post(new DeviceBindTask(service, discovered, device, service));
					}
				} else {
					existing.device = device;
					service.attachLocation(existing);
					existing.onAdvertisement(scanned.alias, rssi, scanned.advertData);
					existing.presence = PresenceState.PRESENT;
					manager.onDeviceStateChanged(existing, true);
				}
			}
		}
	}

	/** Body of the service thread: creates the handlers and runs the looper. */
	static void runServiceThread(BleService service) {
		Log.d(logTag, "threadFunc");
		// The looper prepared here makes both handlers run their work on this thread.
		Looper.prepare();
		service.workHandler = new Handler();
		service.scanHandler = new Handler();
		// Returns only after onDestroy quits the looper.
		Looper.loop();
		while (running) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.e(logTag, "threadFunction looper exited");
		service.stopSelf();
	}

	/** Cancels the pending scan tasks and stops the running scan. */
	static void stopScan(BleService service) {
		// Queued restart and presence tasks are cancelled first so they cannot restart a stopped
		// scan.
		service.workHandler.removeCallbacks(service.startScanTask);
		service.workHandler.removeCallbacks(service.presenceCheckTask);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				if (service.leScanner != null) {
					service.leScanner.stopScan(service.scanCallback);
				}
			} catch (IllegalStateException e) {
				Log.e(logTag, "Got IlegalStateExcption while trying to stop scanning porcess: " + e.toString());
			} catch (Exception e) {
				Log.e(logTag, "Got exception while stopping: " + e.toString());
			}
		} else if (service.bluetoothAdapter != null) {
			try {
				service.bluetoothAdapter.stopLeScan(service.legacyScanCallback);
			} catch (Exception e) {
				// A failing legacy stop triggers the same adapter power cycle as startScan.
				Log.e(logTag, "We need to restart bluetooth!");
				service.resetting = true;
				service.bluetoothAdapter.disable();
				SystemClock.sleep(500L);
				service.bluetoothAdapter.enable();
				service.resetting = false;
			}
		}
		// Cleared even when stopping threw, so the next startScan tries again.
		service.scanning = false;
	}

	/** Clears the connecting flag and starts a pending scan. */
	static void finishConnect(BleService service) {
		service.connecting = false;
		// A scan deferred during a connection starts once it finishes.
		if (service.scanPending) {
			service.startScan();
		}
	}

	/** Repeats the separation alert until it is cleared. */
	static void showNotification(BleService service, String name) {
		Log.i(logTag, "showNotification!!!!!!!!!!!!!!");
		Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer player = new MediaPlayer();
		// The sound's length in ms; a sound that cannot be loaded counts as one second long.
		int soundLength = 1000;
		try {
			player.setDataSource(service.getApplicationContext(), defaultUri);
			player.prepare();
			soundLength = player.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String text = String.format("%s %s", name, service.getString(R.string.separation_notification_alert_txt));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
				.setSmallIcon(R.drawable.element_beacon_black)
				.setContentTitle(service.getString(R.string.separation_alert)).setContentText(text).setSound(defaultUri);
		Intent intent = new Intent(service, BleService.class);
		intent.putExtra("StopNotificationKey", 1);
		builder.setContentIntent(PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		NotificationManager notificationPane = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
		Notification notification = builder.getNotification();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
		notification.priority = Notification.PRIORITY_MAX;
		// Reposts up to 9999 times, sleeping three sound lengths between posts; with the 1000 ms
		// fallback that is 3 s apart.
		for (int attempt = 1; attempt < 10000; attempt++) {
			synchronized (service.notificationLock) {
				// After clearNotification clears the flag, this thread cancels and exits on its
				// next pass, after at most one sleep.
				if (!service.notificationShown) {
					((NotificationManager) service.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
					return;
				}
				// A fixed id makes each repost replace the previous notification.
				notificationPane.notify(12345, notification);
			}
			try {
				Thread.sleep(soundLength * 3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
