package in.peltatia.oort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import in.peltatia.c.OnOffThreeTextRow;
import in.peltatia.ui.custom.MyTimePicker;

/** The socket's schedules: the list (view type 1) and the schedule editor, against the stand-in socket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public class SocketSchedulesTest {

    /**
     * Made new for each test, so scheduleRows, standby, overload and the socket's written log
     * start fresh.
     */
    private SocketRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new SocketRig();
    }

    /** The power meter screen from the tile, read out, and its schedules button tapped. */
    private ActivityController<SchedulesListActivity> schedulesScreen() throws Exception {
        // Has to come first: tileIntent reads device.tag, which is null until known() sets device.
        rig.known();
        ActivityController<PowerMeterActivity> meter = SocketRig.start(PowerMeterActivity.class, rig.tileIntent());
        // The actions button is tapped only once the readout has reached the history request.
        rig.awaitReadout();
        meter.get().findViewById(R.id.pm_actions_button).performClick();
        // Asserts that the meter started SchedulesListActivity and hands that same intent, extras
        // included, to the new screen.
        return SocketRig.open(meter, SchedulesListActivity.class);
    }

    private static ListView list(ActivityController<SchedulesListActivity> screen) {
        return (ListView) screen.get().findViewById(R.id.add_power_meter_action);
    }

    /** The schedule rows on screen: start, stop and action of each. */
    private static List<String> rows(ActivityController<SchedulesListActivity> screen) {
        // The three lists come from separate walks in screen order, so the i-th entries belong to
        // the i-th shown row. For example, "7:30 AM", "10:15 PM" and "Turn on" join into "7:30
        // AM-10:15 PM Turn on".
        View v = list(screen);
        List<String> starts = SocketRig.shown(v, R.id.text_time_text_2);
        List<String> stops = SocketRig.shown(v, R.id.text_time_text_3);
        List<String> actions = SocketRig.shown(v, R.id.row_text_onoff_2);
        List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < starts.size(); i++) rows.add(starts.get(i) + "-" + stops.get(i) + " " + actions.get(i));
        return rows;
    }

    /** How many schedule rows the list holds (more than the screen shows at once). */
    private static int scheduleRows(ActivityController<SchedulesListActivity> screen) {
        // Counts adapter items rather than child views, so rows scrolled off the screen count too,
        // and the add row and header are left out.
        int n = 0;
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++)
            if (list(screen).getAdapter().getItem(i) instanceof OnOffThreeTextRow) n++;
        return n;
    }

    /** Sets the time on the editor's wheels, as the user turns them: hour (1-12), minute, AM/PM. */
    private static void turnTo(MyTimePicker picker, int hour, int minute, boolean pm) {
        NumberPicker minutes = (NumberPicker) picker.findViewById(R.id.minuteTimePicker);
        // spin calls the listener only when the value changes. If the wheels already stand at this
        // hour, minute and half, the editor's text would not be set, so the minute is first moved
        // by one and the spin below brings it back.
        if (picker.getHour() == hour && minutes.getValue() == minute && picker.isAm() != pm)
            SocketRig.spin(minutes, (minute + 1) % 60); // already there: the user turns it off and back
        SocketRig.spin((NumberPicker) picker.findViewById(R.id.hourTimePicker), hour);
        SocketRig.spin((NumberPicker) picker.findViewById(R.id.minuteTimePicker), minute);
        // The AM/PM wheel takes 0 for AM and 1 for PM.
        SocketRig.spin((NumberPicker) picker.findViewById(R.id.amPmTimePicker), pm ? 1 : 0);
    }

    private ActivityController<ScheduleAddActivity> addScreen(ActivityController<SchedulesListActivity> list) {
        // Child 0 is the add row and child 1 the column header, so schedules start at child 2.
        list(list).getChildAt(0).performClick(); // "Add schedule"
        return SocketRig.open(list, ScheduleAddActivity.class);
    }

    /** The editor opened at 1:30 AM starts its wheels at AM; switched to 24 hours, it still fills the editor. */
    @Test
    public void timePickerStartsOnTheClockAndKeepsItsListener() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The offset makes local time now 1:30 AM. For example, at 23:00 UTC, floorMod(5,400,000 -
        // 82,800,000, 86,400,000) gives 9,000,000 ms, which is UTC+2:30. Offsets over half a day
        // turn negative, keeping the zone within ±12 h.
        long day = 24 * 3600000L, offset = Math.floorMod(90 * 60000L - System.currentTimeMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "1:30 AM now"));
        try {
            ScheduleAddActivity editor = addScreen(schedulesScreen()).get();
            editor.startAlarmLayout.performClick();
            MyTimePicker picker = editor.timePicker;
            // Moving the minute by one makes spin fire the listener. The start text must then read
            // hour 1 with that minute, which shows the wheels began at AM.
            int minute = (picker.getMinute() + 1) % 60;
            SocketRig.spin((NumberPicker) picker.findViewById(R.id.minuteTimePicker), minute);
            assertEquals(SchedulesListActivity.formatClock(1, minute), editor.startHourText.getText().toString());

            // Once switched to 24 hours, spinning the hour wheel to 15 must still reach
            // startHourText through the same listener.
            picker.setIs24Hour(true);
            SocketRig.spin((NumberPicker) picker.findViewById(R.id.hourTimePicker), 15);
            assertEquals(SchedulesListActivity.formatClock(15, picker.getMinute()), editor.startHourText.getText().toString());
        } finally {
            // Restores the default zone so that the zone set above does not carry into other
            // tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void scheduleAddedOnTheScreenIsWrittenToTheSocketAndListed() throws Exception {
        ActivityController<SchedulesListActivity> list = schedulesScreen();
        // With an empty socket the list has no schedule rows, only the add row and the header.
        assertEquals(List.of(), rows(list));
        // each header over its column
        ViewGroup header = (ViewGroup) list(list).getChildAt(1);
        // The header's children are read in order and must match start, stop, action and status.
        List<String> headers = new java.util.ArrayList<String>();
        for (int i = 0; i < header.getChildCount(); i++) headers.add(((TextView) header.getChildAt(i)).getText().toString());
        assertEquals(List.of(list.get().getString(R.string.schedule_heder_start), list.get().getString(R.string.schedule_heder_stop),
                list.get().getString(R.string.schedule_heder_action), list.get().getString(R.string.schedule_heder_status)), headers);

        ActivityController<ScheduleAddActivity> add = addScreen(list);
        ScheduleAddActivity editor = add.get();
        editor.startAlarmLayout.performClick();
        // Sets the start, since the tap above pointed the wheels at it; after the stop tap they
        // set the stop.
        turnTo(editor.timePicker, 7, 30, false);
        editor.stopAlarmLayout.performClick();
        turnTo(editor.timePicker, 10, 15, true);
        editor.mondayButton.performClick();
        editor.fridayButton.performClick();
        // Marks the schedule as "on", which shows as the 0x80 bit on the start hour byte.
        editor.actionSwitch.performClick(); // turn on
        editor.enabledSwitch.performClick();
        assertEquals("7:30 AM", editor.startHourText.getText().toString());
        assertEquals("10:15 PM", editor.stopHourText.getText().toString());
        // A touch is used here instead of performClick, so the save goes through the DOWN and UP
        // events.
        SocketRig.touch(editor.saveButton);
        // Asserts that the editor finished, then brings the list back as Android does.
        SocketRig.back(add, list);

        // slot 0; enabled | Monday (2) | Friday (32); start 7:30 marked "on" (0x80); stop 22:15
        assertArrayEquals(new byte[] {12, 0, 0, (byte) 0xA2, (byte) 0x87, 30, 22, 15}, rig.lastSent((byte) 12));
        assertEquals(List.of("7:30 AM-10:15 PM Turn on"), rows(list));
    }

    @Test
    public void listedScheduleSwitchedEditedAndRemovedOnTheScreenReachesTheSocket() throws Exception {
        // the socket holds two: in slot 0 enabled, Sunday, off at 23:00 (stop kind 0x80 on byte 6),
        // start 0:00; in slot 1 enabled, Monday, on at 6:05 (start kind 0x80 on byte 4), stop 0:00
        rig.scheduleRows[0] = new byte[] {14, 0, 0, (byte) 0x81, 0, 0, (byte) (23 | 0x80), 0};
        // Kept by reference so that it can be compared after the edit. A command-12 write to slot
        // 1 would replace this entry with a clone.
        byte[] second = {14, 1, 0, (byte) 0x82, (byte) (6 | 0x80), 5, 0, 0};
        rig.scheduleRows[1] = second;
        ActivityController<SchedulesListActivity> list = schedulesScreen();
        // Hour 0 shows as 12:00 AM and hour 23 as 11:00 PM.
        assertEquals(List.of("12:00 AM-11:00 PM Turn off", "6:05 AM-12:00 AM Turn on"), rows(list));

        View row = list(list).getChildAt(2);
        // Disabling clears only the 0x80 enabled bit of byte 3, so 0x81 becomes 1 and the times
        // stay as they were.
        row.findViewById(R.id.onoff_row2).performClick(); // disable
        assertArrayEquals(new byte[] {12, 0, 0, 1, 0, 0, (byte) (23 | 0x80), 0}, rig.lastSent((byte) 12));

        // Tapping the row opens the editor on that slot's schedule.
        row.performClick();
        ActivityController<ScheduleAddActivity> edit = SocketRig.open(list, ScheduleAddActivity.class);
        ScheduleAddActivity editor = edit.get();
        assertEquals("11:00 PM", editor.stopHourText.getText().toString());
        assertTrue(editor.sundayButton.isChecked());
        assertFalse(editor.enabledSwitch.isChecked());
        editor.stopAlarmLayout.performClick();
        // 9:45 PM becomes hour 21, and the stop kind bit 0x80 is kept, which gives (byte) (21 |
        // 0x80).
        turnTo(editor.timePicker, 9, 45, true);
        SocketRig.touch(editor.saveButton);
        SocketRig.back(edit, list);
        // the first is changed in its slot, the second stays
        assertArrayEquals(new byte[] {12, 0, 0, 1, 0, 0, (byte) (21 | 0x80), 45}, rig.scheduleRows[0]);
        assertArrayEquals(second, rig.scheduleRows[1]);
        assertEquals(List.of("12:00 AM-9:45 PM Turn off", "6:05 AM-12:00 AM Turn on"), rows(list));

        // The long click opens a confirmation dialog. Its positive button removes the schedule,
        // and idle runs what the click posts.
        list(list).getChildAt(2).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The removed schedule's slot 0 is written back as all zeros after the code and slot
        // bytes.
        assertArrayEquals(new byte[] {12, 0, 0, 0, 0, 0, 0, 0}, rig.lastSent((byte) 12));
        assertEquals(List.of("6:05 AM-12:00 AM Turn on"), rows(list));
    }

    /** 12-hour wheels: 12 PM is hour 12 and 12 AM is hour 0; times show in the phone's 12/24-hour form. */
    @Test
    public void twelveHourTimes() throws Exception {
        ActivityController<SchedulesListActivity> list = schedulesScreen();
        ScheduleAddActivity editor = addScreen(list).get();
        editor.startAlarmLayout.performClick();
        turnTo(editor.timePicker, 12, 0, true);
        assertEquals("12:00 PM", editor.startHourText.getText().toString());
        // 12 PM is stored as hour 12.
        assertEquals(12, editor.timerSchedule.slotD);
        turnTo(editor.timePicker, 12, 5, false);
        assertEquals("12:05 AM", editor.startHourText.getText().toString());
        // 12 AM is stored as hour 0.
        assertEquals(0, editor.timerSchedule.slotD);
        editor.stopAlarmLayout.performClick();
        turnTo(editor.timePicker, 1, 30, true);
        assertEquals("1:30 PM", editor.stopHourText.getText().toString());
        // The stop field holds 13 for 1:30 PM.
        assertEquals(13, editor.timerSchedule.slotF);

        // With the phone's setting at 24 hours, formatClock gives 24-hour times and drops the
        // leading zero of the hour.
        Settings.System.putString(editor.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("13:30", SchedulesListActivity.formatClock(13, 30));
        assertEquals("0:05", SchedulesListActivity.formatClock(0, 5));
    }

    /** The socket has 10 schedule slots: with all taken, a new schedule is not written. */
    @Test
    public void fullSocketTakesNoEleventhSchedule() throws Exception {
        // All ten slots hold the same enabled Sunday schedule, told apart only by the slot number
        // in byte 1.
        for (int slot = 0; slot < 10; slot++)
            rig.scheduleRows[slot] = new byte[] {14, (byte) slot, 0, (byte) 0x81, 0, 0, (byte) (23 | 0x80), 0};
        ActivityController<SchedulesListActivity> list = schedulesScreen();
        assertEquals(10, scheduleRows(list));

        ActivityController<ScheduleAddActivity> add = addScreen(list);
        add.get().startAlarmLayout.performClick();
        turnTo(add.get().timePicker, 6, 0, false);
        SocketRig.touch(add.get().saveButton);
        SocketRig.back(add, list);
        // No command-12 write happens at all, so the save finds no free slot and the list keeps
        // ten rows.
        assertNull(rig.lastSent((byte) 12));
        assertEquals(10, scheduleRows(list));
    }

    /** The schedules list for a socket the app does not know shows its add row and header only. */
    @Test
    public void unknownSocketsListShowsNoDeviceRows() throws Exception {
        // This address is not the rig's socket, so the app knows no device for it.
        Intent intent = new Intent(rig.app, SchedulesListActivity.class)
                .putExtra("view_type", 1).putExtra("beacon_uuid", "00:11:22:33:44:09");
        // Two items means only the add row and the column header.
        assertEquals(2, list(SocketRig.start(SchedulesListActivity.class, intent)).getAdapter().getCount());
    }
}
