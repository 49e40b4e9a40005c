/*
 * Checks how groups, stored as tags, are kept both in DeviceManager's tag indexes and in the
 * per-device files under "bikons". Each test gets its own manager: the static instance field is
 * cleared by reflection before and after the test, and the new instance is attached to the app's
 * service. savedSocket registers a socket device and puts it into a group, and savedFile names the
 * file a saved device should have. The tests add, clear and rename groups, then check the counts,
 * lookups and file presence that follow.
 */
package in.peltatia.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import in.peltatia.oort.TestoortApp;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Groups are tags on devices: DeviceManager's tag indexes and the saved device files. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTagsTest {

    BleService service;
    DeviceManager manager;

    @Before
    public void freshManager() throws Exception {
        RuntimeEnvironment.getApplication();
        service = TestoortApp.service.get();
        Field f = DeviceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clears the static singleton, so the next getInstance does not return a manager left over
        // from an earlier test.
        f.set(null, null);
        manager = DeviceManager.getInstance();
        manager.attachService(service);
    }

    /** A socket seen by the scan and saved into a group, as the device settings' Save does. */
    SocketDevice savedSocket(String address, String group) {
        SocketDevice socket = new SocketDevice();
        // The tag is both the saved file's name (see savedFile) and the key that getDeviceByName
        // finds it by.
        socket.tag = address;
        socket.type = DeviceType.POWER_MEATER;
        manager.addDevice(socket);
        // Returns true because the device is not yet in this group.
        assertTrue(manager.addDeviceWithTag(socket, group));
        return socket;
    }

    File savedFile(BleDevice device) {
        return new File(service.getDir("bikons", Context.MODE_PRIVATE), device.tag);
    }

    /** The next test's app start makes its own manager. */
    @After
    public void dropManager() throws Exception {
        Field f = DeviceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void deviceStaysKnownUntilItsLastGroupIsCleared() {
        SocketDevice socket = savedSocket("A4:C1:38:00:00:31", "Kitchen");
        assertTrue(savedFile(socket).exists());
        // Adding a device to a group it already belongs to returns false.
        assertFalse(manager.addDeviceWithTag(socket, "Kitchen"));
        manager.addTag(socket, "Office");
        assertEquals(1, manager.countByTypeAndTag(DeviceType.POWER_MEATER, "Kitchen").intValue());
        assertSame(socket, manager.getTaggedDevice(0, DeviceType.POWER_MEATER, "Office"));

        // Clearing one of the device's two groups keeps both the device and its file.
        assertTrue(manager.clearTag("Kitchen"));
        assertEquals(0, manager.countByTypeAndTag(DeviceType.POWER_MEATER, "Kitchen").intValue());
        assertSame(socket, manager.getDeviceByName(socket.tag));
        assertTrue(savedFile(socket).exists());

        // Clearing the last group removes the device from the manager and deletes its file;
        // clearing that group again then returns false.
        assertTrue(manager.clearTag("Office"));
        assertNull(manager.getDeviceByName(socket.tag));
        assertFalse(savedFile(socket).exists());
        assertFalse(manager.clearTag("Office"));
    }

    @Test
    public void renamedGroupKeepsItsDevices() {
        SocketDevice socket = savedSocket("A4:C1:38:00:00:32", "Kitchen");
        savedSocket("A4:C1:38:00:00:33", "Hall");

        // Renaming onto a group name already in use is refused, and "Hall" keeps its one device.
        assertFalse(manager.renameTag("Kitchen", "Hall"));
        assertTrue(manager.renameTag("Kitchen", "Pantry"));
        assertEquals(0, manager.countByTypeAndTag(DeviceType.POWER_MEATER, "Kitchen").intValue());
        assertSame(socket, manager.getTaggedDevice(0, DeviceType.POWER_MEATER, "Pantry"));
        // The rename also rewrites the group in the device's own history.
        assertTrue(socket.history.contains("Pantry"));
        assertEquals(1, manager.countByTypeAndTag(DeviceType.POWER_MEATER, "Hall").intValue());
    }
}
