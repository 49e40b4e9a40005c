package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import in.peltatia.elements.ColorPickerListener;
import in.peltatia.elements.PickerMode;
import in.peltatia.elements.TempraturePicker;
import in.peltatia.standin.Devices;

/** The thermostat's screen, opened from its tile, against the stand-in thermostat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
public class ThermostatActivityTest {

    private ThermoRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ThermoRig();
    }

    /** The thermostat's temperature (21.0 °C) and battery level (60 %) show on the screen its tile opens. */
    @Test
    public void thermostatTemperatureShowsFromTheTile() throws Exception {
        rig.thermostat.set(Devices.THERMOSTAT_BATTERY, new byte[] {60});
        Intent open = rig.tapTile();
        assertEquals(ThermostatActivity.class.getName(), open.getComponent().getClassName());
        ThermostatActivity screen = Robolectric.buildActivity(ThermostatActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView current = (TextView) screen.findViewById(R.id.currentTempVal);
        rig.await("temperature shown", () -> current.getText().toString().equals("21.0\u00B0C"));
        ImageView battery = (ImageView) screen.findViewById(R.id.bateryLevelImage);
        // A 60 % battery level is expected to show the 75 % icon.
        rig.await("battery shown", () -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.icon_battery_075);
    }

    /** Turns a temperature picker to its top (18.0 °C) once it is laid out. */
    private void turnToTop(ThermostatActivity screen, int id) throws Exception {
        View picker = screen.findViewById(id);
        rig.await("laid out", () -> picker.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // A touch at y 0, in the middle of the width, lands on the picker's top value, 18.0 °C.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, picker.getWidth() / 2f, 0, 0));
    }

    /** The single view's picker turned to its top (18.0 °C) and saved: the temps characteristic gets it. */
    @Test
    public void targetTemperatureSavedIsWrittenToTheThermostat() throws Exception {
        ThermostatActivity screen = rig.connected().get();
        screen.findViewById(R.id.singleSegment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        turnToTop(screen, R.id.temprature_picker_single);
        // The profile takes the new value on the touch itself, before Save.
        assertEquals(18.0f, rig.device.getProfile().setpointOne.getCelsius(), 0.01f);
        long t = SystemClock.uptimeMillis();
        screen.findViewById(R.id.thermo_save_bttn_main)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue("progress shown", screen.progressDialog.isShowing());
        // [1] target, [2] and [3] the set points, in half degrees: 36 is 18.0 °C
        rig.await("temps written", () -> rig.lastWritten(Devices.THERMOSTAT_TEMPS) != null);
        // Arrays.toString prints signed bytes, so 0x80 shows as -128. 36 is 18.0 × 2.
        assertEquals("[-128, 36, 36, 36, -128, -128, -128]", Arrays.toString(rig.lastWritten(Devices.THERMOSTAT_TEMPS)));
        // The dialog field becomes null once the upload has finished.
        rig.await("upload done", () -> screen.progressDialog == null);
    }

    /**
     * Without a device (no beacon_uuid), the single, dual and week views' pickers turn and show
     * the temperature they are turned to.
     */
    @Test
    public void pickersTurnWithoutADevice() throws Exception {
        // No beacon_uuid extra, so the screen has no device.
        ThermostatActivity screen = Robolectric.buildActivity(ThermostatActivity.class,
                new Intent(rig.app, ThermostatActivity.class)).setup().get();
        int[][] views = {{R.id.singleSegment, R.id.temprature_picker_single},
                {R.id.dualSegment, R.id.temprature_picker_dual_hot}, {R.id.weekSegment, R.id.temprature_picker_week_cold}};
        for (int[] v : views) {
            // Clicking a CheckBox toggles it, so a segment that is already checked is left alone
            // rather than unchecked.
            if (!((CheckBox) screen.findViewById(v[0])).isChecked()) screen.findViewById(v[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            turnToTop(screen, v[1]);
            // label is a private field, read by reflection.
            assertEquals("18.0\u00B0C", ReflectionHelpers.getField(screen.findViewById(v[1]), "label"));
        }
    }

    /**
     * The single view's picker tells its change listener of a value snapped to an end in the
     * bottom gap, and of the value where a drag ends within the 100 ms throttle; set to hot once
     * laid out, its ring is drawn hot.
     */
    @Test
    public void pickerReportsSnappedAndLastValuesAndRedrawsANewMode() throws Exception {
        ThermostatActivity screen = rig.connected().get();
        screen.findViewById(R.id.singleSegment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TempraturePicker picker = (TempraturePicker) screen.findViewById(R.id.temprature_picker_single);
        rig.await("laid out", () -> picker.getWidth() > 0);
        List<Float> reported = new ArrayList<>();
        picker.changeListener = new ColorPickerListener() {
            public void onTemperatureChanged() { reported.add(picker.getAngle()); }
            public void onTemperatureReleased() { }
        };
        float c = picker.getWidth() / 2f;
        // More than the 100 ms throttle has passed since any earlier report, so the press below is
        // reported.
        Thread.sleep(110);
        long t = SystemClock.uptimeMillis();
        // y = height - 1 is in the bottom gap, and 10 px left of centre snaps the value to the low
        // end.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c - 10, picker.getHeight() - 1, 0));
        assertEquals(Arrays.asList(0f), reported);        // bottom gap, left of centre: the low end
        // The move and the release share time t, so they fall inside the throttle; the release
        // must still report the last value.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, c, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, c, 0, 0));
        // An angle of 0.5 is the top and 0 is the low end.
        assertEquals(0.5f, reported.get(reported.size() - 1), 0.001f); // the top

        // The mode changes after layout, so the next draw must pick it up.
        picker.setMode(PickerMode.HOT);
        Bitmap shot = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(shot));
        int ringLeft = picker.getWidth() / 12;          // the ring's middle, where a gradient ring is cold
        assertEquals(screen.getResources().getColor(R.color.thermo_hot_red), shot.getPixel(ringLeft, picker.getHeight() / 2));
    }

    /**
     * A vacation added on the vacations view, its start set to 22:00 on 31 December next year and
     * its temperature to 22 °C; both fields opened again and saved unchanged, then the vacation
     * saved: the thermostat's first vacation slot gets it, with the end moved to one hour after
     * the start, and the screen stays on the vacations view.
     */
    @Test
    public void vacationAddedAndSavedIsUploaded() throws Exception {
        // 24-hour clock, so the hour wheel takes 22 directly.
        rig.clock24(true);
        ThermostatActivity screen = rig.connected().get();
        screen.findViewById(R.id.vacationsSegment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.item_add_thermo_period_bttn).performClick();
        ListView list = (ListView) screen.findViewById(R.id.listViewPeriodsThermo);
        rig.await("row shown", () -> list.getChildCount() > 1);
        // 31 December of next year always lies ahead of now.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

        list.getChildAt(0).findViewById(R.id.thermo_period_item_list_start_time_val).performClick();
        View popup = rig.popup();
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPickerYear), year);
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPickerMonth), 12);
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPickerDay), 31);
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPicker), 22);
        popup.findViewById(R.id.popup_btn_save).performClick();
        // The same popup view serves the temperature field, so the reference fetched for the start
        // time is used again.
        list.getChildAt(0).findViewById(R.id.thermo_period_item_list_temperature_val).performClick();
        // Value 14 is the 15th of 8..28 °C, which is 22 °C, sent as 44 in half degrees.
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPicker), 14); // the 15th of 8..28 °C
        popup.findViewById(R.id.popup_btn_save).performClick();
        // Each field is opened and saved again without changes; this must leave its value as it
        // is.
        for (int field : new int[] {R.id.thermo_period_item_list_start_time_val, R.id.thermo_period_item_list_temperature_val}) {
            list.getChildAt(0).findViewById(field).performClick();
            popup.findViewById(R.id.popup_btn_save).performClick();
        }
        SocketRig.touch(screen.findViewById(R.id.thermo_save_bttn_main));

        rig.await("vacation written", () -> rig.lastWritten(Devices.thermostatVacation(0)) != null);
        // The year travels as its offset from 2000, in one byte.
        byte y = (byte) (year - 2000);
        // Hour, day, month and year for the start, then the same for the end, then the
        // temperature. The end hour 23 is one hour after the start hour 22.
        assertEquals(Arrays.toString(new byte[] {22, 31, 12, y, 23, 31, 12, y, 44}),
                Arrays.toString(rig.lastWritten(Devices.thermostatVacation(0))));
        rig.await("upload done", () -> screen.progressDialog == null);
        assertTrue("vacations checked", ((CheckBox) screen.findViewById(R.id.vacationsSegment)).isChecked());
        assertTrue("vacations shown", screen.findViewById(R.id.listViewPeriodsThermo) != null);
    }

    /**
     * On a 12-hour clock a vacation from 12 AM to 12 PM is stored as hours 0 and 12: its row shows
     * them so, and the start field opens again at 12 AM; an end set to 1 PM opens again at 1 PM.
     */
    @Test
    public void vacationTimesOnATwelveHourClock() throws Exception {
        rig.clock24(false);
        ThermostatActivity screen = rig.connected().get();
        screen.findViewById(R.id.vacationsSegment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.item_add_thermo_period_bttn).performClick();
        ListView list = (ListView) screen.findViewById(R.id.listViewPeriodsThermo);
        rig.await("row shown", () -> list.getChildCount() > 1);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // 12 AM on the wheels must be stored as hour 0.
        pickTime(rig, list, R.id.thermo_period_item_list_start_time_val, year, 12, 0);
        // 12 PM must be stored as hour 12.
        pickTime(rig, list, R.id.thermo_period_item_list_stop_time_val, year, 12, 1);
        TextView start = (TextView) list.getChildAt(0).findViewById(R.id.thermo_period_item_list_start_time_val);
        TextView stop = (TextView) list.getChildAt(0).findViewById(R.id.thermo_period_item_list_stop_time_val);
        rig.await("row updated", () -> stop.getText().toString().startsWith("12:00 PM"));
        // The row shows the day and month without leading zeros, after the 12-hour time.
        assertEquals("12:00 AM /1.1." + year, start.getText().toString());
        assertEquals("12:00 PM /1.1." + year, stop.getText().toString());

        start.performClick();
        assertEquals("12 AM", shownHour(rig.popup()));
        // The stop time is changed to 1 PM, which must open again at 1 PM rather than 1 AM.
        pickTime(rig, list, R.id.thermo_period_item_list_stop_time_val, year, 1, 1);
        stop.performClick();
        assertEquals("1 PM", shownHour(rig.popup()));
    }

    /** The hour the time popup shows, as "12 AM". */
    static String shownHour(View popup) {
        // On the AM/PM wheel, 0 is AM and 1 is PM.
        return picker(popup, R.id.heatingPeriodsPicker).getValue() + " "
                + (picker(popup, R.id.heatingPeriodsPickerAMPM).getValue() == 0 ? "AM" : "PM");
    }

    /** Sets a vacation time field of the first row to 1 January of the year, at the hour (1..12) and AM (0) / PM (1). */
    static void pickTime(ThermoRig rig, ListView list, int field, int year, int hour, int amPm) {
        list.getChildAt(0).findViewById(field).performClick();
        View popup = rig.popup();
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPickerYear), year);
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPickerMonth), 1);
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPickerDay), 1);
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPicker), hour);
        SocketRig.spin(picker(popup, R.id.heatingPeriodsPickerAMPM), amPm);
        popup.findViewById(R.id.popup_btn_save).performClick();
    }

    static NumberPicker picker(View popup, int id) {
        return (NumberPicker) popup.findViewById(id);
    }
}
