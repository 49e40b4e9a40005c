package in.peltatia.oort;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.peltatia.b.GroupStore;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.SocketDevice;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/**
 * The socket screens' tests share this: a stand-in socket that answers the app's commands as the
 * real one does (clock, on/off, the readout of standby, overload, total energy, schedules and
 * history, and the writes that change them), known to the app under the group "Home", and the
 * screens started as Android starts them.
 */
final class SocketRig {

    static final String ADDRESS = "00:11:22:33:44:01";
    /** Energy the socket has counted before the app connects: 12.345 kWh. */
    static final int TOTAL_WH = 12345;

    final Application app = RuntimeEnvironment.getApplication();
    final Peripheral socket = Devices.socket(ADDRESS);
    /** The socket's own settings, as its readout answers them. */
    final byte[][] scheduleRows = new byte[10][];
    byte[] overload = {22, 0x40, 100, 0}; // 100 W, buzzer
    byte[] standby = {20, 0, 0, 0};       // off
    SocketDevice device;

    /**
     * Stores are reset before the handler is set, so the app sees only this rig's socket.
     */
    SocketRig() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        shadowOf(Looper.getMainLooper()).idle(); // the service bind is delivered
        // The first byte of each write selects the reply; unknown codes are ignored.
        socket.onWrite(Devices.SOCKET_DATA, (per, v) -> {
            switch (v[0]) {
                case 3: per.notify(Devices.SOCKET_DATA, new byte[] {3, 0}); break;
                case 4:
                    // Answers with a reading in the requested state and rebuilds the advert whose
                    // first data byte carries it, so later scans agree.
                    per.notify(Devices.SOCKET_NOTIFY, reading(v[1] == 1));
                    per.advert = Devices.advert(Devices.uuid128(Devices.SOCKET_SERVICE), Devices.name(per.name),
                            Devices.ad(0xFF, new byte[] {v[1], 0, 0, 0, 0, 0, 0, 0}));
                    break;
                // A copy, so a later change to the written array does not alter the stored row.
                case 12: scheduleRows[v[1]] = v.clone(); break;
                case 14: {
                    // A never-written row answers as zeros; the copy keeps the stored row's own
                    // header.
                    byte[] row = scheduleRows[v[1]] == null ? new byte[8] : scheduleRows[v[1]].clone();
                    row[0] = 14;
                    row[1] = v[1];
                    per.notify(Devices.SOCKET_DATA, row);
                    break;
                }
                // The new value is kept and returned by the next request with code 20; 21 and 22
                // pair the same way.
                case 19: standby = new byte[] {20, v[1], v[2], v[3]}; break;
                case 20: per.notify(Devices.SOCKET_DATA, standby); break;
                case 21: overload = new byte[] {22, v[1], v[2], v[3]}; break;
                case 22: per.notify(Devices.SOCKET_DATA, overload); break;
                case 23: {
                    byte[] total = new byte[17];
                    total[0] = 23;
                    // Two bytes, low first: 12345 = 0x3039, so byte 13 is 0x39 and byte 14 is
                    // 0x30; the rest stay zero.
                    total[13] = (byte) TOTAL_WH;
                    total[14] = (byte) (TOTAL_WH >> 8);
                    per.notify(Devices.SOCKET_DATA, total);
                    break;
                }
                case 1: // three hourly records for the first page: 100.0, 250.0, 150.0 (tenths)
                    // Only the first page has records; any other page is echoed back with a zero.
                    per.notify(Devices.SOCKET_DATA, v[1] == 0 && v[2] == 0
                            ? new byte[] {1, 0, 0, 3, (byte) 0xE8, 0x03, (byte) 0xC4, 0x09, (byte) 0xDC, 0x05}
                            : new byte[] {1, v[1], v[2], 0});
                    break;
                default: break;
            }
            return 0;
        });
    }

    /** A reading as the socket notifies it each second: 230.5 V, 0.536 A, 123.4 W, PF 0.98, 50.0 Hz. */
    static byte[] reading(boolean on) {
        return new byte[] {(byte) (on ? 1 : 0), 3, 0x23, 0x05, 1, 0x05, 0x36, 3, 0x12, 0x34, 2, 0x00, (byte) 0x98,
                3, 0x05, 0x00};
    }

    /** Runs the app (main looper, fake clock, the socket's adverts) until done, for at most 500 rounds. */
    void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 50 ms fake time, 25 s in all, with a short real sleep each round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            socket.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Checked once more so a timeout fails with the given message.
        assertTrue(what, done.getAsBoolean());
    }

    /** The socket in range, identified by the app and filed under "Home", as the scan list files it. */
    SocketDevice known() throws Exception {
        DeviceManager manager = DeviceManager.getInstance();
        // Connecting is enabled before the socket comes into range.
        manager.enableConnect();
        Peripheral.inRange(socket);
        await("identified", () -> manager.getDeviceByAddress(ADDRESS) instanceof SocketDevice);
        GroupStore.getInstance(app).addItem("Home", null);
        device = (SocketDevice) manager.getDeviceByAddress(ADDRESS);
        manager.addDeviceWithTag(device, "Home");
        return device;
    }

    /** What the socket's tile on the main screen starts (DeviceGridAdapter.onClick). */
    Intent tileIntent() {
        // The device's tag travels under "beacon_uuid".
        return new Intent(app, PowerMeterActivity.class).putExtra("beacon_uuid", device.tag);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Follows the screen that `from` started: `from` pauses, the new one comes up, `from` stops. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> screen) {
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        assertTrue("started " + screen.getSimpleName() + ": " + next,
                next != null && next.getComponent().getClassName().equals(screen.getName()));
        // Same order as Android: the old screen pauses, the new one comes up, then the old one
        // stops.
        from.pause();
        ActivityController<T> c = start(screen, next);
        from.stop();
        return c;
    }

    /** The finished screen goes away and the one below it comes back. */
    static void back(ActivityController<?> finished, ActivityController<?> below) {
        assertTrue("finished", finished.get().isFinishing());
        // Same order as Android going back: the finished screen pauses, the one below restarts and
        // resumes, then the finished one stops and is destroyed.
        finished.pause();
        below.restart().resume();
        finished.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the screen's link is up and the app has read the socket out, which starts at the
     * socket's first reading (clock sync) and ends with the history request.
     */
    void awaitReadout() throws InterruptedException {
        await("connected", () -> device.hasPayload());
        // The first reading starts the readout.
        socket.notify(Devices.SOCKET_NOTIFY, reading(false));
        // Done once the history request (code 1) has gone out and its records have arrived.
        await("read out", () -> sent((byte) 1) && !device.history2.isEmpty());
    }

    /** Whether the app has written a command with this code to the socket. */
    boolean sent(byte command) {
        // Empty writes are skipped since they have no code.
        for (byte[] w : socket.written(Devices.SOCKET_DATA)) if (w.length > 0 && w[0] == command) return true;
        return false;
    }

    /** The last command with this code the app wrote to the socket. */
    byte[] lastSent(byte command) {
        byte[] last = null;
        // Keeps overwriting, so the latest matching write wins; null if none.
        for (byte[] w : socket.written(Devices.SOCKET_DATA)) if (w.length > 0 && w[0] == command) last = w;
        return last;
    }

    static String str(byte[] b) {
        return Arrays.toString(b);
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Unlike the menu tests' touch, this one also runs what the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a picker wheel to the value, as a user's swipe does (the wheel tells its listener). */
    static void spin(NumberPicker picker, int value) {
        int old = picker.getValue();
        // setValue does not tell the listener, so the change is reported here as a swipe would,
        // and not when the value is unchanged.
        picker.setValue(value);
        NumberPicker.OnValueChangeListener l = shadowOf(picker).getOnValueChangeListener();
        if (l != null && old != value) l.onValueChange(picker, old, value);
    }

    /** The texts the shown views with this id hold, in screen order. */
    static List<String> shown(View v, int id) {
        return shown(v, id, new ArrayList<String>());
    }

    private static List<String> shown(View v, int id, List<String> into) {
        // Depth-first with the parent before its children, which gives the screen order.
        if (v.isShown() && v.getId() == id) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), id, into);
        return into;
    }
}
