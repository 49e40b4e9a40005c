package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.PresenceState;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The map of a tag's last known location (with the Maps stand-in), against the stand-in tag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.GeocoderBackend.class)
public class MapsActivityTest {

    private Application app;
    private Peripheral tag;
    private BleDevice device;
    private Location where;

    @Before
    public void setUp() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Runs what the app queued on the main thread at start, so the waits below begin from an
        // idle looper.
        shadowOf(Looper.getMainLooper()).idle();
        tag = Devices.proximityTag(BeaconRangeActivityTest.TAG);
    }

    /** The tag is known and was seen where the phone was; then it leaves (goes absent). */
    private SideBarMenuActivity tagLeftAt(double latitude, double longitude) throws Exception {
        SideBarMenuActivity main = BeaconRangeActivityTest.mainScreenWith(app, tag);
        device = DeviceManager.getInstance().getDeviceByName(tag.address);
        where = BeaconRangeActivityTest.fix(latitude, longitude, 1700000000000L);
        // The fix reaches the device only after the app handles the tag's adverts, so this waits
        // rather than asserting at once.
        BeaconRangeActivityTest.await("location", tag, () -> device.location != null);
        goAbsent(device);
        return main;
    }

    /** The tag sends no more adverts until the app counts it absent. */
    static void goAbsent(BleDevice dev) throws InterruptedException {
        // gone after 3 x 200 ms without an advert instead of 3 x 10 s, to keep the test short
        ReflectionHelpers.setField(dev, "absentTimeout", 200f);
        // Each step runs 100 ms of clock, so the 100-step cap allows 10 s, far more than the 600
        // ms the shortened timeout needs.
        for (int i = 0; i < 100 && dev.presence != PresenceState.ABSENT; i++) BeaconRangeActivityTest.runClock(100);
        assertEquals(PresenceState.ABSENT, dev.presence);
    }

    /**
     * The phone's geocoding backend: the addresses it answers for any location (Robolectric's own
     * Geocoder shadow answers only the instance a test holds, not the one the app makes).
     */
    @Implements(Geocoder.class)
    public static class GeocoderBackend {
        /**
         * Static, because Robolectric makes its own shadow for the app's Geocoder. A test that
         * doesn't call address() gets whatever list the last test left.
         */
        static List<Address> found = new ArrayList<Address>();
        /** Opened when the network answers; a test closes it for a slow network. */
        static CountDownLatch answer = new CountDownLatch(0);

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            // With a count of 0 this returns at once. A closed latch holds the lookup for up to 3
            // s, and on timeout the lookup still answers with found.
            answer.await(3, TimeUnit.SECONDS);
            // Returns a copy, so whatever the app does to the list it gets leaves found as it is.
            return new ArrayList<Address>(found);
        }
    }

    /** The address the backend finds from now on (none for a null street). */
    private static void address(String street, String number) {
        // Starts empty, so a null street makes the lookup find nothing.
        GeocoderBackend.found = new ArrayList<Address>();
        if (street != null) {
            Address a = new Address(Locale.US);
            a.setThoroughfare(street);
            // The house number goes in the feature name; the title is expected as street then
            // number, e.g. "Damrak 1".
            a.setFeatureName(number);
            GeocoderBackend.found.add(a);
        }
    }

    /** Runs the screen until the address lookup has answered. */
    private static void awaitLookup(MapsActivity map) throws InterruptedException {
        // Any state but LOADING means the lookup has answered, whether or not it found an address.
        OortAppTest.await("address lookup", () -> map.mapState != MapState.LOADING);
    }

    /** The markers the map holds, each with the icon view it draws. */
    private static java.util.Map<Object, View> markers(MapsActivity map) {
        // These are private fields read by name, so renaming them in the map class breaks these
        // helpers at run time, not at compile time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(map, "map"), "markers");
    }

    /** Taps the (only) marker's icon on the map. */
    private static void tapMarker(MapsActivity map) {
        assertEquals(1, markers(map).size());
        markers(map).values().iterator().next().performClick();
    }

    /** A text of the info window the map shows. */
    private static String infoText(MapsActivity map, int id) {
        View window = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "map"), "infoWindow");
        // isShown is true only if every parent is visible too, so a hidden window fails here
        // instead of yielding its old text.
        assertTrue(window.isShown());
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static float zoom(MapsActivity map) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(map, "map"), "cameraZoom");
    }

    @Test
    public void absentTagsTileShowsItsLastLocationWithAddressAndTime() throws Exception {
        address("Damrak", "1");
        SideBarMenuActivity main = tagLeftAt(52.3731, 4.8922);
        Intent open = BeaconRangeActivityTest.tapTile(main, tag.address);
        assertEquals(MapsActivity.class.getName(), open.getComponent().getClassName());

        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, open).setup().get();
        awaitLookup(map);
        assertEquals(device.getLabel(), ((TextView) map.findViewById(R.id.actionbarTitle)).getText().toString());
        assertEquals(1, markers(map).size());
        assertEquals(52.3731, map.marker.getPosition().latitude, 1e-9);
        assertEquals(4.8922, map.marker.getPosition().longitude, 1e-9);
        assertEquals("Damrak 1", infoText(map, R.id.title));
        // Formatted in the default zone and locale, so the expected snippet matches in any zone
        // the test runs in.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(where.getTime()));
        assertEquals(time, infoText(map, R.id.snippet));
        // The screen opens zoomed out at 6; only the tap below changes the zoom.
        assertEquals(6f, zoom(map), 0);

        // tapping the marker zooms in on it
        tapMarker(map);
        assertEquals(15f, zoom(map), 0);
        assertEquals(1, markers(map).size());
        assertEquals("Damrak 1", infoText(map, R.id.title));
    }

    @Test
    public void addressNotFoundThenFoundOnTapReplacesTheOneMarker() throws Exception {
        address(null, null);
        SideBarMenuActivity main = tagLeftAt(48.8584, 2.2945);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, BeaconRangeActivityTest.tapTile(main, tag.address)).setup().get();
        awaitLookup(map);
        assertEquals(app.getString(R.string.cannot_reach_server), infoText(map, R.id.title));
        // Kept to prove that the lookup on tap replaces this marker instead of adding a second
        // one.
        Object first = map.marker;

        // Set before the tap, so the second lookup finds an address.
        address("Avenue Anatole France", "5");
        tapMarker(map);
        awaitLookup(map);
        assertEquals("Avenue Anatole France 5", infoText(map, R.id.title));
        assertEquals(1, markers(map).size());
        assertTrue(markers(map).containsKey(map.marker));
        assertFalse(markers(map).containsKey(first));
    }

    /** While the network is slow to answer, the screen is up with the marker saying it loads; the address follows. */
    @Test
    public void slowAddressLookupDoesNotHoldTheScreen() throws Exception {
        address("Damrak", "1");
        SideBarMenuActivity main = tagLeftAt(52.3731, 4.8922);
        // With the latch closed, every lookup blocks until the countDown below, for up to 3 s.
        GeocoderBackend.answer = new CountDownLatch(1);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, BeaconRangeActivityTest.tapTile(main, tag.address)).setup().get();
        // Idling while the lookup is held shows that setup does not wait for the address.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.loading_address), map.marker.getTitle());

        GeocoderBackend.answer.countDown();
        awaitLookup(map);
        assertEquals("Damrak 1", infoText(map, R.id.title));
    }

    @Test
    public void absentTagWithoutKnownLocationOpensNothing() throws Exception {
        SideBarMenuActivity main = BeaconRangeActivityTest.mainScreenWith(app, tag);
        BleDevice dev = DeviceManager.getInstance().getDeviceByName(tag.address);
        goAbsent(dev);
        assertNull(dev.location);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        assertNull(BeaconRangeActivityTest.tapTile(main, tag.address));
    }
}
