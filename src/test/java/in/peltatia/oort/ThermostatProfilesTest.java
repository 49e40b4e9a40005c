/*
 * Exports the thermostat's weekly schedule under a name and imports it back, through the screens
 * the thermostat's settings open. setUp gives the thermostat known Wednesday periods, connects,
 * and opens the settings screen from the main screen's menu; each test then reaches the export or
 * import screen through open(). A test that exports calls export() first, which leaves through
 * SocketRig.back to the same settings controller, so export() can run twice in a row and open()
 * can follow it. Results are checked on the thermostat peripheral, through rig.lastWritten and
 * rig.thermostat, after awaiting the write.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import in.peltatia.ble.SmartThermostat;
import in.peltatia.oort.thermostat.ExportImportThermoSchedule;
import in.peltatia.standin.Devices;

/**
 * Exporting and importing the thermostat's schedule (ExportImportThermoSchedule), reached from the
 * thermostat's settings, against the stand-in thermostat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
public class ThermostatProfilesTest {

    /** Wednesday's periods on the thermostat: 6:00-8:00 and 17:00-22:00. */
    static final byte[] WEDNESDAY = {36, 48, 102, (byte) 132, -1, -1, -1, -1};

    private ThermoRig rig;
    private ActivityController<ThermostatActivity> main;
    private ActivityController<DeviceSettingsActivity> settings;

    @Before
    public void setUp() throws Exception {
        rig = new ThermoRig();
        // The periods are set before rig.connected(), so the thermostat already holds them when
        // the main screen connects; export then saves these values.
        rig.thermostat.set(Devices.thermostatDay(2), WEDNESDAY);
        main = rig.connected();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        settings = SocketRig.open(main, DeviceSettingsActivity.class);
    }

    /** Taps the settings row (export or import) and follows to the screen it opens. */
    private ActivityController<ExportImportThermoSchedule> open(int row) {
        settings.get().findViewById(row).performClick();
        return SocketRig.open(settings, ExportImportThermoSchedule.class);
    }

    /**
     * Used by four tests; the empty-name test relies on it saving even when nothing is typed.
     */
    private void export(String name) {
        ActivityController<ExportImportThermoSchedule> export = open(R.id.thermoSettingsExportRow);
        ((EditText) export.get().findViewById(R.id.exportNameEditText)).setText(name);
        export.get().findViewById(R.id.thermoExportSave).performClick();
        SocketRig.back(export, settings);
    }

    /**
     * The schedule exported as "Winter"; the thermostat's Wednesday is cleared meanwhile; importing
     * "Winter" writes Wednesday's periods back as they were.
     */
    @Test
    public void scheduleExportedAndImportedComesBackTheSame() throws Exception {
        export("Winter");
        // Clears Wednesday to all -1 bytes, the fill each day gets in Devices.thermostat, so only
        // the import can bring back 36, 48, 102, 132.
        rig.thermostat.set(Devices.thermostatDay(2), new byte[] {-1, -1, -1, -1, -1, -1, -1, -1});

        ActivityController<ExportImportThermoSchedule> importing = open(R.id.thermoSettingsImportRow);
        ListView list = (ListView) importing.get().findViewById(R.id.listViewThermoImportSettings);
        assertEquals("Winter", list.getAdapter().getItem(0));
        // The row is clicked by position 0 with no view; the import screen finishes at once, while
        // the write reaches the thermostat later, hence the await.
        list.performItemClick(null, 0, 0);
        assertTrue(importing.get().isFinishing());
        rig.await("Wednesday written", () -> rig.lastWritten(Devices.thermostatDay(2)) != null);
        // Compares the thermostat's stored value, not just the last write, so the whole day must
        // come back unchanged.
        assertEquals(Arrays.toString(WEDNESDAY), Arrays.toString(rig.thermostat.value(Devices.thermostatDay(2))));
    }

    /** A name whose Base64 holds a '/' ("Sleep?") is saved, listed and imported all the same. */
    @Test
    public void nameWithASlashInItsBase64IsSavedAndImported() throws Exception {
        // Standard Base64 of the six bytes of "Sleep?" is "U2xlZXA/": the last group 0x65 0x70
        // 0x3F ends in six 1 bits, index 63, which is '/'.
        export("Sleep?");
        ActivityController<ExportImportThermoSchedule> importing = open(R.id.thermoSettingsImportRow);
        ListView list = (ListView) importing.get().findViewById(R.id.listViewThermoImportSettings);
        // One row and the exact name show that the listing finds the profile once and decodes its
        // name back.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sleep?", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        rig.await("Wednesday written", () -> rig.lastWritten(Devices.thermostatDay(2)) != null);
    }

    /** Save with no name keeps nothing: there is no profile to import. */
    @Test
    public void emptyProfileNameSavesNothing() throws Exception {
        export("");
        assertTrue(SmartThermostat.getProfileNames().isEmpty());
    }

    /**
     * A long press on a row asks to remove that profile and does not import it; confirming removes
     * it from the list.
     */
    @Test
    public void longPressRemovesAProfileWithoutImportingIt() throws Exception {
        export("Winter");
        export("Summer");
        ActivityController<ExportImportThermoSchedule> importing = open(R.id.thermoSettingsImportRow);
        ListView list = (ListView) importing.get().findViewById(R.id.listViewThermoImportSettings);
        rig.await("rows shown", () -> list.getChildCount() == 2);
        // The adapter's order is not assumed; this picks whichever row holds "Winter".
        int row = list.getAdapter().getItem(0).equals("Winter") ? 0 : 1;
        View v = list.getChildAt(row);
        // The centre of the row, with y taken from getTop() so it is in the list's coordinates for
        // dispatchTouchEvent.
        float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper a second between DOWN and UP lets the list's long-press timer
        // fire, so UP ends a long press rather than a tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // A tap would import and finish the screen, as in the first test; not finishing shows the
        // long press did not import.
        assertFalse("imported", importing.get().isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the removal the long press asked about.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Summer", list.getAdapter().getItem(0));
        // No write at all to Wednesday's characteristic, so neither the long press nor the removal
        // imported anything.
        assertTrue(rig.thermostat.written(Devices.thermostatDay(2)).isEmpty());
    }

    /** A temperature picked in the settings' popup is shown as picked and saved as shown (4.0 °C). */
    @Test
    public void settingsSaveTheTemperatureTheyShow() throws Exception {
        DeviceSettingsActivity screen = settings.get();
        screen.findViewById(R.id.on_off_thermo_temp).performClick();
        screen.findViewById(R.id.thermoTempPick).performClick();
        // Picker position 8 must come out both as the label "4.0°C" and as 4 in byte 4 of the
        // temperatures written on save.
        SocketRig.spin((android.widget.NumberPicker) rig.popup().findViewById(R.id.heatingPeriodsPicker), 8);
        rig.popup().findViewById(R.id.popup_btn_save).performClick();
        assertEquals("4.0\u00B0C", ((android.widget.TextView) screen.findViewById(R.id.changePasswordSettingsThermo)).getText().toString());
        SocketRig.touch(screen.findViewById(R.id.pm_setting_save_action));
        rig.await("temps written", () -> rig.lastWritten(Devices.THERMOSTAT_TEMPS) != null);
        assertEquals(4, rig.lastWritten(Devices.THERMOSTAT_TEMPS)[4]);
    }
}
