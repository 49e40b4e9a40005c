/*
 * Tests the socket's editor for the countdown timer, overload protection and low-power standby.
 * The editor is reached from the power meter screen's actions button through the schedules list.
 * Each edit taps the list row whose protection label matches, then turns the number pickers, saves
 * and goes back to the list. The checks then read two things: the last command the rig saw with a
 * given first byte, and the row texts the list shows. The fixed screen qualifiers give every test
 * the same layout size.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The socket's countdown timer, overload protection and low-power standby editor, against the stand-in socket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public class EditPowerMeterActionActivityTest {

    private SocketRig rig;
    /**
     * The schedules list stays open across a test, so several edits in a row come back to the same
     * screen.
     */
    private ActivityController<SchedulesListActivity> list;

    /** The power meter screen from the tile, read out, and its schedules and protections list. */
    @Before
    public void setUp() throws Exception {
        rig = new SocketRig();
        // known makes the socket known to the app before its tile intent opens the power meter.
        // awaitReadout waits until the meter has read the socket, so the list starts from the
        // socket's current values.
        rig.known();
        ActivityController<PowerMeterActivity> meter = SocketRig.start(PowerMeterActivity.class, rig.tileIntent());
        rig.awaitReadout();
        meter.get().findViewById(R.id.pm_actions_button).performClick();
        list = SocketRig.open(meter, SchedulesListActivity.class);
    }

    /** Taps the special row with this label and follows it to the editor. */
    private ActivityController<EditPowerMeterActionActivity> edit(String label) {
        ListView rows = (ListView) list.get().findViewById(R.id.add_power_meter_action);
        // Every visible row is scanned and any row whose label contains the text is clicked. open
        // then follows the activity that click started.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (SocketRig.shown(row, R.id.protection_text_label).contains(label)) row.performClick();
        }
        return SocketRig.open(list, EditPowerMeterActionActivity.class);
    }

    private List<String> specialRows() {
        // Index 0 of these texts is the countdown timer and index 1 the overload limit, as the
        // assertions read them.
        return SocketRig.shown(list.get().findViewById(R.id.add_power_meter_action), R.id.text_time_text);
    }

    @Test
    public void overloadLimitSetAndSavedReachesTheSocket() throws Exception {
        assertEquals("100 W", specialRows().get(1));
        ActivityController<EditPowerMeterActionActivity> edit = edit("Overload protection");
        EditPowerMeterActionActivity editor = edit.get();
        assertEquals("100 W", editor.wattageValue.getText().toString()); // the socket's current limit
        assertTrue(editor.protectionSwitch.isChecked());

        editor.limitLayout.performClick();
        assertEquals(View.VISIBLE, editor.wattagePicker3.getVisibility());
        // The three wattage wheels are digits: 1, 5 and 0 read as 150 W.
        SocketRig.spin(editor.wattagePicker1, 1);
        SocketRig.spin(editor.wattagePicker2, 5);
        SocketRig.spin(editor.wattagePicker3, 0);
        assertEquals("150 W", editor.wattageValue.getText().toString());
        SocketRig.touch(editor.saveButton);
        SocketRig.back(edit, list);

        // The limit follows command 21 as two bytes, low byte first. 150 is below 256, so it is
        // 150 then 0.
        assertArrayEquals(new byte[] {21, 0x40, (byte) 150, 0}, rig.lastSent((byte) 21)); // buzzer kept
        assertEquals("150 W", specialRows().get(1));
    }

    /**
     * Each setting goes to the socket in its own units: the timer as hours and minutes, standby in
     * milliwatts from a tenths-of-a-watt entry; protection switched off clears the setting.
     */
    @Test
    public void eachSettingIsSentInItsUnitsAndSwitchingOffClearsIt() throws Exception {
        ActivityController<EditPowerMeterActionActivity> edit = edit("Countdown timer");
        EditPowerMeterActionActivity editor = edit.get();
        editor.limitLayout.performClick();
        SocketRig.spin((NumberPicker) editor.timePicker.findViewById(R.id.hourTimePicker), 1);
        SocketRig.spin((NumberPicker) editor.timePicker.findViewById(R.id.minuteTimePicker), 30);
        // Hour wheel 1 and minute wheel 30 show as 01:30.
        assertEquals("01:30", editor.wattageValue.getText().toString());
        SocketRig.touch(editor.saveButton);
        SocketRig.back(edit, list);
        // The timer is sent as command 6 followed by hours, then minutes: 1, 30. The list shows it
        // with seconds, as 01:30:00.
        assertArrayEquals(new byte[] {6, 1, 30}, rig.lastSent((byte) 6));
        assertEquals("01:30:00", specialRows().get(0));

        edit = edit("Low-power standby");
        editor = edit.get();
        editor.limitLayout.performClick();
        SocketRig.spin(editor.wattagePicker1, 2);
        SocketRig.spin(editor.wattagePicker2, 5);
        // The standby wheels are whole watts and tenths, so 2 and 5 read as 2.5 W.
        assertEquals("2.5 W", editor.wattageValue.getText().toString());
        editor.protectionSwitch.performClick();
        SocketRig.touch(editor.saveButton);
        SocketRig.back(edit, list);
        // 2.5 W is 2500 mW, which is 0x09C4. It is sent low byte first: 0xC4, then 0x09.
        assertArrayEquals(new byte[] {19, (byte) 0x80, (byte) 0xC4, 0x09}, rig.lastSent((byte) 19)); // 2500 mW

        edit = edit("Overload protection");
        edit.get().protectionSwitch.performClick();
        SocketRig.touch(edit.get().saveButton);
        SocketRig.back(edit, list);
        // Switching overload protection off and saving sends command 21 with all three following
        // bytes zero.
        assertArrayEquals(new byte[] {21, 0, 0, 0}, rig.lastSent((byte) 21));
    }
}
