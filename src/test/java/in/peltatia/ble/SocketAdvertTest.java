/*
 * Robolectric tests that feed a hand-built socket advertisement through the running BleService's
 * scan path and check what DeviceManager then holds. Before and after each test the DeviceManager
 * singleton is cleared by reflection, so getInstance builds a manager bound to the current
 * service. socketAdvert assembles the raw advert bytes, and device gives a shadowed remote device.
 * scan posts the event to the service's worker handler, then posts a latch runnable after it, so
 * the assertions run only once the advert has been handled.
 */
package in.peltatia.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import in.peltatia.oort.TestoortApp;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A socket's advert, handed to the running BleService's scan handling on its worker thread (as
 * BleScanCallback.onScanResult posts it), lands in DeviceManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketAdvertTest {

    BleService service;
    DeviceManager manager;

    @Before
    public void freshManager() throws Exception {
        // The return value is discarded; the call only makes sure the test application is in place
        // before its service holder is read.
        RuntimeEnvironment.getApplication();
        service = TestoortApp.service.get();
        // Clearing the static instance field by reflection forces getInstance to build a new
        // manager, so devices from an earlier test cannot show up here.
        Field f = DeviceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        manager = DeviceManager.getInstance();
        // The new manager is bound to the same service that scan posts to, so adverts handled
        // there land in this manager.
        manager.attachService(service);
    }

    /** Flags, the socket's 128-bit service, its name and its 8-byte state (bit 0: on). */
    static byte[] socketAdvert(boolean on) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each advert structure is length, type, value, and the length counts the type byte; this
        // first one is the flags structure (length 2, type 1, value 6).
        out.write(2); out.write(1); out.write(6);
        UUID uuid = UUID.fromString("0000fee0-494c-4f47-4943-544543480000");
        // Length 17 covers type byte 7 plus the 16 UUID bytes. Both halves are written
        // little-endian, low 64 bits first, so the whole 128-bit value goes out byte-reversed.
        out.write(17); out.write(7);
        out.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.getLeastSignificantBits())
                .putLong(uuid.getMostSignificantBits()).array(), 0, 16);
        byte[] name = "WiT Power Plug".getBytes();
        // The name structure's length is the name's byte count plus one for type 9, so the 14-byte
        // name gives length 15.
        out.write(name.length + 1); out.write(9); out.write(name, 0, name.length);
        // Type 0xFF with length 9 carries the 8 state bytes, and only the first byte varies: 1 for
        // on, 0 for off. The whole advert is 3 + 18 + 16 + 10 = 47 bytes.
        out.write(9); out.write(0xFF);
        out.write(new byte[] {(byte) (on ? 1 : 0), 0, 0, 0, 0, 0, 0, 0}, 0, 8);
        return out.toByteArray();
    }

    BluetoothDevice device(String address) {
        BluetoothManager bm = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice dev = bm.getAdapter().getRemoteDevice(address);
        // The shadowed device name is set to the same name the advert carries.
        shadowOf(dev).setName("WiT Power Plug");
        return dev;
    }

    /** Posts the advert to the service's worker thread as the scan callback does, and waits. */
    void scan(BluetoothDevice dev, byte[] record) throws InterruptedException {
        // The worker handler runs its posts in order on one thread, so the second post counts the
        // latch down only after the ServiceEventTask has finished with the advert.
        final CountDownLatch done = new CountDownLatch(1);
        // The task is built as BleScanCallback.onScanResult builds it, with the same device, an
        // RSSI of -60 and the same record, both inside the ScannedDevice and as separate
        // arguments.
        service.workHandler.post(new ServiceEventTask((BleScanCallback) service.scanCallback,
                new ScannedDevice(dev, -60, record), dev, -60, record));
        service.workHandler.post(new Runnable() {
            @Override public void run() { done.countDown(); }
        });
        // If the worker does not reach the latch within 5 seconds, the test fails here rather than
        // checking a half-handled state.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** The next test's app start makes its own manager. */
    @After
    public void dropManager() throws Exception {
        Field f = DeviceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void newSocketAdvertBecomesListedDevice() throws Exception {
        // The manager has never seen this address, and the advert has the on bit set.
        BluetoothDevice dev = device("A4:C1:38:00:00:21");
        scan(dev, socketAdvert(true));

        // An unknown socket is expected to be listed as a GENERIC, PRESENT device, and as the
        // first GENERIC device the manager returns.
        BleDevice listed = manager.getDeviceByAddress("A4:C1:38:00:00:21");
        assertEquals(DeviceType.GENERIC, listed.type);
        assertEquals(PresenceState.PRESENT, listed.presence);
        assertEquals("Acme Plug", listed.getLabel());
        assertSame(listed, manager.getDeviceAt(0, DeviceType.GENERIC));
    }

    @Test
    public void savedSocketTakesOnAndOffFromItsAdvert() throws Exception {
        BluetoothDevice dev = device("A4:C1:38:00:00:22");
        // The tag is set to the advert's address, and the test then expects the advert to update
        // this same object rather than add a new one.
        SocketDevice saved = new SocketDevice();
        saved.tag = "A4:C1:38:00:00:22";
        saved.type = DeviceType.POWER_MEATER;
        manager.addDevice(saved);
        manager.addDeviceWithTag(saved, "Kitchen");
        // Marking the socket ABSENT after saving it gives the first advert a visible effect on
        // presence.
        saved.presence = PresenceState.ABSENT;

        scan(dev, socketAdvert(true));
        assertSame(saved, manager.getDeviceByName("A4:C1:38:00:00:22"));
        assertEquals(PresenceState.PRESENT, saved.presence);
        assertTrue(saved.isPresent());

        // The same address with bit 0 cleared; the test expects isPresent to turn false.
        scan(dev, socketAdvert(false));
        assertFalse(saved.isPresent());
        assertNull(manager.getDeviceByAddress("A4:C1:38:00:00:22"));
    }
}
