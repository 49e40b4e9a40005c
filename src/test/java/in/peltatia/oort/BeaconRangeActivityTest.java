package in.peltatia.oort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.peltatia.b.GroupStore;
import in.peltatia.b.ThemeColors;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.ble.PresenceState;
import in.peltatia.c.GridViewHolder;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The proximity tag's range screen, opened from its tile, against the stand-in tag. */
@RunWith(RobolectricTestRunner.class)
public class BeaconRangeActivityTest {

    static final String TAG = "00:11:22:33:44:05";

    private Application app;
    private Peripheral tag;

    @Before
    public void setUp() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        tag = Devices.proximityTag(TAG);
    }

    /** Runs the app (main looper, fake clock, the tag's adverts) until done, for at most 500 rounds. */
    static void await(String what, Peripheral p, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            p.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Lets the fake clock run for ms while the tag sends no advert (only polling reaches it). */
    static void runClock(long ms) throws InterruptedException {
        // Advances in 100 ms steps, so 6000 ms is 60 rounds. With no adverts, a level change can
        // only come from polling.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The phone gets a location fix, which the service keeps and hands to the devices it sees. */
    static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        return location;
    }

    /** Lets the app identify the tag, files it under a group and opens the main screen on it. */
    static SideBarMenuActivity mainScreenWith(Application app, Peripheral p) throws Exception {
        // Also waits for the tag to be disconnected, so the link used to identify it has dropped
        // before any screen connects.
        return mainScreenWith(app, p, () -> DeviceManager.getInstance().getDeviceByAddress(p.address) instanceof ObeaconDevice
                && !p.isConnected());
    }

    /** Lets the app identify the device (until identified holds), files it under "Home" and opens the main screen on it. */
    static SideBarMenuActivity mainScreenWith(Application app, Peripheral p, BooleanSupplier identified) throws Exception {
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        Peripheral.inRange(p);
        await("identified", p, identified);
        // The group is created before the device is filed under it, the same order known() uses.
        GroupStore.getInstance(app).addItem("Home", null);
        manager.addDeviceWithTag(manager.getDeviceByAddress(p.address), "Home");
        return homeScreen(app);
    }

    /** Starts the app from its splash and picks the side menu's first group ("Home"): the main screen on it. */
    static SideBarMenuActivity homeScreen(Application app) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        SideBarMenuActivity main = Robolectric.buildActivity(SideBarMenuActivity.class, next).setup().get();
        // Position 0 is "Home" only while it is the first group in the menu.
        main.resideMenu.groupsList.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the device's tile on the main screen and returns the screen it asks for. */
    static Intent tapTile(SideBarMenuActivity main, String address) {
        tile(main.getWindow().getDecorView(), address).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static View tile(View v, String address) {
        // Tiles with no beacon, such as the add tile, are skipped. A tile matches on its beacon's
        // tag.
        if (v.getTag() instanceof GridViewHolder && ((GridViewHolder) v.getTag()).beacon != null
                && address.equals(((GridViewHolder) v.getTag()).beacon.tag)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tile(((ViewGroup) v).getChildAt(i), address);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens the tag's range screen from its tile and waits until it is connected and set up. */
    private ActivityController<BeaconRangeActivity> openRangeScreen() throws Exception {
        SideBarMenuActivity main = mainScreenWith(app, tag);
        Intent open = tapTile(main, tag.address);
        assertEquals(BeaconRangeActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<BeaconRangeActivity> screen = Robolectric.buildActivity(BeaconRangeActivity.class, open).setup();
        // A cleared progress dialog means the screen has finished setting up after connecting.
        await("connected", tag, () -> screen.get().beacon.presence == PresenceState.CONNECTED
                && screen.get().progressDialog == null);
        while (shadowOf(app).getNextStartedActivity() != null) ; // only what the screen starts from now on
        return screen;
    }

    /** The level the radar shows: the number of arcs drawn in the lit colour. */
    static int levelShown(BeaconRangeActivity screen) {
        // Reads private fields by name. Renaming rangeView or strokePaints in the view breaks this
        // only at run time.
        Paint[] arcs = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "rangeView"), "strokePaints");
        int lit = 0;
        // Any colour other than the theme's text colour counts as unlit.
        for (Paint p : arcs) if (p.getColor() == ThemeColors.textColor) lit++;
        return lit;
    }

    @Test
    public void polledRssiShowsAsTheTagsLevel() throws Exception {
        BeaconRangeActivity screen = openRangeScreen().get();
        // −80 shows 2 arcs and −45 shows 5. Each step gets 6 s on the fake clock for a poll to
        // pick it up.
        tag.rssi = -80;
        runClock(6000);
        assertEquals(2, levelShown(screen));
        tag.rssi = -45;
        runClock(6000);
        assertEquals(5, levelShown(screen));
    }

    @Test
    public void pollingStopsWhileTheMapIsOpenAndStartsAgainOnReturn() throws Exception {
        ActivityController<BeaconRangeActivity> controller = openRangeScreen();
        BeaconRangeActivity screen = controller.get();
        // A known location is needed, because without one the last position button opens nothing
        // (see lastPositionButtonDoesNothingWithoutAKnownLocation).
        fix(52.37, 4.89, System.currentTimeMillis());
        await("location known", tag, () -> screen.beacon.location != null);
        tag.rssi = -80;
        runClock(6000);
        assertEquals(2, levelShown(screen));

        SideBarMenuActivityTest.touch(screen.findViewById(R.id.last_position_button));
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(TAG, map.getStringExtra("beacon_uuid"));
        // Paused while the map is on top. The level stays 2 though the rssi is now −45, so polling
        // has stopped while the link stays up.
        controller.pause();
        tag.rssi = -45;
        runClock(6000);
        assertTrue(tag.isConnected()); // the map keeps the link
        assertEquals(2, levelShown(screen));

        // Resuming starts polling again, and the −45 now shows as 5 arcs.
        controller.resume();
        runClock(6000);
        assertEquals(5, levelShown(screen));
    }

    @Test
    public void speakerButtonRingsTheTag() throws Exception {
        BeaconRangeActivity screen = openRangeScreen().get();
        screen.findViewById(R.id.speakerButton).performClick();
        await("alert written", tag, () -> !tag.written(tag.characteristic(Devices.IMMEDIATE_ALERT, Devices.ALERT_LEVEL)).isEmpty());
        List<byte[]> alerts = tag.written(tag.characteristic(Devices.IMMEDIATE_ALERT, Devices.ALERT_LEVEL));
        // Exactly one write to the alert level of the immediate alert service, holding 1.
        assertEquals(1, alerts.size());
        assertArrayEquals(new byte[] {1}, alerts.get(0));
    }

    @Test
    public void lastPositionButtonDoesNothingWithoutAKnownLocation() throws Exception {
        BeaconRangeActivity screen = openRangeScreen().get();
        assertNull(screen.beacon.location);
        SideBarMenuActivityTest.touch(screen.findViewById(R.id.last_position_button));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // With no map opened, the screen still owns the connection.
        assertTrue(screen.ownsConnection);
    }
}
