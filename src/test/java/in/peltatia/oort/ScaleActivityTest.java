/*
 * Checks the scale's screen: the weight text in the unit picked in settings, and that a stable
 * weighing advertised many times is recorded once and charted when the screen opens again. The
 * first test goes through the main screen's tile and feeds weighings as adverts. The second builds
 * the screen directly for each unit setting and passes a weight to onWeight. The app's stores are
 * static singletons, so setUp resets them before each test.
 */
package in.peltatia.oort;

import static in.peltatia.oort.BeaconRangeActivityTest.await;
import static in.peltatia.oort.OortTemperatureActivityTest.chartPoints;
import static org.junit.Assert.assertEquals;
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

import java.util.List;

import in.peltatia.b.SettingsStore;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ScaleDevice;
import in.peltatia.ble.Weight;
import in.peltatia.ble.WeightUnit;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The scale's screen, opened from its tile: live weight in the user's unit and the history chart. */
@RunWith(RobolectricTestRunner.class)
public class ScaleActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears settings and known devices left by earlier tests.
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void advertShowsWeightInChosenUnitAndStableOneLandsInHistoryOnce() throws Exception {
        // Unit settings are stored as string codes.
        SettingsStore.getInstance(app).put("scale_unit_setting", "2"); // stones
        Peripheral scale = Devices.scale("00:11:22:33:44:03");
        SideBarMenuActivity main = OortTemperatureActivityTest.mainScreenWith(app, scale, ScaleDevice.class);
        Intent open = BeaconRangeActivityTest.tapTile(main, scale.address);
        assertEquals(ScaleActivity.class.getName(), open.getComponent().getClassName());
        ScaleActivity screen = Robolectric.buildActivity(ScaleActivity.class, open).setup().get();
        // Before any weighing the text is a placeholder that already carries the unit.
        assertEquals("-- st", screen.weightView.getText().toString());

        // 63.5 kg x 0.157473 = 9.9995, shown as 10.00 st.
        Devices.weigh(scale, 63.5, 0, false); // settling, in kg
        await("settling weight", scale, () -> screen.weightView.getText().toString().equals("10.00 st"));
        Devices.weigh(scale, 69.9, 0, true);
        // 69.9 x 0.157473 = 11.0074, shown as 11.01 st.
        await("stable weight", scale, () -> screen.weightView.getText().toString().equals("11.01 st"));
        for (int i = 0; i < 20; i++) { // the same weighing, advertised again
            scale.advertise();
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleeps give the app time to handle each advert.
            Thread.sleep(10);
        }
        ScaleDevice device = (ScaleDevice) DeviceManager.getInstance().getDeviceByName(scale.address);
        // Only one entry, even though the stable weighing was advertised twenty more times.
        assertEquals(1, device.history.size());

        // the screen opened again charts the recorded weighing, in stones
        ScaleActivity again = Robolectric.buildActivity(ScaleActivity.class, open).setup().get();
        List<double[]> points = chartPoints(again.findViewById(R.id.scale_layout));
        assertEquals(1, points.size());
        // The chart's y value is the weight in stones: 69.9 x 0.157473, about 11.0074; the x value
        // is not checked.
        assertEquals(69.9 * 0.157473, points.get(0)[1], 1e-6);
    }

    /** Each unit setting shows the same weighing converted into its unit (kg when unset). */
    @Test
    public void unitSettingConvertsTheWeightShown() {
        Weight weight = new Weight(70.0, WeightUnit.KILOGRAMS);
        // Each case is a setting, the placeholder and the text for 70 kg: null and 0 give
        // kilograms, 1 gives 70 x 2.20462 = 154.3 lb, 2 gives 70 x 0.157473 = 11.02 st.
        String[][] cases = {{null, "-- kg", "70.0 kg"}, {"0", "-- kg", "70.0 kg"},
                {"1", "-- lb", "154.3 lb"}, {"2", "-- st", "11.02 st"}};
        for (String[] c : cases) {
            SettingsStore.getInstance(app).put("scale_unit_setting", c[0]);
            // A new screen per case, since the unit is already in the placeholder by the time
            // setup ends.
            ScaleActivity screen = Robolectric.buildActivity(ScaleActivity.class).setup().get();
            assertEquals(c[1], screen.weightView.getText().toString());
            // onWeight is called directly, without any device advert.
            screen.onWeight(weight);
            assertEquals(c[2], screen.weightView.getText().toString());
        }
    }
}
