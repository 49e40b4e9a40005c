/*
 * Tests the group screen inside SideBarMenuActivity. Picking a group in the side menu shows its
 * tiles and device count, and the group switch turns every socket in it on and then off. A tile's
 * own switch also works on a socket that is still connected after its settings screen closed.
 * addToGroup puts devices in range and files them under a group before startMain goes through the
 * splash screen. await then drives the main looper and every in-range peripheral together until a
 * condition holds. socket adds the answers to the clock and on/off commands that the switching
 * tests rely on.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.peltatia.b.GroupStore;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The main screen of a group: its device tiles and the group switch, against stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class GroupsListFragmentTest {

    private Application app;
    /**
     * These are the peripherals await advertises each round, so the app keeps seeing them while it
     * waits.
     */
    private final List<Peripheral> inRange = new ArrayList<Peripheral>();

    @Before
    public void setUp() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the app (main looper, fake clock) and the devices (adverts; a connected socket notifies
     * its readings, as it does each second) until done, for at most 500 rounds.
     */
    private void await(String what, BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper 50 ms, so 500 rounds give 25 seconds of app time. The short
        // real sleep lets work on other threads run between rounds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            for (Peripheral p : inRange) {
                p.advertise();
                // A connected socket's current notify value is sent again each round, like its
                // once-a-second readings.
                if (p.name.equals("WiT Power") && p.isConnected()) p.notify(Devices.SOCKET_NOTIFY, p.value(Devices.SOCKET_NOTIFY));
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The condition is checked once more, so a wait that runs out fails with the given
        // description.
        assertTrue(what, done.getAsBoolean());
    }

    /** A socket that switches on command 4 and answers the clock (3), as the real one does. */
    private Peripheral socket(String address) {
        Peripheral p = Devices.socket(address);
        // Writes to the data characteristic are answered. Command 3 gets the reply {3, 0}. Command
        // 4 takes its second byte as the new on/off state.
        p.onWrite(Devices.SOCKET_DATA, (per, v) -> {
            if (v[0] == 3) per.notify(Devices.SOCKET_DATA, new byte[] {3, 0});
            if (v[0] == 4) {
                byte[] state = new byte[16];
                state[0] = v[1];
                // The state notification is 16 bytes, with the new state first and the rest zero.
                per.notify(Devices.SOCKET_NOTIFY, state);
                // The advert is rebuilt with the state as the first byte of the manufacturer data
                // (type 0xFF), so later adverts carry the new state too.
                per.advert = Devices.advert(Devices.uuid128(Devices.SOCKET_SERVICE), Devices.name(per.name),
                        Devices.ad(0xFF, new byte[] {v[1], 0, 0, 0, 0, 0, 0, 0}));
            }
            return 0;
        });
        return p;
    }

    /** Puts the devices in range, lets the app identify them and files them under the group. */
    private void addToGroup(String group, Class<?> kind, Peripheral... devices) throws Exception {
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        // Peripheral.inRange is given the devices, and the local list records them for await to
        // advertise.
        Peripheral.inRange(devices);
        for (Peripheral p : devices) inRange.add(p);
        // Every device must be identified as the given class before any is filed, so one slow
        // device keeps the wait going.
        await("identified", () -> {
            for (Peripheral p : devices)
                if (!kind.isInstance(manager.getDeviceByAddress(p.address))) return false;
            return true;
        });
        GroupStore.getInstance(app).addItem(group, null);
        for (Peripheral p : devices) manager.addDeviceWithTag(manager.getDeviceByAddress(p.address), group);
    }

    private SideBarMenuActivity startMain() {
        // The splash screen starts the main screen. Its start intent is taken from the shadow and
        // built by hand, so SideBarMenuActivity gets the extras the app gives it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SideBarMenuActivity.class, next).setup().get();
    }

    private static void pick(SideBarMenuActivity main, String group) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < main.menuItems.size(); i++) rows.add(main.menuItems.get(i).getLabel());
        // The click goes to the row whose label is the group. A group not in the menu gives index
        // -1.
        main.resideMenu.groupsList.performItemClick(null, rows.indexOf(group), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingAnotherGroupShowsItsDevices() throws Exception {
        addToGroup("Home", in.peltatia.ble.SocketDevice.class, Devices.socket("00:11:22:33:44:01"));
        addToGroup("Garden", in.peltatia.ble.TemperatureDevice.class, Devices.temperatureSensor("00:11:22:33:44:04"));
        SideBarMenuActivity main = startMain();

        pick(main, "Home");
        View screen = main.getWindow().getDecorView();
        assertEquals("Home", main.groupsFragment.groupNameView.getText().toString());
        // One socket filed under Home shows as the text "1".
        assertEquals("1", main.groupsFragment.devicesCountView.getText().toString());
        String socketLabel = DeviceManager.getInstance().getDeviceByName("00:11:22:33:44:01").getLabel();
        // The expected label is read from the device rather than written out, and the grid must
        // show that one tile text and no other.
        assertEquals(List.of(socketLabel), SocketRig.shown(screen, R.id.grid_item_text));

        pick(main, "Garden");
        assertEquals("Garden", main.groupsFragment.groupNameView.getText().toString());
        String sensorLabel = DeviceManager.getInstance().getDeviceByName("00:11:22:33:44:04").getLabel();
        assertEquals(List.of(sensorLabel), SocketRig.shown(screen, R.id.grid_item_text));
    }

    @Test
    public void groupSwitchTurnsEachDeviceOnAndOff() throws Exception {
        Peripheral kettle = socket("00:11:22:33:44:01");
        Peripheral heater = socket("00:11:22:33:44:02");
        addToGroup("Home", in.peltatia.ble.SocketDevice.class, kettle, heater);
        SideBarMenuActivity main = startMain();
        pick(main, "Home");
        GroupsListFragment fragment = main.groupsFragment;
        BleDevice one = DeviceManager.getInstance().getDeviceByName(kettle.address);
        BleDevice two = DeviceManager.getInstance().getDeviceByName(heater.address);
        // The group switch must be usable before it is clicked.
        assertTrue(fragment.deviceSwitch.isEnabled());

        fragment.deviceSwitch.performClick();
        // The wait also needs both peripherals disconnected again, so a switch that left a link
        // open would time out here. isPresent is read as each device's on state.
        await("both on", () -> one.isPresent() && two.isPresent() && !kettle.isConnected() && !heater.isConnected());
        // last gives the final write to each socket's data characteristic: command 4 with state 1.
        assertArrayEquals(new byte[] {4, 1}, last(kettle));
        assertArrayEquals(new byte[] {4, 1}, last(heater));
        assertTrue(fragment.deviceSwitch.isChecked());
        // the user switches them off a while later
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Off is the same click again. The wait is for both devices to read not present and both
        // links to be closed.
        fragment.deviceSwitch.performClick();
        await("both off", () -> !one.isPresent() && !two.isPresent() && !kettle.isConnected() && !heater.isConnected());
        assertArrayEquals(new byte[] {4, 0}, last(kettle));
        assertArrayEquals(new byte[] {4, 0}, last(heater));
    }

    /** A socket that its settings screen left connected (onStop keeps it while the app shows) switches from its tile. */
    @Test
    public void tileSwitchTurnsOnASocketThatIsStillConnected() throws Exception {
        Peripheral kettle = socket("00:11:22:33:44:01");
        addToGroup("Home", in.peltatia.ble.SocketDevice.class, kettle);
        BleDevice dev = DeviceManager.getInstance().getDeviceByName(kettle.address);
        SideBarMenuActivity main = startMain();
        pick(main, "Home");
        // The settings screen is opened with the socket's tag while the main screen stays built
        // underneath it.
        ActivityController<DeviceSettingsActivity> settings = Robolectric.buildActivity(DeviceSettingsActivity.class,
                new Intent(app, DeviceSettingsActivity.class).putExtra("beacon_uuid", dev.tag)).setup();
        settings.get().nameEdit.setText("Kettle");
        SideBarMenuActivityTest.touch(settings.get().saveButton); // connects the socket to write the name
        await("saved", () -> settings.get().isFinishing());
        // Pausing and stopping the settings screen must leave the socket connected. Home is picked
        // again so the tiles show the new name, Kettle.
        settings.pause().stop();
        pick(main, "Home");
        assertTrue(kettle.isConnected());

        View tile = AddDeviceTest.withText(main.getWindow().getDecorView(), "Kettle");
        while (tile.findViewById(R.id.device_switch) == null) tile = (View) tile.getParent();
        View status = tile.findViewById(R.id.grid_item_status);
        tile.findViewById(R.id.device_switch).performClick();
        // The socket must end on and disconnected. The status text on the same tile must then read
        // the on string.
        await("on", () -> dev.isPresent() && !kettle.isConnected());
        assertArrayEquals(new byte[] {4, 1}, last(kettle));
        assertEquals(main.getString(R.string.tile_text_on), ((TextView) status).getText().toString());
    }

    private static byte[] last(Peripheral p) {
        List<byte[]> w = p.written(Devices.SOCKET_DATA);
        // Gives null when nothing was written, which assertArrayEquals reports as a failure
        // against an expected array.
        return w.isEmpty() ? null : w.get(w.size() - 1);
    }
}
