/*
 * Robolectric tests for the BeaconsGroupList screen, reached by clicking the side menu item
 * labelled with the beacon-list title. Each test waits until DeviceManager has identified the
 * advertising Peripheral objects, then files them under "beacons_group" or "Home" with
 * addDeviceWithTag. It then opens the list through openFromSideMenu and reads the rows with rows
 * or firstText. The checks cover which devices are listed, removal by long press and confirm, and
 * the text colour of a tag that comes back in range after the screen pauses and resumes.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import in.peltatia.b.GroupStore;
import in.peltatia.b.ThemeColors;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.ble.PresenceState;
import in.peltatia.ble.SocketDevice;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The built-in beacons group, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class BeaconsGroupListTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset singletons, and the main looper is run once so the app's
        // start-up posts are done.
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the list shows, row by row. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are inflated fresh, and each one gives the text of its first TextView found
            // depth first; a row without any TextView would make t null here.
            TextView t = AddDeviceTest.firstText(list.getAdapter().getView(i, null, list));
            texts.add(t.getText().toString());
        }
        return texts;
    }

    private ActivityController<BeaconsGroupList> openFromSideMenu() {
        // A Home group is stored first, so the side menu is built with at least one stored group.
        GroupStore.getInstance(app).addItem("Home", null);
        SideBarMenuActivity main = Robolectric.buildActivity(SideBarMenuActivity.class).setup().get();
        ListView menu = main.resideMenu.groupsList;
        // Stays -1 if no menu item carries the beacon-list title; with several matches the last
        // one is used, since the loop does not stop early.
        int beacons = -1;
        for (int i = 0; i < main.menuItems.size(); i++)
            if (main.menuItems.get(i).getLabel().equals(app.getString(R.string.activity_title_beacon_list))) beacons = i;
        // The click starts BeaconsGroupList through the app, and that intent is then used to build
        // the screen with the same extras.
        menu.performItemClick(null, beacons, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BeaconsGroupList.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(BeaconsGroupList.class, open).setup();
    }

    @Test
    public void listsTheDevicesOfTheBeaconsGroup() throws Exception {
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        Peripheral socket = Devices.socket("00:11:22:33:44:01");
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        // Both peripherals advertise each round until the manager holds the tag as an
        // ObeaconDevice and the socket as a SocketDevice.
        AddDeviceTest.await("identified", () -> manager.getDeviceByAddress(tag.address) instanceof ObeaconDevice
                && manager.getDeviceByAddress(socket.address) instanceof SocketDevice, tag, socket);
        BleDevice beacon = manager.getDeviceByAddress(tag.address);
        manager.addDeviceWithTag(beacon, "beacons_group");
        // The socket goes to Home, not beacons_group, so it must not appear in the list.
        manager.addDeviceWithTag(manager.getDeviceByAddress(socket.address), "Home");

        BeaconsGroupList list = openFromSideMenu().get();
        ListView rows = (ListView) list.findViewById(R.id.beacons_group);
        // Row 0 is the proximity title and row 1 is the beacon's label, with no row for the
        // socket.
        assertEquals(List.of(app.getString(R.string.side_bar_title_proximity), beacon.getLabel()), rows(rows));
    }

    @Test
    public void longPressRemovesADeviceFromTheGroup() throws Exception {
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        AddDeviceTest.await("identified", () -> manager.getDeviceByAddress(tag.address) instanceof ObeaconDevice, tag);
        manager.addDeviceWithTag(manager.getDeviceByAddress(tag.address), "beacons_group");
        BeaconsGroupList list = openFromSideMenu().get();
        ListView rows = (ListView) list.findViewById(R.id.beacons_group);

        // Row 1 is the tag because row 0 holds the title; the long-click listener is called
        // directly with that row's view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(1, null, rows), 1, 1);
        // Confirming the dialog's positive button performs the removal, and idling lets the list
        // refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With its only device gone, the list has no rows left, title included, and the manager
        // counts no device under beacons_group.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, (int) manager.countByTag("beacons_group"));
    }

    /** Back on the list after another screen, it still follows the devices: a tag back in range is no longer greyed. */
    @Test
    public void afterReturningToTheListATagBackInRangeShowsPresent() throws Exception {
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        AddDeviceTest.await("identified", () -> manager.getDeviceByAddress(tag.address) instanceof ObeaconDevice
                && !tag.isConnected(), tag);
        BleDevice beacon = manager.getDeviceByAddress(tag.address);
        manager.addDeviceWithTag(beacon, "beacons_group");
        // goAbsent marks the beacon absent before the list opens, so its row starts out grey.
        MapsActivityTest.goAbsent(beacon);
        ActivityController<BeaconsGroupList> list = openFromSideMenu();
        ListView rows = (ListView) list.get().findViewById(R.id.beacons_group);
        assertEquals(Color.GRAY, AddDeviceTest.firstText(rows.getAdapter().getView(1, null, rows)).getCurrentTextColor());

        // Pausing and resuming the list plays the part of leaving for another screen and coming
        // back.
        list.pause().resume();
        // The tag advertises each round until the manager no longer holds the beacon as ABSENT.
        BeaconRangeActivityTest.await("back in range", tag, () -> beacon.presence != PresenceState.ABSENT);
        // Idling lets the list redraw; a freshly built row must then show the theme's background
        // colour instead of grey.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThemeColors.backgroundColor, AddDeviceTest.firstText(rows.getAdapter().getView(1, null, rows)).getCurrentTextColor());
    }
}
