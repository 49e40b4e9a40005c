/*
 * Robolectric tests that run the app's BleService against Peripheral objects made by Devices.
 * startedService waits until the app has bound the service and a scan callback is registered;
 * await keeps idling the main looper while it polls, because the service's results are delivered
 * there. Tests then make peripherals advertise, record DeviceManager's listener calls in Beacons
 * and check identification of each kind, the legacy and restarted scan paths, that one scan runs
 * at a time, presence timeouts and the recovery monitor's Bluetooth restart. Each test that
 * changes SDK_INT puts the real value back in finally.
 */
package in.peltatia.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.peltatia.oort.TestoortApp;
import in.peltatia.oort.oortApp;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/**
 * The app Robolectric creates for each test starts the service itself, as the first test checks.
 */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    /** Polls (running the main looper) until done, for at most about 10 s. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms make the 10 s limit; idling before each sleep lets posted work
        // bring the condition about.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On timeout the failure carries the given description.
        assertTrue(what, done.getAsBoolean());
        // One more idle runs work that the step meeting the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean scanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Counts a callback on the newer LE scanner or one registered through the adapter's older
        // LE scan call; && binds tighter than ||.
        return adapter.getBluetoothLeScanner() != null
                && !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()
                || !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    /** The app's service once bound and scanning. */
    static BleService startedService() throws InterruptedException {
        oortApp app = (oortApp) RuntimeEnvironment.getApplication();
        // Binding sets bleService, but scanning starts later, so both are awaited.
        await("service bound", () -> app.bleService != null);
        await("scanning", BleServiceTest::scanning);
        return app.bleService;
    }

    static Peripheral[] allKinds() {
        // One peripheral of each kind, in the order KINDS and the names in kindOf follow.
        return new Peripheral[] {Devices.socket("00:11:22:33:44:01"), Devices.thermostat("00:11:22:33:44:02"),
                Devices.scale("00:11:22:33:44:03"), Devices.temperatureSensor("00:11:22:33:44:04"),
                Devices.proximityTag("00:11:22:33:44:05")};
    }

    static final Class<?>[] KINDS = {SocketDevice.class, SmartThermostat.class, ScaleDevice.class,
            TemperatureDevice.class, ObeaconDevice.class};

    /** The class the app must give the stand-in (KINDS in the order of allKinds). */
    static Class<?> kindOf(Peripheral p) {
        String[] names = {"WiT Power", "OORT Thermostat", "Body Scale", "oort thermometer", "OORT SmartFinder"};
        // A name's index picks the class: "OORT Thermostat" is index 1, SmartThermostat; an
        // unknown name gives -1 and the array access throws.
        return KINDS[java.util.Arrays.asList(names).indexOf(p.name)];
    }

    /** Advertises until the service has identified each device as its kind. */
    static void awaitIdentified(Peripheral... devices) throws InterruptedException {
        await("identified", () -> {
            boolean done = true;
            for (Peripheral p : devices) {
                // Every device advertises again each round, and &= rather than && keeps the loop
                // going over all of them even after one is not yet identified.
                p.advertise();
                done &= kindOf(p).isInstance(DeviceManager.getInstance().getDeviceByAddress(p.address));
            }
            return done;
        });
    }

    /** Records the BeaconListener calls, as the screens that implement it get them. */
    static final class Beacons implements BeaconListener {
        /**
         * A synchronized list, so calls can be recorded from any thread while the test counts
         * them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        public void onBeaconFound() { calls.add("found"); }
        public void onBeaconLost() { calls.add("lost"); }
        /**
         * The recorded words are the ones the tests count: "appeared" for a device coming back and
         * "upgraded" for an identified one.
         */
        public void onScanStopped() { calls.add("stateUpdated"); }
        public void onScanStarted() { calls.add("appeared"); }
        public void onBeaconUpdated() { calls.add("upgraded"); }
        /**
         * Counts over a copy so the list is not iterated while a call is being added.
         */
        int count(String call) { return Collections.frequency(new ArrayList<>(calls), call); }
    }

    @Test
    public void appStartsTheServiceWhichScansAndIdentifiesEachKind() throws Exception {
        oortApp app = (oortApp) RuntimeEnvironment.getApplication();
        // Starting the app asked for BleService to be started.
        assertEquals(BleService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        BleService service = startedService();
        // The service the app holds is the one the test app keeps.
        assertSame(TestoortApp.service.get(), service);
        Beacons beacons = new Beacons();
        DeviceManager manager = DeviceManager.getInstance();
        manager.listener = beacons;

        Peripheral[] devices = allKinds();
        Peripheral.inRange(devices);
        await("all sighted", () -> beacons.count("found") == devices.length);
        // Before connecting is enabled each sighted device is still a plain GattDevice.
        for (Peripheral p : devices)
            assertSame(p.name, GattDevice.class, manager.getDeviceByAddress(p.address).getClass());

        manager.enableConnect(); // connecting enabled, as the scan list does
        awaitIdentified(devices);
        await("listener told", () -> beacons.count("upgraded") == devices.length);
        // Identification ends with no peripheral left connected.
        for (Peripheral p : devices)
            assertFalse(p.name, p.isConnected());
    }

    @Test
    public void legacyScanPathFindsAndIdentifiesDevices() throws Exception {
        startedService();
        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT at KITKAT the restarted service must choose the older LeScanListener
        // callback.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            TestoortApp.restart();
            assertTrue(TestoortApp.service.get().legacyScanCallback instanceof LeScanListener);
            await("legacy scan", () -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
            DeviceManager.getInstance().enableConnect();
            Peripheral socket = Devices.socket("00:11:22:33:44:01");
            Peripheral.inRange(socket);
            awaitIdentified(socket);
        } finally {
            // Restored even when an assertion fails, so later tests run at the real level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void scanIsRestartedEveryScanWindowBeforeAndroid71() throws Exception {
        startedService();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        Object scan = last(scanner.getActiveScans());
        int sdk = Build.VERSION.SDK_INT;
        // M is below 7.1, where the service restarts its scan after each scanWindow; idling the
        // looper by that time lets the restart run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            ShadowLooper.idleMainLooper(BleService.scanWindow, TimeUnit.MILLISECONDS);
            // A different last scan object means a new scan was started.
            await("scan restarted", () -> last(scanner.getActiveScans()) != null && last(scanner.getActiveScans()) != scan);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Only one scan is active afterwards, so the earlier one was stopped.
        assertEquals(1, scanner.getActiveScans().size());
    }

    @Test
    public void aScanIsStartedOnceAndTheServiceThreadEndsWithTheService() throws Exception {
        BleService service = startedService();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Asked to scan while scanning (as the end of a connect or the app's pause asks): no second scan.
        service.scheduleCheck();
        CountDownLatch asked = new CountDownLatch(1);
        // The latch runs after any work already queued on workHandler, so the scan count is read
        // after that work.
        service.workHandler.post(asked::countDown);
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        assertEquals(1, scanner.getActiveScans().size());

        // Taken before destroy so the test can wait on the thread afterwards.
        Thread thread = ReflectionHelpers.getField(service, "serviceThread");
        TestoortApp.service.destroy();
        // Waits at most 5 s; a thread still alive then fails the test.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    static Object last(List<?> list) {
        // null for an empty list, so the comparison above holds before any scan is active.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void presenceCheckMarksDevicesNotSeenForThreeTimeoutsAbsent() throws Exception {
        BleService service = startedService();
        Beacons beacons = new Beacons();
        DeviceManager manager = DeviceManager.getInstance();
        manager.listener = beacons;
        Peripheral gone = Devices.socket("00:11:22:33:44:01");
        Peripheral near = Devices.thermostat("00:11:22:33:44:02");
        Peripheral.inRange(gone, near);
        await("sighted", () -> beacons.count("found") == 2);

        // absentTimeout 25 s: absent after 75 s without an advert.
        service.devices.get(gone.address).lastSeenMillis -= 80_000;
        // 80 s back is past the 75 s limit and 70 s is not, so only the first device should go
        // absent.
        service.devices.get(near.address).lastSeenMillis -= 70_000;
        // Moves the main looper's clock so timed work posted there runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        await("gone absent", () -> manager.getDeviceByAddress(gone.address).presence == PresenceState.ABSENT);
        await("listener told", () -> beacons.count("lost") == 1);
        assertEquals(PresenceState.PRESENT, manager.getDeviceByAddress(near.address).presence);

        // A single new advert makes the device PRESENT again and adds one "appeared".
        gone.advertise();
        await("back", () -> manager.getDeviceByAddress(gone.address).presence == PresenceState.PRESENT);
        await("listener told", () -> beacons.count("appeared") == 1);
    }

    @Test
    public void recoveryMonitorRestartsBluetoothAfterTooManyDevicesAndScansAgain() throws Exception {
        BleService service = startedService();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        RecoveryMonitor monitor = service.recoveryMonitor;
        // i / 256 and i % 256 give addresses 00:00 to 07:C4, each checked once.
        for (int i = 0; i < 1989; i++)
            monitor.checkDevice(ShadowBluetoothDevice.newInstance(String.format("00:00:00:00:%02X:%02X", i / 256, i % 256)), null);
        // This address equals the one checked when i was 0.
        monitor.checkDevice(ShadowBluetoothDevice.newInstance("00:00:00:00:00:00"), null);
        assertFalse(monitor.isRecovering());
        assertTrue(adapter.isEnabled());

        // One more new address starts recovery, which turns the adapter off.
        monitor.checkDevice(ShadowBluetoothDevice.newInstance("00:00:00:00:FF:FF"), null);
        assertTrue(monitor.isRecovering());
        assertFalse(adapter.isEnabled());

        // The system reports the adapter off, then on again.
        broadcastState(BluetoothAdapter.STATE_OFF);
        // On the OFF report the monitor turns the adapter on again.
        assertTrue(adapter.isEnabled());
        await("scan stopped", () -> !scanning() && !service.scanning);
        // startScan returns false while recovery is still running.
        assertFalse(service.startScan());
        broadcastState(BluetoothAdapter.STATE_ON);
        // The ON report ends recovery and scanning starts again.
        assertFalse(monitor.isRecovering());
        await("scanning again", BleServiceTest::scanning);
    }

    static void broadcastState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Idling delivers the broadcast before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
