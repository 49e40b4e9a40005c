package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import in.peltatia.standin.Devices;
import in.peltatia.ui.custom.MyRangeSeekBar;

/** The heating periods screen, opened from the thermostat's screen, against the stand-in thermostat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
public class ThermostatPeriodsActivityTest {

    private ThermoRig rig;
    private ActivityController<ThermostatActivity> main;

    @Before
    public void setUp() throws Exception {
        rig = new ThermoRig();
        // 24-hour clock, so the times read like "7:00 - 22:00".
        rig.clock24(true);
        main = rig.connected();
    }

    /** Taps the segment, then the bar that opens the periods screen, and follows to that screen. */
    private ActivityController<ThermostatPeriodsActivity> openPeriods(int segment, int bar) throws Exception {
        View seg = main.get().findViewById(segment);
        // A CheckBox toggles on click, so the segment is clicked only when it is not yet checked.
        if (!((android.widget.CheckBox) seg).isChecked()) seg.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tap = main.get().findViewById(bar);
        // Waits for layout so that the touch lands on the bar.
        rig.await("bar shown", () -> tap.getWidth() > 0);
        SocketRig.touch(tap);
        ActivityController<ThermostatPeriodsActivity> c = SocketRig.open(main, ThermostatPeriodsActivity.class);
        // drag computes positions from the bar's width, so the bar must be laid out first.
        rig.await("laid out", () -> c.get().period1Bar.getWidth() > 0);
        return c;
    }

    /** The popup of the number of periods: the picker turned to n, then Save. */
    private NumberPicker setCount(ThermostatPeriodsActivity screen, int n) {
        SocketRig.touch(screen.periodsNumberButton);
        NumberPicker picker = (NumberPicker) rig.popup().findViewById(R.id.heatingPeriodsPicker);
        SocketRig.spin(picker, n);
        rig.popup().findViewById(R.id.popup_btn_save).performClick();
        return picker;
    }

    /** Drags a bar's thumb from one value (10-minute steps, 0..144) to another x on the bar. */
    private static void drag(MyRangeSeekBar bar, int from, float toX) {
        float edge = ReflectionHelpers.getField(bar, "leftEdge");
        // The thumb position is x = edge + v / 144 × (width - 2 × edge), assuming the same inset
        // on both sides. For example, v 72 (12:00) is the bar's centre.
        float fromX = edge + from / 144f * (bar.getWidth() - 2 * edge);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static void drag(MyRangeSeekBar bar, int from, int to) {
        float edge = ReflectionHelpers.getField(bar, "leftEdge");
        drag(bar, from, edge + to / 144f * (bar.getWidth() - 2 * edge));
    }

    /**
     * Wednesday's bar on the week view opens the periods screen for Wednesday; two periods set
     * there (7:00-8:00 and 17:00-22:00), back, and Save: Wednesday's characteristic gets them.
     */
    @Test
    public void periodsEditedForADayAreUploaded() throws Exception {
        ActivityController<ThermostatPeriodsActivity> periods = openPeriods(R.id.weekSegment, R.id.rangeSeekBarweek3);
        ThermostatPeriodsActivity screen = periods.get();
        setCount(screen, 2);                 // 7:00-22:00 (the default) and a new 8:00-14:00
        // Period 1's end moves from 132 (22:00) to 48 (8:00).
        drag(screen.period1Bar, 132, 48);    // end 22:00 -> 8:00
        // Period 2's end is raised before its start moves, so the start, at 17:00, stays below the
        // end.
        drag(screen.period2Bar, 84, 132);    // end 14:00 -> 22:00
        drag(screen.period2Bar, 48, 102);    // start 8:00 -> 17:00
        assertEquals("17:00 - 22:00", screen.periodTime2.getText().toString());
        screen.onBackPressed();
        SocketRig.back(periods, main);
        SocketRig.touch(main.get().findViewById(R.id.thermo_save_bttn_main));
        // Day 2 is Wednesday and day 6 is Sunday, so day 0 is Monday.
        rig.await("Wednesday written", () -> rig.lastWritten(Devices.thermostatDay(2)) != null);
        // The bytes are start and end pairs in 10-minute steps. Unused slots are 0xFF, which
        // prints as -1, and 132 prints as -124 once cast.
        assertEquals(Arrays.toString(new byte[] {42, 48, 102, (byte) 132, -1, -1, -1, -1}),
                Arrays.toString(rig.lastWritten(Devices.thermostatDay(2))));
    }

    /** Switching to Thursday's tab and back keeps the periods set for Wednesday. */
    @Test
    public void dayTabsKeepEachDaysPeriods() throws Exception {
        ThermostatPeriodsActivity screen = openPeriods(R.id.weekSegment, R.id.rangeSeekBarweek3).get();
        setCount(screen, 2);
        // Thursday was never changed, so it keeps the single default period.
        screen.findViewById(R.id.thuS).performClick();
        assertEquals("1", screen.periodsNumberButton.getText().toString());
        assertEquals(View.INVISIBLE, screen.period2Bar.getVisibility());
        screen.findViewById(R.id.wedS).performClick();
        assertEquals("2", screen.periodsNumberButton.getText().toString());
        assertEquals("8:00 - 14:00", screen.periodTime2.getText().toString());
    }

    /** The popup offers 1 to 4 periods; 4 shows four bars, going back to 1 keeps the first period. */
    @Test
    public void oneToFourPeriodsKeepingTheFirst() throws Exception {
        ThermostatPeriodsActivity screen = openPeriods(R.id.dualSegment, R.id.rangeSeekBar1).get();
        NumberPicker picker = setCount(screen, 4);
        assertEquals("1..4", picker.getMinValue() + ".." + picker.getMaxValue());
        assertEquals(View.VISIBLE, screen.period4Bar.getVisibility());
        assertEquals("4", screen.periodsNumberButton.getText().toString());
        // Added periods start out as 8:00 - 14:00.
        assertEquals("8:00 - 14:00", screen.periodTime4.getText().toString());

        setCount(screen, 1);
        assertEquals(View.INVISIBLE, screen.period2Bar.getVisibility());
        assertEquals("7:00 - 22:00", screen.periodTime1.getText().toString());
        // Going back to 1 shrinks the periods list itself, not only what is shown.
        assertEquals(1, screen.periods.size());
    }

    /**
     * A period dragged past both ends of its bar spans 0:00 to 24:00; leaving and saving the dual
     * view writes it as steps 0 and 144 for every day.
     */
    @Test
    public void aPeriodSpansAtMostTheWholeDay() throws Exception {
        ActivityController<ThermostatPeriodsActivity> periods = openPeriods(R.id.dualSegment, R.id.rangeSeekBar1);
        ThermostatPeriodsActivity screen = periods.get();
        // 50 px past the right end clamps the end to 144 (24:00), and the drag below clamps the
        // start to 0.
        drag(screen.period1Bar, 132, screen.period1Bar.getWidth() + 50f);
        drag(screen.period1Bar, 42, -50f);
        assertEquals("0:00 - 24:00", screen.periodTime1.getText().toString());
        screen.onBackPressed();
        SocketRig.back(periods, main);
        SocketRig.touch(main.get().findViewById(R.id.thermo_save_bttn_main));
        rig.await("Sunday written", () -> rig.lastWritten(Devices.thermostatDay(6)) != null);
        // 144 prints as -112 as a signed byte. All 144 steps make up one whole day.
        assertEquals(Arrays.toString(new byte[] {0, (byte) 144, -1, -1, -1, -1, -1, -1}),
                Arrays.toString(rig.lastWritten(Devices.thermostatDay(6))));
    }

    /** An id that names no known device, for the dual view or a day: the screen opens without periods and pauses. */
    @Test
    public void unknownDeviceShowsNoPeriods() throws Exception {
        for (int mode = 1; mode <= 2; mode++) {
            // Mode 1 and mode 2 are the dual view and a single day, both with an id that names no
            // device.
            Intent open = new Intent(rig.app, ThermostatPeriodsActivity.class).putExtra("beacon_uuid", "unknown")
                    .putExtra("intentHeatingMode", mode).putExtra("intentWeek", 2);
            ActivityController<ThermostatPeriodsActivity> c = Robolectric.buildActivity(ThermostatPeriodsActivity.class, open).setup();
            assertEquals(View.INVISIBLE, c.get().period1Bar.getVisibility());
            // Pausing must also work when no device was found.
            c.pause();
        }
    }

    /** On a 12-hour clock, 0:10 shows as 12:10 AM and 12:30 as 12:30 PM. */
    @Test
    public void twelveHourTimes() throws Exception {
        rig.clock24(false);
        ThermostatPeriodsActivity screen = openPeriods(R.id.dualSegment, R.id.rangeSeekBar1).get();
        // 75 steps is 750 minutes, or 12:30 PM, and 1 step below is 0:10, which shows as 12:10 AM.
        drag(screen.period1Bar, 132, 75);
        drag(screen.period1Bar, 42, 1);
        assertEquals("12:10 AM - 12:30 PM", screen.periodTime1.getText().toString());
    }
}
