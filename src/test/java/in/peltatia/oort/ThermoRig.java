package in.peltatia.oort;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.peltatia.b.GroupStore;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.c.GridViewHolder;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/**
 * The thermostat screens' tests share this: the stand-in thermostat in range, identified by the
 * app and filed under the group "Home", and its tile on the main screen.
 */
final class ThermoRig {

    static final String ADDRESS = "00:11:22:33:44:02";

    final Application app = RuntimeEnvironment.getApplication();
    final Peripheral thermostat = Devices.thermostat(ADDRESS);
    SmartThermostat device;

    ThermoRig() throws Exception {
        // Runs before anything reads DeviceManager or GroupStore, so each rig starts from reset
        // singletons.
        SideBarMenuActivityTest.resetSingletons();
        shadowOf(Looper.getMainLooper()).idle(); // the service bind is delivered
        DeviceManager manager = DeviceManager.getInstance();
        // Connecting is enabled before the thermostat comes into range.
        manager.enableConnect();
        Peripheral.inRange(thermostat);
        await("identified", () -> manager.getDeviceByAddress(ADDRESS) instanceof SmartThermostat);
        // The group "Home" is created before the device is filed under it.
        GroupStore.getInstance(app).addItem("Home", null);
        device = (SmartThermostat) manager.getDeviceByAddress(ADDRESS);
        manager.addDeviceWithTag(device, "Home");
    }

    /** Runs the app (main looper, fake clock, adverts) until done, for at most 500 rounds. */
    void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 50 ms fake looper time, 25 s in all, with at least 5 s of real
        // sleeping.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Advertises every round, so scanning keeps finding the thermostat until the condition
            // holds.
            thermostat.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so success in the last round still
        // passes; otherwise the test fails with what.
        assertTrue(what, done.getAsBoolean());
    }

    /** Opens the main screen on "Home" and taps the thermostat's tile; returns what it starts. */
    Intent tapTile() {
        SideBarMenuActivity main = BeaconRangeActivityTest.homeScreen(app);
        tile(main.getWindow().getDecorView()).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first search for the tile whose holder's beacon is this very device object. Returns
     * null when there is none.
     */
    private View tile(View v) {
        if (v.getTag() instanceof GridViewHolder && ((GridViewHolder) v.getTag()).beacon == device) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = tile(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    /** What the tile sends (DeviceGridAdapter.onClick). */
    Intent tileIntent() {
        return new Intent(app, ThermostatActivity.class).putExtra("beacon_uuid", device.tag);
    }

    /** The thermostat's screen as its tile starts it, once it has read the thermostat. */
    ActivityController<ThermostatActivity> connected() throws Exception {
        // Built straight from tileIntent instead of tapping the tile.
        ActivityController<ThermostatActivity> c = Robolectric.buildActivity(ThermostatActivity.class, tileIntent()).setup();
        TextView current = (TextView) c.get().findViewById(R.id.currentTempVal);
        // A non-empty temperature field is the sign that the thermostat has been read.
        await("read", () -> current.getText().length() > 0);
        return c;
    }

    /** The phone's clock setting: 24-hour or 12-hour. */
    void clock24(boolean on) {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, on ? "24" : "12");
    }

    /** The popup the screen shows now (number pickers and Save). */
    View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** The last value the app wrote to the characteristic, or null. */
    byte[] lastWritten(UUID uuid) {
        List<byte[]> w = thermostat.written(uuid);
        // Only the latest write counts; earlier ones are ignored.
        return w.isEmpty() ? null : w.get(w.size() - 1);
    }
}
