/*
 * Tests the tracking switch on a proximity tag's settings screen, which arms or disarms the tag's
 * link-loss alarm and takes or frees one of the DeviceManager's tracked slots. openSettings goes
 * from the main screen's tile to the range screen, waits until the tag is connected with no
 * progress dialog, then follows the range screen's settings menu item into a
 * DeviceSettingsActivity. Turning tracking on shows a popup whose OK or dismiss decides it;
 * turning it off needs no popup; both take effect only when Save writes the tag's link-loss alert
 * level. When every slot is taken, the switch is refused with a dialog.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.ble.PresenceState;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The tag's tracking toggle on its settings screen (opened from the range screen's menu). */
@RunWith(RobolectricTestRunner.class)
public class TrackingToggleTest {

    private Application app;
    private Peripheral tag;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before each test so DeviceManager's active count starts from none.
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Runs what the application's start posted to the main looper before the tag is built.
        shadowOf(Looper.getMainLooper()).idle();
        tag = Devices.proximityTag(BeaconRangeActivityTest.TAG);
    }

    /** The tag's range screen from its tile, then its settings menu item. */
    private DeviceSettingsActivity openSettings() throws Exception {
        SideBarMenuActivity main = BeaconRangeActivityTest.mainScreenWith(app, tag);
        Intent open = BeaconRangeActivityTest.tapTile(main, tag.address);
        ActivityController<BeaconRangeActivity> range = Robolectric.buildActivity(BeaconRangeActivity.class, open).setup();
        BeaconRangeActivityTest.await("connected", tag, () -> range.get().beacon.presence == PresenceState.CONNECTED
                && range.get().progressDialog == null);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        shadowOf(range.get()).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The range screen is paused before settings is built over it, as it would be when another
        // screen comes on top.
        range.pause();
        return Robolectric.buildActivity(DeviceSettingsActivity.class, settings).setup().get();
    }

    private PopupWindow shownPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void trackingOnArmsTheTagsLinkLossAlarmAndAutoReconnect() throws Exception {
        DeviceSettingsActivity settings = openSettings();
        ObeaconDevice device = (ObeaconDevice) settings.beacon;
        // The tag's link-loss alert level starts at 0 in Devices.proximityTag, so the switch opens
        // unchecked.
        assertFalse(settings.alertToggle.isChecked());

        settings.alertToggle.performClick();
        PopupWindow popup = shownPopup();
        assertNotNull("tracking popup", popup);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.okButton).performClick();
        assertFalse(popup.isShowing());
        // OK only marks the settings changed; nothing is written until Save.
        assertTrue(settings.settingsChanged);

        SideBarMenuActivityTest.touch(settings.saveButton);
        // Save writes and then finishes the screen, so the await needs both the write and the
        // finish.
        BeaconRangeActivityTest.await("link-loss alarm written", tag,
                () -> !tag.written(tag.characteristic(Devices.LINK_LOSS, Devices.ALERT_LEVEL)).isEmpty() && settings.isFinishing());
        // The last write is checked, since the alert level may be written more than once before
        // it.
        List<byte[]> linkLoss = tag.written(tag.characteristic(Devices.LINK_LOSS, Devices.ALERT_LEVEL));
        assertArrayEquals(new byte[] {2}, linkLoss.get(linkLoss.size() - 1));
        assertArrayEquals(new byte[] {1}, tag.value(Devices.LINK_LOSS_DELAY));
        assertTrue(device.isSupported());
        assertEquals(1, DeviceManager.getInstance().getActiveCount());
    }

    @Test
    public void trackingOffDisarmsTheAlarmAndFreesTheSlot() throws Exception {
        // a tag the user tracks already
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        Peripheral.inRange(tag);
        BeaconRangeActivityTest.await("identified", tag, () -> manager.getDeviceByAddress(tag.address) instanceof ObeaconDevice);
        ((ObeaconDevice) manager.getDeviceByAddress(tag.address)).setLinkLossAlarm(true);
        DeviceSettingsActivity settings = openSettings();
        assertTrue(settings.alertToggle.isChecked());
        assertEquals(1, manager.getActiveCount());

        // Turning tracking off unchecks the switch at once, with no popup.
        settings.alertToggle.performClick();
        assertFalse(settings.alertToggle.isChecked());
        SideBarMenuActivityTest.touch(settings.saveButton);
        BeaconRangeActivityTest.await("saved", tag, settings::isFinishing);
        List<byte[]> linkLoss = tag.written(tag.characteristic(Devices.LINK_LOSS, Devices.ALERT_LEVEL));
        assertArrayEquals(new byte[] {0}, linkLoss.get(linkLoss.size() - 1));
        assertFalse(settings.beacon.isSupported());
        // Saving with tracking off frees the slot: the active count drops from 1 to 0.
        assertEquals(0, manager.getActiveCount());
    }

    @Test
    public void cancellingThePopupLeavesTrackingOff() throws Exception {
        DeviceSettingsActivity settings = openSettings();
        settings.alertToggle.performClick();
        PopupWindow popup = shownPopup();
        popup.getContentView().findViewById(R.id.dismiss).performClick();
        assertFalse(popup.isShowing());
        assertFalse(settings.alertToggle.isChecked());
        // Cancelling still counts as a change, yet leaves the switch off and closeCheckBox
        // disabled.
        assertTrue(settings.settingsChanged);
        assertFalse(settings.closeCheckBox.isEnabled());
    }

    @Test
    public void trackingIsRefusedWhenTheMostTagsAreTracked() throws Exception {
        DeviceSettingsActivity settings = openSettings();
        // Adds getMaxConnections other tags with addresses ending 55:00, 55:01 and so on; the
        // message checked below puts that maximum at 2.
        for (int i = 0; i < DeviceManager.getMaxConnections(); i++) {
            BleDevice other = new ObeaconDevice();
            other.tag = "00:11:22:33:55:0" + i;
            DeviceManager.getInstance().addBeacon(other);
        }
        settings.alertToggle.performClick();
        // The refusal comes as an AlertDialog and the switch stays unchecked, so no popup offers
        // tracking.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(refused);
        assertEquals("You can track at most 2 tags at a time.", shadowOf(refused).getMessage().toString());
        assertFalse(settings.alertToggle.isChecked());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isShowing());
        assertFalse(settings.beacon.isSupported());
    }
}
