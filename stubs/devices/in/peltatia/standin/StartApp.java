/*
 * The README's start command (not a test: its name does not end in Test, so a plain `mvn test`
 * leaves it out). Runs the app in Robolectric from its launcher, with the stand-in devices in range:
 * a first session files every stand-in under the group "Home" through the app's own GroupStore and
 * DeviceManager (as the group editor and the device settings screen do); then the app is started
 * afresh from its launcher activity, the user picks "Home" in the side menu, and the texts the main
 * screen shows are printed and a PNG of it is written to target/start-screen.png.
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package in.peltatia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.peltatia.b.GroupStore;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.DeviceType;
import in.peltatia.oort.R;
import in.peltatia.oort.TestoortApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    private final Peripheral[] devices = {Devices.socket("00:11:22:33:44:01"),
            Devices.thermostat("00:11:22:33:44:02"), Devices.scale("00:11:22:33:44:03"),
            Devices.temperatureSensor("00:11:22:33:44:04"), Devices.proximityTag("00:11:22:33:44:05")};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Peripheral.inRange(devices);

        // first session: the stand-ins are identified and filed under "Home"
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        run(() -> {
            for (Peripheral p : devices) {
                in.peltatia.ble.BleDevice d = manager.getDeviceByAddress(p.address);
                if (d == null || d.type == DeviceType.GENERIC) return false;
            }
            return true;
        });
        GroupStore.getInstance(app).addItem("Home", null);
        for (Peripheral p : devices) manager.addDeviceWithTag(manager.getDeviceByAddress(p.address), "Home");

        // the app starts again from its launcher, its devices in range
        TestoortApp.restart();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View screen = main.getWindow().getDecorView();
        print("Side menu", screen);

        // the user picks the group; the devices are seen again
        ((ListView) main.findViewById(R.id.allGroupsList)).performItemClick(null, 0, 0);
        DeviceManager restarted = DeviceManager.getInstance();
        run(() -> {
            for (Peripheral p : devices)
                if (restarted.getDeviceByName(p.address).presence == in.peltatia.ble.PresenceState.ABSENT) return false;
            return true;
        });
        print("Main screen", screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Runs the app and lets the devices advertise until done (at most 500 rounds). */
    private void run(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            for (Peripheral p : devices) p.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String title, View screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen, texts);
        System.out.println(title + ":");
        for (String t : texts) System.out.println("  " + t);
    }

    /** The texts of the visible views, in screen order. */
    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
