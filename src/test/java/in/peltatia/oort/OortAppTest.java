/*
 * Checks under Robolectric that the app's Bluetooth LE scan follows whether the main screen is
 * visible. It waits for a low-latency scan, then pauses and stops the screen until no scan is
 * active. It then restarts and resumes the screen and expects exactly one low-latency scan again.
 * The await helper, also used by other tests, polls a condition while draining the main looper
 * between checks.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;
import java.util.function.BooleanSupplier;

/** oortApp's visibility bookkeeping switches the Bluetooth service's scanning. */
@RunWith(RobolectricTestRunner.class)
public class OortAppTest {

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, so it gives up
     * after about 10 s plus looper work. The final assert names what was awaited, so a timeout
     * reports it; a condition already true returns without idling.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static int scanMode(ShadowBluetoothLeScanner scanner) {
        List<ShadowBluetoothLeScanner.ScanParams> scans = scanner.getActiveScans();
        // Takes the mode of the most recently registered active scan, or -1 when none is active;
        // -1 differs from SCAN_MODE_LOW_LATENCY (2), so a wait on that mode cannot pass while
        // nothing scans.
        return scans.isEmpty() ? -1 : scans.get(scans.size() - 1).scanSettings().getScanMode();
    }

    @Test
    public void leavingTheAppStopsTheScanAndComingBackScansActively() throws Exception {
        // Runs work the application queued at startup before the scanner is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        await("scanning", () -> scanMode(scanner) == ScanSettings.SCAN_MODE_LOW_LATENCY);
        ActivityController<SideBarMenuActivity> main = Robolectric.buildActivity(SideBarMenuActivity.class).setup();

        main.pause().stop();
        // No tracked device: the service stops scanning while the app is not visible.
        await("scan stopped", () -> scanner.getActiveScans().isEmpty());

        main.restart().resume();
        await("scanning again", () -> scanMode(scanner) == ScanSettings.SCAN_MODE_LOW_LATENCY);
        // Exactly one active scan: resuming must not register a second scan beside an old one.
        assertEquals(1, scanner.getActiveScans().size());
    }
}
