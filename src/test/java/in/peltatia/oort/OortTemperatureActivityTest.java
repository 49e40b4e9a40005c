/*
 * Drives the temperature sensor's screen end to end against a simulated sensor peripheral. The
 * main screen must first hold the peripheral as a TemperatureDevice; its tile then yields the
 * intent for OortTemperatureActivity, which the test builds itself from that intent. One test
 * checks that polled readings reach both the text field and the chart. The other checks that
 * leaving through the settings item keeps the Bluetooth link up while the screen is paused, and
 * that a later plain pause drops it.
 */
package in.peltatia.oort;

import static in.peltatia.oort.BeaconRangeActivityTest.await;
import static in.peltatia.oort.BeaconRangeActivityTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.achartengine.GraphicalView;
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

import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.TemperatureDevice;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The temperature sensor's screen, opened from its tile, against the stand-in sensor. */
@RunWith(RobolectricTestRunner.class)
public class OortTemperatureActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs the shared reset from SideBarMenuActivityTest before each test, then idles the main
        // looper so work the application queued has run before any peripheral is added.
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app identify the device, files it under a group and opens the main screen on it. */
    static SideBarMenuActivity mainScreenWith(Application app, Peripheral p, Class<?> kind) throws Exception {
        // kind.isInstance is false for null, so this one wait covers both the device not being
        // known yet and it being known as another type.
        return BeaconRangeActivityTest.mainScreenWith(app, p,
                () -> kind.isInstance(DeviceManager.getInstance().getDeviceByAddress(p.address)));
    }

    /** The points the screen's chart holds, each {time, value}. */
    static List<double[]> chartPoints(View layout) {
        // Keeps the last GraphicalView child of the layout; with none, chart stays null and the
        // reflective read below throws instead of returning points.
        GraphicalView chart = null;
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++)
            if (((ViewGroup) layout).getChildAt(i) instanceof GraphicalView)
                chart = (GraphicalView) ((ViewGroup) layout).getChildAt(i);
        // Reaches through the view's "chart" field to the drawn chart's "mDataset"; readings are
        // taken from its first series, whose points come back as {x, y} pairs.
        Object drawn = ReflectionHelpers.getField(chart, "chart");
        org.achartengine.model.XYMultipleSeriesDataset dataset = ReflectionHelpers.getField(drawn, "mDataset");
        return dataset.getSeriesAt(0).getPoints();
    }

    @Test
    public void polledReadingShowsAsTemperatureAndOnChart() throws Exception {
        Peripheral sensor = Devices.temperatureSensor("00:11:22:33:44:04");
        SideBarMenuActivity main = mainScreenWith(app, sensor, TemperatureDevice.class);
        Intent open = tapTile(main, sensor.address);
        assertEquals(OortTemperatureActivity.class.getName(), open.getComponent().getClassName());

        OortTemperatureActivity screen = Robolectric.buildActivity(OortTemperatureActivity.class, open).setup().get();
        // 21.5 is the sensor's value before the test changes it, so this text proves the first
        // poll arrived.
        await("first reading", sensor, () -> screen.temperatureText.getText().toString().equals("21.5"));
        // the sensor's value changes; the next poll brings it to the screen
        sensor.set(Devices.TEMP_VALUE, Devices.tenths(-3.2));
        await("new reading", sensor, () -> screen.temperatureText.getText().toString().equals("-3.2"));

        List<double[]> points = chartPoints(screen.findViewById(R.id.temperature_layout));
        // The chart keeps history: the newest point holds -3.2 while the first still holds 21.5,
        // so the new reading was appended rather than replacing the series.
        assertEquals(-3.2, points.get(points.size() - 1)[1], 1e-9);
        assertEquals(21.5, points.get(0)[1], 1e-9);
    }

    /** The settings item opens the device's settings and leaves the link up for them; back here, the screen owns it again. */
    @Test
    public void settingsItemKeepsTheLinkForDeviceSettings() throws Exception {
        Peripheral sensor = Devices.temperatureSensor("00:11:22:33:44:04");
        Intent open = tapTile(mainScreenWith(app, sensor, TemperatureDevice.class), sensor.address);
        ActivityController<OortTemperatureActivity> c = Robolectric.buildActivity(OortTemperatureActivity.class, open).setup();
        // The first reading needs a working link, so waiting for it makes sure the link is up
        // before the menu is used.
        await("connected", sensor, () -> c.get().temperatureText.getText().toString().equals("21.5"));

        shadowOf(c.get()).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen learns which device to edit from the sensor's address under the
        // "beacon_uuid" extra.
        assertEquals(sensor.address, settings.getStringExtra("beacon_uuid"));
        // Pausing right after the settings item must not disconnect; the loop gives about 250 ms
        // of looper time, enough for the immediate drop a plain pause produces further down.
        c.pause();
        for (int i = 0; i < 5; i++) { // a dropped link shows at once (below)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(sensor.isConnected());

        // Resuming takes the link back for this screen, so a pause now, with no settings request
        // pending, must close it.
        c.resume();
        c.pause();
        await("link dropped", sensor, () -> !sensor.isConnected());
    }
}
