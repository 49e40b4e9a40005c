/*
 * Robolectric tests of GroupStore persistence and its add-list index. Before and after each test
 * the GroupStore and DeviceManager singletons are dropped by nulling their static instance fields,
 * so no state passes between tests. reloaded() drops the store again so that getInstance builds a
 * new one from what was written. The index test fills DeviceManager with one scanned device that
 * is never saved and four saved devices in two groups, then checks what rebuildIndex lists for a
 * group.
 */
package in.peltatia.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.DeviceType;
import in.peltatia.ble.GattDevice;
import in.peltatia.ble.PresenceState;
import in.peltatia.ble.ScaleDevice;
import in.peltatia.ble.SocketDevice;
import in.peltatia.oort.TestoortApp;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Groups and their photos in the "Groups" file; the add list's device index. */
@RunWith(RobolectricTestRunner.class)
public class GroupStoreTest {

    Application app;

    @Before
    public void freshStores() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clearSingleton(GroupStore.class);
        clearSingleton(DeviceManager.class);
        // The manager built by getInstance after the clear has no service until this attach.
        DeviceManager.getInstance().attachService(TestoortApp.service.get());
    }

    static void clearSingleton(Class<?> c) throws Exception {
        // Reflection reaches the static field named instance whatever its access; setting it to
        // null makes the next getInstance create a new object.
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The store as the next start of the app reads it from the file. */
    GroupStore reloaded() throws Exception {
        clearSingleton(GroupStore.class);
        return GroupStore.getInstance(app);
    }

    /** The next test's app start reads its own files. */
    @After
    public void dropStores() throws Exception {
        clearSingleton(GroupStore.class);
        clearSingleton(DeviceManager.class);
    }

    @Test
    public void groupKeepsItsPhotoAcrossReload() throws Exception {
        // A 4 by 3 red bitmap, so the size and the colour at (2, 1) show that the photo itself
        // came back.
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        assertEquals(ResultCode.SUCCESS, GroupStore.getInstance(app).addItem("Kitchen", photo));

        // The group is read by a new store, not the one that saved it.
        GroupItem item = reloaded().findItem("Kitchen");
        Bitmap back = item.getBitmap();
        assertEquals(4, back.getWidth());
        assertEquals(3, back.getHeight());
        assertEquals(Color.RED, back.getPixel(2, 1));
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        GroupStore store = GroupStore.getInstance(app);
        assertEquals(ResultCode.SUCCESS, store.addItem("Kitchen", null));
        // The refused add leaves one group after the reload, so the second call wrote nothing.
        assertEquals(ResultCode.ALREADY_EXISTS, store.addItem("Kitchen", null));
        assertEquals(1, reloaded().items.size());
    }

    @Test
    public void indexListsDevicesOutsideTheGroupGenericLast() throws Exception {
        DeviceManager manager = DeviceManager.getInstance();
        GattDevice scanned = new GattDevice();
        // Added to the manager but given no group, this device is the one expected under GENERIC.
        scanned.tag = "A4:C1:38:00:00:41";
        manager.addDevice(scanned);
        // One socket in Kitchen, the group being indexed, and in Office two sockets, one of them
        // ABSENT, plus an ABSENT scale.
        save(manager, new SocketDevice(), DeviceType.POWER_MEATER, "A4:C1:38:00:00:42", "Kitchen", PresenceState.PRESENT);
        BleDevice office = save(manager, new SocketDevice(), DeviceType.POWER_MEATER, "A4:C1:38:00:00:43", "Office", PresenceState.PRESENT);
        save(manager, new SocketDevice(), DeviceType.POWER_MEATER, "A4:C1:38:00:00:44", "Office", PresenceState.ABSENT);
        BleDevice scale = save(manager, new ScaleDevice(), DeviceType.SCALE, "A4:C1:38:00:00:45", "Office", PresenceState.ABSENT);

        GroupStore store = GroupStore.getInstance(app);
        store.rebuildIndex("Kitchen");
        // GENERIC comes last even though its device was the first added.
        assertEquals(Arrays.asList(DeviceType.POWER_MEATER, DeviceType.SCALE, DeviceType.GENERIC), store.sortedTypes());
        // Of the three sockets only one is counted, and entry 0 is the PRESENT Office socket.
        assertEquals(1, store.countOfType(DeviceType.POWER_MEATER));
        assertSame(office, store.entryAt(0, DeviceType.POWER_MEATER));
        assertSame(scale, store.entryAt(0, DeviceType.SCALE));
        assertSame(scanned, store.entryAt(0, DeviceType.GENERIC));

        // the shown index is saved with the store: adding a group still succeeds
        assertEquals(ResultCode.SUCCESS, store.addItem("Hall", null));
    }

    static BleDevice save(DeviceManager manager, BleDevice device, DeviceType type, String address,
                          String group, PresenceState presence) {
        device.tag = address;
        device.type = type;
        manager.addDevice(device);
        // Presence is set on the same object the manager now holds.
        manager.addDeviceWithTag(device, group);
        device.presence = presence;
        // Returned so the test can compare index entries by identity with assertSame.
        return device;
    }
}
