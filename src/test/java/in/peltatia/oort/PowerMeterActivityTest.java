/*
 * Drives the socket's power meter screen with Robolectric against the rig's simulated socket,
 * checking the rows shown, the live and history charts, the on/off switch, the settings menu, the
 * cost-per-kWh dialog and a socket the app does not know. setUp builds a new rig and makes its
 * socket known before any screen opens. Tests start the screen either from the main screen's tile
 * or from the rig's tile intent, wait for the readout, push a notification and then poll the shown
 * rows. Charts are checked by drawing them into a bitmap and counting pixels in the series colour,
 * which needs the native graphics mode set on the class.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

import in.peltatia.a.PowerMeterChart;
import in.peltatia.b.ThemeColors;
import in.peltatia.c.GridViewHolder;
import in.peltatia.standin.Devices;

/** The socket's power meter screen against the stand-in socket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
public class PowerMeterActivityTest {

    /**
     * Holds the app, the simulated socket and its device record for one test; setUp replaces it
     * before every test.
     */
    private SocketRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new SocketRig();
        // Runs before any screen starts, so the screens opened below find this socket.
        rig.known();
    }

    /** The main screen's tile of the socket, as the user taps it; what it starts. */
    private Intent tapTile() {
        SideBarMenuActivity main = BeaconRangeActivityTest.homeScreen(rig.app);
        rig.socket.advertise(); // it keeps advertising, however long the screen took to open
        // Lets the advertisement reach the main screen before the tile is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // If no tile carries the label, tile returns null and this click throws, failing the test.
        tile(main.getWindow().getDecorView(), rig.device.getLabel()).performClick();
        // The intent the tile started; the caller builds the screen from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first whose tag is
     * a GridViewHolder and whose grid_item_text texts contain the label, or null if none does.
     */
    private static View tile(View v, String label) {
        if (v.getTag() instanceof GridViewHolder && SocketRig.shown(v, R.id.grid_item_text).contains(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = tile(((ViewGroup) v).getChildAt(i), label);
                if (t != null) return t;
            }
        return null;
    }

    /** The chart the screen shows and how many of its pixels are in the series colour. */
    private static GraphicalView chart(PowerMeterActivity screen) {
        ViewGroup holder = (ViewGroup) screen.findViewById(R.id.linearLayout);
        // The chart is the holder's last child, so after switching to history this returns the
        // newly added view, which the test compares with the live one.
        return (GraphicalView) holder.getChildAt(holder.getChildCount() - 1);
    }

    private static int seriesPixels(GraphicalView chart) {
        // The bitmap takes the chart's laid-out size; an unlaid chart has zero width and height,
        // which createBitmap rejects, so callers must lay the chart out first.
        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == ThemeColors.graphLineColor) n++;
        return n;
    }

    private List<String> values(PowerMeterActivity screen) {
        // Values come in row order, so the indices used by the tests follow the titles' order.
        return SocketRig.shown(screen.getWindow().getDecorView(), R.id.row_value);
    }

    /** Connected and read out, with a reading after the readout shown. */
    private PowerMeterActivity readingShown(Intent intent) throws Exception {
        PowerMeterActivity screen = SocketRig.start(PowerMeterActivity.class, intent).get();
        // The notification below is sent only once the readout is done.
        rig.awaitReadout();
        rig.socket.notify(Devices.SOCKET_NOTIFY, SocketRig.reading(false));
        // Waiting for the energy row means the reading has been handled and shown, so callers can
        // read the rows without waiting again.
        rig.await("energy shown", () -> values(screen).contains("12.345 kWh"));
        return screen;
    }

    @Test
    public void readingFromTheSocketShowsItsWattsAndKwhAndCharts() throws Exception {
        Intent intent = tapTile();
        assertEquals(PowerMeterActivity.class.getName(), intent.getComponent().getClassName());
        PowerMeterActivity screen = readingShown(intent);

        // The titles' fixed order sets the indices below: 0 to 3 are voltage through current, 4
        // power, 5 energy, 6 and 7 the cost rows.
        assertEquals(List.of("Voltage", "Power factor", "Frequency", "Current", "Power", "Energy used", "Total cost",
                "Cost per kWh"), SocketRig.shown(screen.getWindow().getDecorView(), R.id.row_title));
        List<String> values = values(screen);
        assertEquals("123.4 W", values.get(4));
        assertEquals("12.345 kWh", values.get(5));
        assertEquals(List.of("230.5 V", "0.98", "50.0 Hz", "0.536 A"), values.subList(0, 4));

        GraphicalView live = chart(screen);
        assertTrue("live chart draws the readings", seriesPixels(live) > 0);
        screen.historySegment.performClick();
        // Idling lets the history chart be built and added to the holder.
        shadowOf(Looper.getMainLooper()).idle();
        GraphicalView history = chart(screen);
        assertNotSame(live, history);
        // The two segments are exclusive: checking history unchecks live.
        assertFalse(screen.liveSegment.isChecked());
        assertTrue("history chart draws the socket's hourly records", seriesPixels(history) > 0);
    }

    /** A chart given times but no readings draws no series instead of failing. */
    @Test
    public void chartWithTimesButNoReadingsDrawsNoSeries() {
        // Null readings with one time: the chart must still build a view.
        GraphicalView chart = new PowerMeterChart(null, new Date[] { new Date() }).getView(rig.app, "W", null);
        // The chart is never attached to a window, so it is laid out by hand to give seriesPixels
        // a non-zero size.
        chart.layout(0, 0, 400, 300);
        assertEquals(0, seriesPixels(chart));
    }

    @Test
    public void switchSendsTheOnOffCommand() throws Exception {
        // Opens the screen directly from the rig's tile intent, skipping the main screen.
        PowerMeterActivity screen = SocketRig.start(PowerMeterActivity.class, rig.tileIntent()).get();
        // A payload on the device record is what this test waits on before touching the switch.
        rig.await("connected", () -> rig.device.hasPayload());
        assertFalse(screen.onOffSwitch.isChecked());

        screen.onOffSwitch.performClick();
        rig.await("socket on", () -> rig.device.isPresent());
        // The last command whose first byte is 4; its second byte is 1 for on and 0 for off.
        assertArrayEquals(new byte[] {4, 1}, rig.lastSent((byte) 4));
        assertTrue(screen.onOffSwitch.isChecked());

        screen.onOffSwitch.performClick();
        rig.await("socket off", () -> !rig.device.isPresent());
        assertArrayEquals(new byte[] {4, 0}, rig.lastSent((byte) 4));
        assertFalse(screen.onOffSwitch.isChecked());
    }

    @Test
    public void settingsMenuOpensTheDeviceSettings() throws Exception {
        PowerMeterActivity screen = SocketRig.start(PowerMeterActivity.class, rig.tileIntent()).get();
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is told which device by its tag in the beacon_uuid extra.
        assertEquals(rig.device.tag, next.getStringExtra("beacon_uuid"));
    }

    /** The cost per kWh the user enters is the rate: total cost = rate x kWh; an empty entry keeps the rate. */
    @Test
    public void costPerKwhEntryPricesTheEnergyAndAnEmptyEntryKeepsIt() throws Exception {
        PowerMeterActivity screen = readingShown(rig.tileIntent());
        // With no rate entered, the total cost and the rate both show 0.00.
        assertEquals(List.of("0.00", "0.00"), values(screen).subList(6, 8));

        EditText entry = costDialog(screen);
        entry.setText("0.20");
        // The positive button applies the entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 12.345 x 0.20 = 2.469, shown to two places as 2.47.
        assertEquals(List.of("2.47", "0.20"), values(screen).subList(6, 8)); // 12.345 kWh x 0.20

        entry = costDialog(screen);
        // The dialog opens with the current rate filled in.
        assertEquals("0.20", entry.getText().toString());
        entry.setText("");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty entry leaves the rate stored on the device at 0.2.
        assertEquals(0.2, rig.device.baseline, 1e-6);
        assertEquals(List.of("2.47", "0.20"), values(screen).subList(6, 8));
    }

    /** Taps the cost per kWh row (the last one) and returns the dialog's entry field. */
    private static EditText costDialog(PowerMeterActivity screen) {
        // The cost per kWh row is the list's last item.
        shadowOf(screen.listView).performItemClick(screen.items.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's view is the entry field itself; any other view would fail this cast.
        return (EditText) shadowOf(dialog).getView();
    }

    /** Opened for a socket the app does not know: its history and leaving it do not crash the screen. */
    @Test
    public void unknownSocketsHistoryAndPause() throws Exception {
        // An address the app has no device for.
        Intent intent = new Intent(rig.app, PowerMeterActivity.class).putExtra("beacon_uuid", "00:11:22:33:44:09");
        ActivityController<PowerMeterActivity> screen = SocketRig.start(PowerMeterActivity.class, intent);
        // The screen finishes itself while being set up.
        assertTrue(screen.get().isFinishing());
        // Even so, the history segment must handle a click without failing.
        screen.get().historySegment.performClick();
        assertFalse(screen.get().liveSegment.isChecked());
        // Pausing and stopping the finishing screen must not throw either.
        screen.pause().stop();
    }
}
