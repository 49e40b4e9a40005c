/*
 * Checks on the beacon range screen that the tag's link is made on resume, dropped on pause and
 * made again on the next resume. It also checks that a pause after clearConnectingFlag leaves the
 * link up. Every wait goes through AddDeviceTest.await with the tag passed in.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The base of every device screen: it connects on resume and owns the link until it hands it on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityBleTest {

    @Before
    public void setUp() throws Exception {
        // Shared singletons are reset so devices and groups from an earlier test cannot carry
        // over, then the main looper is idled to run any work queued so far.
        SideBarMenuActivityTest.resetSingletons();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLinkIsDroppedOnPauseUnlessHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        BleDevice dev = DeviceSettingsActivityTest.known(app, tag, ObeaconDevice.class, "Home");
        Intent open = new Intent(app, BeaconRangeActivity.class).putExtra("beacon_uuid", dev.tag);
        ActivityController<BeaconRangeActivity> screen = Robolectric.buildActivity(BeaconRangeActivity.class, open).setup();
        // Connected here means two things hold: the screen's progress dialog is gone and the tag
        // reports a connection.
        AddDeviceTest.await("connected", () -> screen.get().progressDialog == null && tag.isConnected(), tag);

        screen.pause();
        AddDeviceTest.await("dropped", () -> !tag.isConnected(), tag);

        screen.resume();
        AddDeviceTest.await("connected again", () -> screen.get().progressDialog == null && tag.isConnected(), tag);
        // a child screen (settings, map...) keeps the link: its opener clears the flag first
        screen.get().clearConnectingFlag();
        // After the flag is cleared, the pause must not close the link. settle runs before the
        // assertion so that any disconnect the pause set off has had its chance to happen.
        screen.pause();
        AddDeviceTest.settle(tag);
        assertTrue(tag.isConnected());
    }
}
