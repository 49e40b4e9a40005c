/*
 * Tests the device settings screen, opened with a device's tag as the beacon_uuid extra. It covers
 * renaming a scale and a tag, and pushing a tag's range, link-loss alert and name. It checks that
 * an empty name keeps the label, that a wrong password is refused without touching the tag, and
 * that an unknown address closes the screen. known first waits for DeviceManager to identify the
 * peripheral as the expected class and files it under a group the user is in. open then builds the
 * screen through create, start and resume and returns it. The other test classes reuse both
 * helpers.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import in.peltatia.b.AppPrefs;
import in.peltatia.b.GroupStore;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.ble.ScaleDevice;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The device settings screen as the device screens' settings item opens it (extra beacon_uuid). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device the app has identified and filed under the group, the group the user is in. */
    static BleDevice known(Application app, Peripheral p, Class<?> kind, String group) throws Exception {
        DeviceManager manager = DeviceManager.getInstance();
        // Connecting is enabled before the wait, because the wait is for the manager to hold a
        // device of the expected class at the peripheral's address.
        manager.enableConnect();
        AddDeviceTest.await("identified", () -> kind.isInstance(manager.getDeviceByAddress(p.address)), p);
        // The group is stored and made the current one in AppPrefs before the device is filed
        // under it.
        GroupStore.getInstance(app).addItem(group, null);
        AppPrefs.getInstance().setName(group);
        manager.addDeviceWithTag(manager.getDeviceByAddress(p.address), group);
        // The device is read back through getDeviceByName with the address, the same lookup the
        // tests use for the saved label.
        return manager.getDeviceByName(p.address);
    }

    static DeviceSettingsActivity open(Application app, BleDevice dev) {
        // The screen looks up its device from the beacon_uuid extra, here dev.tag.
        Intent intent = new Intent(app, DeviceSettingsActivity.class).putExtra("beacon_uuid", dev.tag);
        return Robolectric.buildActivity(DeviceSettingsActivity.class, intent).setup().get();
    }

    @Test
    public void renamingADevice() throws Exception {
        Peripheral scale = Devices.scale("00:11:22:33:44:03");
        BleDevice dev = known(app, scale, ScaleDevice.class, "Home");
        DeviceSettingsActivity s = open(app, dev);

        s.nameEdit.setText("Bathroom");
        // A scale's rename is checked straight after the touch. A tag's rename, below, has to
        // await finishing because the name is written to the tag first.
        SideBarMenuActivityTest.touch(s.saveButton);
        assertTrue(s.isFinishing());
        assertEquals("Bathroom", DeviceManager.getInstance().getDeviceByName(scale.address).getLabel());
    }

    /** A tag's name is written to the tag, which advertises it from then on. */
    @Test
    public void renamingATag() throws Exception {
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        BleDevice dev = known(app, tag, ObeaconDevice.class, "Home");
        DeviceSettingsActivity s = open(app, dev);

        s.nameEdit.setText("Bike keys 7");
        SideBarMenuActivityTest.touch(s.saveButton);
        AddDeviceTest.await("saved", s::isFinishing, tag);
        // Only the first 11 bytes of the stored name value are compared, the length of "Bike keys
        // 7", so any bytes after it in the characteristic are ignored.
        assertEquals("Bike keys 7", new String(tag.value(Devices.TAG_NAME), 0, 11));
        // The label is checked only after settle, so the name the tag now advertises has had time
        // to reach the device.
        AddDeviceTest.settle(tag);
        assertEquals("Bike keys 7", dev.getLabel());
    }

    @Test
    public void tagRangeAndAlertReachTheTag() throws Exception {
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        DeviceSettingsActivity s = open(app, known(app, tag, ObeaconDevice.class, "Home"));

        s.alertToggle.performClick();
        // The looper is idled so the popup the toggle opens is showing before its OK button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow alert = shadowOf(app).getLatestPopupWindow();
        alert.getContentView().findViewById(R.id.okButton).performClick();
        s.mediumCheckBox.setChecked(true);
        s.nameEdit.setText("Bike keys 7");
        SideBarMenuActivityTest.touch(s.saveButton);
        // not connected: the screen reconnects first, then pushes the settings and the name and closes
        AddDeviceTest.await("saved", s::isFinishing, tag);

        List<byte[]> range = tag.written(Devices.TAG_RANGE);
        assertFalse(range.isEmpty());
        // The screen may write the range more than once, so only the last write is checked. With
        // the medium box checked, it is the single byte 4.
        assertArrayEquals(new byte[] {4}, range.get(range.size() - 1));
        assertEquals("Bike keys 7", new String(tag.value(Devices.TAG_NAME), 0, 11));
        // Pressing OK on the alert popup ends with the link-loss alert level set to the single
        // byte 2.
        assertArrayEquals(new byte[] {2}, tag.characteristic(Devices.LINK_LOSS, Devices.ALERT_LEVEL).getValue());
    }

    @Test
    public void anEmptyNameSavesNothing() throws Exception {
        Peripheral scale = Devices.scale("00:11:22:33:44:03");
        BleDevice dev = known(app, scale, ScaleDevice.class, "Home");
        // The label is read before the screen opens, so the save with an empty name can be shown
        // to leave it unchanged.
        String label = dev.getLabel();
        DeviceSettingsActivity s = open(app, dev);

        s.nameEdit.setText("");
        SideBarMenuActivityTest.touch(s.saveButton);
        assertTrue(s.isFinishing());
        assertEquals(label, DeviceManager.getInstance().getDeviceByName(scale.address).getLabel());
    }

    @Test
    public void aPasswordThatIsNotSixDigitsIsRefusedOnSave() throws Exception {
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        DeviceSettingsActivity s = open(app, known(app, tag, ObeaconDevice.class, "Home"));
        // The connection count is kept so the refused save can be shown to open no new connection
        // to the tag.
        int connections = tag.connections();

        s.passwordEdit.setText("1234");
        SideBarMenuActivityTest.touch(s.saveButton);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.invalid_password_message), shadowOf(error).getMessage().toString());
        assertFalse(s.isFinishing());
        // Dismissing the error with its positive button closes the dialog but leaves the settings
        // screen open.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(error.isShowing());
        assertEquals(connections, tag.connections());
        assertTrue(tag.written(Devices.TAG_PASSWORD).isEmpty());

        // Save tapped again, in its middle
        long t = SystemClock.uptimeMillis();
        // This tap is a single ACTION_DOWN with no up event. Whatever the button makes of it, the
        // screen must stay open and no password may be written.
        s.saveButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.saveButton.getWidth() / 2f, s.saveButton.getHeight() / 2f, 0));
        assertFalse(s.isFinishing());
        assertTrue(tag.written(Devices.TAG_PASSWORD).isEmpty());
    }

    /** Opened for a device the app does not know, the screen closes. */
    @Test
    public void anUnknownDeviceClosesTheScreen() throws Exception {
        // No device has been filed under this address, so setup alone must leave the screen
        // finishing.
        Intent intent = new Intent(app, DeviceSettingsActivity.class).putExtra("beacon_uuid", "00:11:22:33:44:09");
        assertTrue(Robolectric.buildActivity(DeviceSettingsActivity.class, intent).setup().get().isFinishing());
    }
}
