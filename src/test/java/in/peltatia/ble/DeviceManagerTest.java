package in.peltatia.ble;

import static in.peltatia.ble.BleServiceTest.KINDS;
import static in.peltatia.ble.BleServiceTest.allKinds;
import static in.peltatia.ble.BleServiceTest.await;
import static in.peltatia.ble.BleServiceTest.awaitIdentified;
import static in.peltatia.ble.BleServiceTest.startedService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.peltatia.oort.TestoortApp;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /** Records the DeviceCallback events by their meaning (gaps-ble-b.md §1b); main thread only. */
    static final class Events implements DeviceCallback {
        /**
         * Synchronized because the test thread reads the list while callbacks append to it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Sticky flag: it becomes true once any event is recorded on a thread other than the main
         * looper's, and it is never cleared.
         */
        boolean offMain;

        void add(String event) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            events.add(event);
        }

        /**
         * The labels come from this mapping, not from the callback names: for example "ready" is
         * recorded by onDeviceUpdated and "disconnected" by onDeviceAdded, so the tests' awaits
         * refer to these labels.
         */
        public void onVerifyingDevice() { add("connected"); }
        public void onProgress(int pos) { add("battery"); }
        public void onRangeChanged(int curPos, int maxPos) { add("range"); }
        public void onDeviceAdded(BleDevice device) { add("disconnected"); }
        public void onInitCompleted() { add("initDone"); }
        public void onDeviceUpdated(BleDevice device) { add("ready"); }
        public void onConnected() { add("badPassword"); }
        public void onDeviceRemoved(BleDevice device) { add("connectFailed"); }
        public void onDisconnected() { add("lost"); }
        public void onDeviceLost(BleDevice device) { add("stateUpdated"); }

        /**
         * Counts over a copy, so the iteration never runs while a callback is adding to the
         * synchronized list.
         */
        int count(String event) { return Collections.frequency(new ArrayList<>(events), event); }
    }

    /** Waits until a connection slot is free (the last link's may still be closing). */
    static void awaitFreeSlot(DeviceManager manager) throws InterruptedException {
        // Reserves a slot and, if that works, releases it at once, so the probe only tests for a
        // free slot and holds none when the connect that follows needs it.
        await("a free slot", () -> {
            boolean free = manager.reserveConnectionSlot();
            if (free) manager.releaseConnectionSlot();
            return free;
        });
    }

    @Test
    public void knownDeviceConnectsAndReconnectsWithCallbacksOnTheMainLooper() throws Exception {
        startedService();
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        Peripheral socket = Devices.socket("00:11:22:33:44:01");
        Peripheral.inRange(socket);
        awaitIdentified(socket);
        BleDevice dev = manager.getDeviceByAddress(socket.address);
        // Saving the identified device into a group returns true the first time.
        assertTrue(manager.addDeviceWithTag(dev, "Home"));

        Events events = new Events();
        awaitFreeSlot(manager);
        // Starts the connect with Events as the listener; true means a connect was begun.
        assertTrue(manager.updateBeacon(dev, events));
        // Both the "ready" label and the peripheral's own link state must agree before the test
        // goes on.
        await("connected", () -> events.count("ready") == 1 && socket.isConnected());
        assertEquals(PresenceState.CONNECTED, dev.presence);
        // The verifying callback (labelled "connected") must be recorded before onDeviceUpdated
        // (labelled "ready").
        assertTrue(events.events.indexOf("connected") < events.events.indexOf("ready"));
        // A reading pushed by the socket reaches the app, which then sets the socket's clock (cmd 3).
        socket.notify(Devices.SOCKET_NOTIFY, new byte[16]);
        // Waits for at least one write to the socket's data characteristic; its first byte is the
        // command code.
        await("clock set", () -> !socket.written(Devices.SOCKET_DATA).isEmpty());
        assertEquals(3, socket.written(Devices.SOCKET_DATA).get(0)[0]);

        socket.dropLink();
        await("disconnected", () -> events.count("disconnected") == 1);
        // After the dropped link the device falls back to PRESENT, not ABSENT, because it is still
        // in range.
        assertEquals(PresenceState.PRESENT, dev.presence);
        // Waits again, since the dropped link's slot may not be released yet.
        awaitFreeSlot(manager);
        assertTrue(manager.updateBeacon(dev, events));
        await("reconnected", () -> events.count("ready") == 2 && socket.isConnected());
        assertEquals(3, socket.connections()); // identification, connect, reconnect
        // No callback during the connect, the disconnect or the reconnect came off the main
        // looper.
        assertFalse(events.offMain);
    }

    @Test
    public void connectWaitsForAFreeSlotAndAConnectedDeviceIsNotConnectedAgain() throws Exception {
        startedService();
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        Peripheral socket = Devices.socket("00:11:22:33:44:01");
        Peripheral sensor = Devices.temperatureSensor("00:11:22:33:44:04");
        Peripheral.inRange(socket, sensor);
        awaitIdentified(socket, sensor);
        Events events = new Events();
        BleDevice dev = manager.getDeviceByAddress(socket.address);
        awaitFreeSlot(manager);
        assertTrue(manager.updateBeacon(dev, events));
        await("connected", () -> events.count("ready") == 1);
        // A second updateBeacon on a device that is already connected returns false and starts no
        // new connection.
        assertFalse(manager.updateBeacon(dev, events));

        // The one slot is taken: the sensor is not connected, its caller hears "disconnected".
        Events sensorEvents = new Events();
        // updateBeacon still returns true for the sensor; the refusal reaches its listener as
        // onDeviceAdded, which Events records as "disconnected".
        assertTrue(manager.updateBeacon(manager.getDeviceByAddress(sensor.address), sensorEvents));
        await("told", () -> sensorEvents.count("disconnected") == 1);
        assertEquals(1, sensor.connections()); // the identification only
    }

    @Test
    public void aConnectWhileTheConnectWatchdogIsArmedGivesUpAfterTenWaits() throws Exception {
        startedService();
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        Peripheral socket = Devices.socket("00:11:22:33:44:01");
        Peripheral.inRange(socket);
        awaitIdentified(socket);
        BleDevice dev = manager.getDeviceByAddress(socket.address);
        shadowOf(socket.device).setGattConnectionInterceptor(gatt -> { }); // it answers no connection attempt
        Events events = new Events();
        awaitFreeSlot(manager);
        assertTrue(manager.updateBeacon(dev, events)); // connecting; its watchdog waits on the main looper

        // Connecting again (as saving its settings does) while the main looper is held up.
        Thread again = new Thread(dev::disconnect);
        again.start();
        // disconnect on the other thread must return within 8 s of real time; the test fails if
        // the thread is still alive.
        again.join(8000);
        assertFalse(again.isAlive());
        // The abandoned connect is reported once, through onDeviceRemoved, which Events records as
        // "connectFailed".
        await("connect failed", () -> events.count("connectFailed") == 1);
    }

    @Test
    public void knownDevicesSurviveARestart() throws Exception {
        startedService();
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        // The loop after the restart pairs devices[i] with KINDS[i], so both must be in the same
        // order.
        Peripheral[] devices = allKinds();
        Peripheral.inRange(devices);
        awaitIdentified(devices);
        for (Peripheral p : devices)
            assertTrue(manager.addDeviceWithTag(manager.getDeviceByAddress(p.address), "Home"));
        // One saved file per device is expected in the app's private "bikons" directory.
        String[] files = RuntimeEnvironment.getApplication().getDir("bikons", Context.MODE_PRIVATE).list();
        assertEquals(devices.length, files.length);

        TestoortApp.restart();
        startedService();
        DeviceManager restarted = DeviceManager.getInstance();
        for (int i = 0; i < devices.length; i++) {
            // A reloaded device is looked up by name with the address as the key, and its tag is
            // that address.
            BleDevice dev = restarted.getDeviceByName(devices[i].address);
            assertTrue(devices[i].name, KINDS[i].isInstance(dev));
            // Reloaded devices start ABSENT until they are heard again.
            assertEquals(PresenceState.ABSENT, dev.presence);
            assertEquals(devices[i].address, dev.tag);
            // The reloaded history holds exactly the one group each device was saved into.
            assertArrayEquals(new Object[] {"Home"}, dev.history.toArray());
            assertEquals(1, (int) restarted.countByTypeAndTag(dev.type, "Home"));
        }
        Peripheral.inRange(devices);
        // Once back in range, every reloaded device must reach PRESENT.
        await("present again", () -> {
            for (Peripheral p : devices)
                if (restarted.getDeviceByName(p.address).presence != PresenceState.PRESENT) return false;
            return true;
        });
    }
}
