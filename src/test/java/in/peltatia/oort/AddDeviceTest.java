/*
 * Robolectric tests that drive the add-device flow through real activities while Peripheral
 * objects from Devices advertise. await advances the main looper's clock in 50 ms steps with a
 * short real sleep, letting each given peripheral advertise every round. rowOf, withText and
 * firstText search list rows and view trees built on demand, and tap clicks a row. One test checks
 * which devices the add list offers; the other walks from the grid's add tile through the scan
 * list and settings screen back to the main screen, driving each activity's lifecycle by hand.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.peltatia.b.GroupStore;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.ble.ScaleDevice;
import in.peltatia.ble.SocketDevice;
import in.peltatia.c.BeaconListItem;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** Adding a device from the main screen: the grid's add tile, the scan list, the device settings. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons left by the previous test are reset before the application is fetched, and
        // idling the main looper runs whatever the app posted while starting.
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives up after 500 rounds, about 25 seconds of main-looper time. The real 10 ms sleep lets
     * work on other threads catch up between rounds, and the final assertTrue reports what in its
     * message if done still fails.
     */
    static void await(String what, BooleanSupplier done, Peripheral... inRange) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            for (Peripheral p : inRange) p.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Lets the app run for a while (20 rounds), the devices advertising. */
    static void settle(Peripheral... inRange) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            for (Peripheral p : inRange) p.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The row of the list whose device is of the kind, as the list shows it (its view), or -1. */
    static int rowOf(ListView list, Class<?> kind) {
        // getView is called with no view to reuse, so each row is inflated fresh and its tag read
        // without the list being laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object tag = list.getAdapter().getView(i, null, list).getTag();
            // Rows whose tag is not a BeaconListItem are skipped, and the first row whose beacon
            // is an instance of kind wins.
            if (tag instanceof BeaconListItem && kind.isInstance(((BeaconListItem) tag).beacon)) return i;
        }
        return -1;
    }

    static void tap(ListView list, int row) {
        // The row index doubles as the item id passed to the click listener.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The view showing the text, or null. */
    static View withText(View v, String text) {
        // contentEquals compares characters, so spanned text still matches a plain String;
        // children are then searched depth first and the first match is returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The first text view in the view, depth first. */
    static TextView firstText(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void listsOnlyDevicesNotInTheCurrentGroup() throws Exception {
        Peripheral socket = Devices.socket("00:11:22:33:44:01");
        Peripheral scale = Devices.scale("00:11:22:33:44:03");
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        // The scale is filed under Garden and the socket under Home, while the proximity tag is
        // only awaited until the manager holds it as an ObeaconDevice.
        DeviceSettingsActivityTest.known(app, scale, ScaleDevice.class, "Garden");
        DeviceSettingsActivityTest.known(app, socket, SocketDevice.class, "Home");
        await("tag seen", () -> DeviceManager.getInstance().getDeviceByAddress(tag.address) instanceof ObeaconDevice, tag);

        // The list is opened with no extras; the test expects it to offer the Garden scale and the
        // new tag but not the Home socket.
        AddBeaconsListActivity list = Robolectric.buildActivity(AddBeaconsListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.add_device_list_view);
        assertTrue("another group's device", rowOf(rows, ScaleDevice.class) >= 0);
        assertTrue("a new device", rowOf(rows, ObeaconDevice.class) >= 0);
        assertEquals("a device of this group", -1, rowOf(rows, SocketDevice.class));
        // the title, pulled left by one back-icon width, shows whole
        TextView title = (TextView) list.findViewById(R.id.actionbarTitle);
        assertEquals(list.getString(R.string.title_bar_add_device2), title.getText().toString());
        // The first line's left edge, after scroll and padding, must not be negative, so no part
        // of the title is cut off on the left.
        assertTrue(title.getLayout().getLineLeft(0) - title.getScrollX() + title.getTotalPaddingLeft() >= 0);
    }

    @Test
    public void socketAddedFromScanListAppearsOnMainScreen() throws Exception {
        // The Home group must exist before the splash runs, so that the side menu's first group
        // can be picked below.
        GroupStore.getInstance(app).addItem("Home", null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<SideBarMenuActivity> mainCtl =
                Robolectric.buildActivity(SideBarMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SideBarMenuActivity main = mainCtl.get();
        main.resideMenu.groupsList.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // the grid's add tile
        View addTile = withText(main.getWindow().getDecorView(), main.getString(R.string.add_device_str));
        while (!addTile.hasOnClickListeners()) addTile = (View) addTile.getParent();
        // The text view holding the add label may not be clickable itself, so the loop above
        // climbs to the nearest ancestor that has a click listener.
        addTile.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AddBeaconsListActivity.class.getName(), open.getComponent().getClassName());
        // Activities are paused, resumed, stopped and destroyed by hand, in the order a real
        // screen change would give, because starting another activity here does not move their
        // lifecycles.
        mainCtl.pause();
        ActivityController<AddBeaconsListActivity> listCtl = Robolectric.buildActivity(AddBeaconsListActivity.class, open).setup();
        AddBeaconsListActivity list = listCtl.get();
        ListView rows = (ListView) list.findViewById(R.id.add_device_list_view);

        Peripheral socket = Devices.socket("00:11:22:33:44:01");
        // Only the socket advertises, and the open list must pick it up and show it as a
        // SocketDevice row.
        await("socket listed", () -> rowOf(rows, SocketDevice.class) >= 0, socket);
        tap(rows, rowOf(rows, SocketDevice.class));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra(DeviceSettingsActivity.VIEW_TYPE_EXTRA, 0));

        listCtl.pause();
        ActivityController<DeviceSettingsActivity> settingsCtl = Robolectric.buildActivity(DeviceSettingsActivity.class, settings).setup();
        SideBarMenuActivityTest.touch(settingsCtl.get().saveButton);
        // Saving finishes the settings screen; the list, once resumed, finishes itself because a
        // device was added.
        assertTrue(settingsCtl.get().isFinishing());
        settingsCtl.pause();
        listCtl.resume();
        assertTrue("the list closes once a device was added", list.isFinishing());
        listCtl.pause();
        settingsCtl.stop().destroy();
        listCtl.stop().destroy();
        // Resuming the main screen and idling lets its grid reload from the manager.
        mainCtl.resume();
        shadowOf(Looper.getMainLooper()).idle();

        BleDevice added = DeviceManager.getInstance().getDeviceByName(socket.address);
        // The grid must show exactly one item text: the label of the socket the manager now holds
        // under its address.
        assertEquals(List.of(added.getLabel()), SocketRig.shown(main.getWindow().getDecorView(), R.id.grid_item_text));
    }
}
