package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import in.peltatia.b.AppPrefs;
import in.peltatia.b.LedState;
import in.peltatia.ble.DeviceState;
import in.peltatia.elements.ColorPicker;
import in.peltatia.ui.custom.MySeekBar;
import in.peltatia.ui.custom.MyTimePicker;

import static org.robolectric.Shadows.shadowOf;

/**
 * The lamp screens where they run without a lamp (LampDevice's protocol is hidden, so no lamp is
 * ever found): a colour picked into LedState, and the rules of the lamp schedule and mode editors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public class LampListenersTest {

    @Before
    public void setUp() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        LedState.getInstance();
        // Each test starts from LedState's reset values: colorIndex -1 and intensity 255, as
        // checked after Cancel.
        LedState.reset();
        shadowOf(Looper.getMainLooper()).idle(); // the service bind is delivered
    }

    private static <T extends android.app.Activity> ActivityController<T> start(Class<T> screen, Intent extras) {
        // Sets the component on the caller's intent, so callers only have to put extras on it.
        return SocketRig.start(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    /** The lamp's alarms list (view type 0) and its "add" row tapped: the schedule editor it opens. */
    private static ActivityController<ScheduleAddActivity> addLampSchedule() {
        // View type 0 is the lamp's alarms list, and its first row is the add row.
        ActivityController<SchedulesListActivity> list = start(SchedulesListActivity.class, new Intent().putExtra("view_type", 0));
        ((android.widget.ListView) list.get().findViewById(R.id.add_power_meter_action)).getChildAt(0).performClick();
        return SocketRig.open(list, ScheduleAddActivity.class);
    }

    /** A touch on the picker at (x, y) from its centre, after the picker's 100 ms throttle. */
    private static void press(ColorPicker picker, float x, float y) throws InterruptedException {
        // Waiting 110 ms, past the 100 ms throttle, keeps the previous touch from swallowing this
        // one.
        Thread.sleep(110);
        float cx = picker.getWidth() / 2f + x, cy = picker.getHeight() / 2f + y;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    /** A drag on the picker from (x1, y1) to (x2, y2) from its centre, lifted within its 100 ms throttle. */
    private static void drag(ColorPicker picker, float x1, float y1, float x2, float y2) throws InterruptedException {
        // All three events share one timestamp, so the move and the lift fall inside the throttle.
        // The test expects the lift point to be kept anyway.
        Thread.sleep(110);
        float cx = picker.getWidth() / 2f, cy = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + x1, cy + y1, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cx + x2, cy + y2, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx + x2, cy + y2, 0));
    }

    /** The picker's pixel on its colour ring at 25 degrees, where a wide ring has a level wedge. */
    private static int ringPixel(ColorPicker picker) {
        Bitmap shot = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(shot));
        double a = Math.toRadians(25);
        // Screen y grows downward, so 25 degrees lies right of and below the centre.
        return shot.getPixel((int) (picker.getWidth() / 2 + orbit(picker) * Math.cos(a)), (int) (picker.getHeight() / 2 + orbit(picker) * Math.sin(a)));
    }

    /** Radius of the picker's colour ring (markers orbit there); the level ring lies inside 2/3 of it. */
    private static int orbit(ColorPicker picker) {
        // For example, width 700 gives 350 - 50 = 300. The level ring then lies within 200, and
        // the tests touch it at 300 / 3 = 100.
        return picker.getWidth() / 2 - picker.getWidth() / 14;
    }

    /** Turns the 12-hour wheels to hour:minute AM/PM as a user does; the last turn always changes a wheel. */
    private static void turnTo(MyTimePicker picker, int hour, int minute, boolean pm) {
        NumberPicker minutes = (NumberPicker) picker.findViewById(R.id.minuteTimePicker);
        // Moving the minute off by one first means the final spin always changes the wheel and
        // fires its listener. A minute of 59 wraps to 0.
        SocketRig.spin(minutes, (minute + 1) % 60);
        SocketRig.spin((NumberPicker) picker.findViewById(R.id.hourTimePicker), hour);
        // Index 1 of the AM/PM wheel is PM.
        SocketRig.spin((NumberPicker) picker.findViewById(R.id.amPmTimePicker), pm ? 1 : 0);
        SocketRig.spin(minutes, minute);
    }

    /** Pick mode (lamp_view_type 1), opened from a lamp schedule: wheel colour and level go to LedState; Save keeps them. */
    @Test
    public void colourPickedForALampScheduleIsKeptInLedState() throws Exception {
        ActivityController<ScheduleAddActivity> editor = addLampSchedule();
        SocketRig.touch(editor.get().removeButton); // "Pick colour"
        LampSettingsActivity screen = SocketRig.open(editor, LampSettingsActivity.class).get();
        assertEquals(View.VISIBLE, screen.savePickColorButton.getVisibility());
        assertEquals(View.GONE, screen.onOffSwitch.getVisibility());
        assertEquals(View.GONE, screen.modesButton.getVisibility());

        ColorPicker picker = screen.colorPicker;
        assertTrue(picker.getWidth() > 0);
        press(picker, orbit(picker), 0);              // right edge of the colour ring: hue 180
        // Hue 180 at full saturation and value is Color.CYAN.
        assertEquals(Color.CYAN, LedState.getInstance().colorIndex);
        press(picker, 0, -orbit(picker) / 3);         // level ring, straight up: 90 degrees
        assertEquals(123, LedState.getInstance().brightness);

        SocketRig.touch(screen.savePickColorButton);
        assertTrue(screen.isFinishing());
        assertEquals(Color.CYAN, LedState.getInstance().colorIndex);
        assertEquals(123, LedState.getInstance().brightness);
    }

    /**
     * Pick mode: the colour and level where the finger lifts are kept, also when it lifts within
     * the picker's throttle; a level straight left is 51. After the wide ring, the colour ring
     * shows again, in full (normal) or at alpha 51 (dimmed).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickerKeepsWhereTheFingerLiftsAndShowsItsRingAgain() throws Exception {
        LampSettingsActivity screen = start(LampSettingsActivity.class, new Intent().putExtra("lamp_view_type", 1)).get();
        ColorPicker picker = screen.colorPicker;
        int r = orbit(picker);
        drag(picker, r, 0, 0, r);                     // colour ring, right then bottom: hue 180, then 270
        // With y downward, the bottom of the ring is hue 270.
        assertEquals(Color.HSVToColor(new float[] {270, 1, 1}), LedState.getInstance().colorIndex);
        drag(picker, 0, -r / 3, -r / 3, 0);           // level ring, up then left: 90, then 360 degrees
        assertEquals(51, LedState.getInstance().brightness);

        // The wide ring goes on before each call, so each check shows that setNormal or setDimmed
        // brings the colour ring back.
        picker.setWideRing();
        picker.setNormal();
        assertEquals(255, Color.alpha(ringPixel(picker)));
        picker.setWideRing();
        picker.setDimmed();
        // The tolerance of 5 allows for blending in the drawn pixel.
        assertEquals(51, Color.alpha(ringPixel(picker)), 5);
    }

    /** The saturation segment shows and takes the stored intensity, not the brightness; Cancel resets LedState. */
    @Test
    public void saturationSegmentStoresIntensityAndCancelResets() throws Exception {
        LedState.getInstance().intensity = 128;
        LampSettingsActivity screen = start(LampSettingsActivity.class, new Intent().putExtra("lamp_view_type", 1)).get();
        ColorPicker picker = screen.colorPicker;

        screen.saturationSegment.performClick();
        assertFalse(screen.brightnessSegment.isChecked());
        // In saturation mode the picker shows the stored intensity (128), not the brightness.
        assertEquals(128, picker.getBrightness());
        assertEquals("Saturation", screen.brightnessLabel.getText().toString());
        press(picker, orbit(picker) / 3, 0);          // level ring, right: 180 degrees
        assertEquals(195, LedState.getInstance().intensity);
        // Brightness stays at 255 while saturation is picked.
        assertEquals(255, LedState.getInstance().brightness);
        screen.brightnessSegment.performClick();
        assertFalse(screen.saturationSegment.isChecked());
        assertEquals(255, picker.getBrightness());

        SocketRig.touch(screen.cancelPickColorButton);
        assertTrue(screen.isFinishing());
        // Cancel puts colorIndex back to -1 and intensity to 255.
        assertEquals(-1, LedState.getInstance().colorIndex);
        assertEquals(255, LedState.getInstance().intensity);
    }

    /** Without a lamp the full editor (view type 0) keeps the wheel's colour in LedState; white light toggles in either view. */
    @Test
    public void withoutALampColourAndWhiteLightGoToLedState() throws Exception {
        // Without extras the screen opens as the full editor (view type 0).
        LampSettingsActivity editor = start(LampSettingsActivity.class, new Intent()).get();
        press(editor.colorPicker, orbit(editor.colorPicker), 0);
        assertEquals(Color.CYAN, LedState.getInstance().colorIndex);
        editor.whiteLightSegment.performClick();
        assertTrue(LedState.getInstance().active);
        editor.whiteLightSegment.performClick();
        assertFalse(LedState.getInstance().active);

        LampSettingsActivity pick = start(LampSettingsActivity.class, new Intent().putExtra("lamp_view_type", 1)).get();
        pick.whiteLightSegment.performClick();
        assertTrue(LedState.getInstance().active);
    }

    /** LEDE alarm editor: 12 PM is hour 12 and 12 AM hour 0; the action and custom colour set the mode byte. */
    @Test
    public void ledeAlarmEditorTimesAndActions() throws Exception {
        // The LEDE lamp's list is started first, as the editor opens from it.
        start(SchedulesListActivity.class, new Intent().putExtra("view_type", 0)); // the screen it opens from (a LEDE lamp's list)
        LedeAlarmAddActivity editor = start(LedeAlarmAddActivity.class, new Intent().putExtra("view_type", 0)).get();
        editor.timeValueText.performClick();
        assertEquals(View.VISIBLE, editor.timePicker.getVisibility());
        turnTo(editor.timePicker, 12, 0, true);
        assertEquals("12:00 PM", editor.timeValueText.getText().toString());
        // byteF is the hour in 24-hour form: 12 PM is 12 and 12 AM is 0. byteG is the minute.
        assertEquals(12, editor.editedSchedule.byteF);
        turnTo(editor.timePicker, 12, 5, false);
        assertEquals("12:05 AM", editor.timeValueText.getText().toString());
        assertEquals(0, editor.editedSchedule.byteF);
        assertEquals(5, editor.editedSchedule.byteG);

        // byteE is 1 for off, 2 for on and 3 for on with a custom colour. The custom colour switch
        // is only enabled for on.
        assertEquals(1, editor.editedSchedule.byteE);      // new alarm: turn off, no custom colour
        assertFalse(editor.customColorSwitch.isEnabled());
        // On the action wheel, index 0 is on and index 1 is off.
        SocketRig.spin(editor.actionPicker, 0);            // turn on
        assertEquals(2, editor.editedSchedule.byteE);
        assertTrue(editor.customColorSwitch.isEnabled());
        editor.customColorSwitch.performClick();
        assertEquals(3, editor.editedSchedule.byteE);
        SocketRig.spin(editor.actionPicker, 1);            // turn off again
        assertEquals(1, editor.editedSchedule.byteE);
        // Going back to off also unchecks the custom colour.
        assertFalse(editor.customColorSwitch.isChecked());
        editor.scheduleSwitch.performClick();
        // The schedule switch is stored in autoConnect.
        assertTrue(editor.editedSchedule.autoConnect);
    }

    /** Bulb schedule editor (view type 0): action fixed on, days Monday..Sunday = bits 1..64, times into the lamp record. */
    @Test
    public void lampScheduleEditorFillsTheLampRecord() throws Exception {
        ScheduleAddActivity editor = addLampSchedule().get();
        assertTrue(editor.actionSwitch.isChecked());
        assertFalse(editor.actionSwitch.isEnabled());
        editor.mondayButton.performClick();
        editor.sundayButton.performClick();
        // Monday is bit 1 and Sunday bit 64, so both give 65.
        assertEquals(1 | 64, editor.alarmSchedule.byteD);
        editor.startAlarmLayout.performClick();
        turnTo(editor.timePicker, 6, 45, false);
        editor.stopAlarmLayout.performClick();
        turnTo(editor.timePicker, 7, 30, true);
        // The start time goes into byteF/byteG and the stop time into byteH/byteI, in 24-hour
        // form: 7:30 PM is 19, 30.
        assertEquals(6, editor.alarmSchedule.byteF);
        assertEquals(45, editor.alarmSchedule.byteG);
        assertEquals(19, editor.alarmSchedule.byteH);
        assertEquals(30, editor.alarmSchedule.byteI);
    }

    /**
     * Modes screen (its onCreate needs the lamp): the duration bar stores minimum + progress on
     * release and labels it by unit; Done asks the lamp screen below to close too.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the label is sized from measured text
    public void modeDurationAndDoneUnwind() throws Exception {
        // The activity is only built, never created, because its onCreate needs a lamp. The fields
        // it uses are set by hand.
        LampModesActivity modes = Robolectric.buildActivity(LampModesActivity.class).get();
        modes.modeSettings = new DeviceState();
        modes.minValue = 5000;
        MySeekBar bar = new MySeekBar(modes);
        // A minimum of 5000 plus a maximum of 475000 gives a range of 5000 to 480000 ms.
        bar.setMax(475000);
        LampModesSeekBarListener drag = new LampModesSeekBarListener(modes);
        bar.setOnSeekBarChangeListener(drag);
        drag.onStartTrackingTouch(bar);
        bar.layout(0, 0, 300, 100);
        bar.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888))); // thumb held, label still empty
        bar.setProgress(85000);
        // Nothing is stored while the thumb is held.
        assertEquals(0, modes.modeSettings.stepCount);
        drag.onStopTrackingTouch(bar);
        // The stored value is minimum plus progress: 5000 + 85000 = 90000.
        assertEquals(90000, modes.modeSettings.stepCount);
        assertEquals("500 ms", LampModesActivity.formatDuration(500));
        assertEquals("1.50 s", LampModesActivity.formatDuration(1500));
        // 90000 ms is 1 min 30 s, shown as "01:30 m". 7200000 ms is 2 h, shown as "02:00 h".
        assertEquals("01:30 m", LampModesActivity.formatDuration(90000));
        assertEquals("02:00 h", LampModesActivity.formatDuration(7200000));

        long t = SystemClock.uptimeMillis();
        // Done acts on ACTION_DOWN.
        new LampModesDoneListener(modes).onTouch(bar, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(modes.isFinishing());
        // A lamp screen started after Done finishes at once, and AppPrefs' level then reads 0.
        LampSettingsActivity below = start(LampSettingsActivity.class, new Intent().putExtra("lamp_view_type", 1)).get();
        assertTrue(below.isFinishing());
        assertEquals(0, AppPrefs.getInstance().getLevel());
    }
}
