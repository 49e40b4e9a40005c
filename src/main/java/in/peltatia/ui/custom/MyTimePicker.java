/*
 * A compound time picker built from hour, minute and optional AM/PM number wheels inflated from a
 * layout, starting at the time captured when the view is built. In 12-hour mode the hour wheel
 * runs 1–12 with a separate AM/PM flag; in 24-hour mode it runs 0–23. The mode follows the system
 * setting at creation and can be changed with setIs24Hour, which rebuilds every wheel. Each
 * wheel's change listener calls notifyListener, which sends an accessibility event and passes the
 * hour wheel value and the minute to the registered TimeChangeListener. isAm and the wheels are
 * package-visible so those listener classes can use them.
 */
package in.peltatia.ui.custom;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import in.peltatia.oort.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MyTimePicker extends FrameLayout {

    /**
     * Created only when the locale changes, in initView, and reused by every refreshPickers call,
     * so a refresh resets the wheels to that captured moment, not to the present time.
     */
    private Calendar calendar;
    private Locale locale;
    /**
     * hourPadded and hourChar are set by computeHourPattern: the first hour letter of the locale's
     * best pattern, and whether that letter is doubled, as in "hh".
     */
    private boolean hourPadded;
    private char hourChar;
    private String[] amPmStrings;
    private TimeChangeListener listener;
    private static final TimeChangeListener DEFAULT_LISTENER = new NoOpTimeChangeListener();
    /**
     * True means AM; meaningful only in 12-hour mode, where AmPmChangeListener flips it and
     * setHour derives it from a 0–23 hour.
     */
    boolean isAm;

    private boolean is24Hour = false;

    TypefaceNumberPicker hourPicker;

    TypefaceNumberPicker minutePicker;
    /**
     * Two-digit labels "00" to "59", indexed by minute, used as the minute wheel's displayed
     * values.
     */
    ArrayList<String> minuteLabels;

    TypefaceNumberPicker amPmPicker;

    private TypefaceTextView label1;
    private TypefaceTextView label2;

    private void initView(Context context) {


        this.minuteLabels = new ArrayList<String>();

        // For example, i = 7 gives "07" and i = 42 gives "42".
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                this.minuteLabels.add("0" + i);
            else
                this.minuteLabels.add(Integer.toString(i));
        }

        inflate(context, R.layout.mytimerpicker, this);

        // The wheels' inner text fields cannot take focus, so changing a value is done by
        // scrolling.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        this.hourPicker = (TypefaceNumberPicker)findViewById(R.id.hourTimePicker);
        this.minutePicker = (TypefaceNumberPicker)findViewById(R.id.minuteTimePicker);
        this.amPmPicker = (TypefaceNumberPicker)findViewById(R.id.amPmTimePicker);
        this.label1 = (TypefaceTextView)findViewById(R.id.pickerText1);
        this.label2 = (TypefaceTextView)findViewById(R.id.pickerText2);

        // initialize to current time
        Locale current = Locale.getDefault();
        // The locale field starts null, so the first call always stores the locale and creates the
        // calendar.
        if (!current.equals(this.locale)) {
            this.locale = current;
            this.calendar = Calendar.getInstance(current);
        }

        // This must come after the views are found, since setIs24Hour hides the AM/PM wheel; it
        // also runs refreshPickers, so with the 24-hour system setting the wheels are filled
        // twice.
        if (DateFormat.is24HourFormat(context)) {
            this.setIs24Hour(true);

        }
        this.refreshPickers();
    }

    public void showLabels() {
        label1.setVisibility(View.VISIBLE);
        label2.setVisibility(View.VISIBLE);
    }

    /**
     * Switching modes rebuilds all wheels through refreshPickers, which also resets the hour and
     * minute to the captured calendar time.
     */
    public void setIs24Hour(Boolean is_24Hr) {
        this.is24Hour = is_24Hr;
        if (this.is24Hour)
            this.amPmPicker.setVisibility(View.GONE);
        else
            this.amPmPicker.setVisibility(View.VISIBLE);
        this.refreshPickers();
    }

    public MyTimePicker(Context context) {
        // the two-argument constructor already initializes the view
        this(context, null);
    }

    public MyTimePicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public MyTimePicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    /**
     * Returns if time is AM or PM
     *
     * @return True if AM; False for PM
     */
    public boolean isAm() {
        return this.isAm;
    }

    private void refreshPickers() {
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue((60) - 1);
        // Resetting to 0 means setMinute below moves the wheel and notifies only when the calendar
        // minute is not 0; the final notifyListener reports either way.
        this.minutePicker.setValue(0);
        // The 60 labels exactly cover the range 0–59 set just above, as setDisplayedValues needs.
        this.minutePicker.setDisplayedValues(this.minuteLabels.toArray(new String[this.minuteLabels.size()]));
        this.minutePicker.setOnValueChangedListener(new MinuteChangeListener(this));

        if (this.is24Hour) {
            this.hourPicker.setMinValue(0);
            this.hourPicker.setMaxValue(24 - 1);
        } else {
            this.hourPicker.setMinValue(1);
            // 13 - 1 gives the range 1 to 12; in 24-hour mode the range is 0 to 23.
            this.hourPicker.setMaxValue(13 - 1);
        }
        this.hourPicker.setOnValueChangedListener(new HourChangeListener(this));

        if (!this.is24Hour) {
            this.amPmPicker.setMinValue(0);
            this.amPmPicker.setMaxValue(1);
            // In the default locale, index 0 is the AM text and index 1 is the PM text, matching
            // the isAm ? 0 : 1 values used for this wheel.
            this.amPmStrings = new DateFormatSymbols().getAmPmStrings();
            this.amPmPicker.setDisplayedValues(this.amPmStrings);
            this.amPmPicker.setOnValueChangedListener(new AmPmChangeListener(this));
        }

        this.computeHourPattern();
        // Until a listener is set, the no-op listener takes the notifications.
        if (this.listener == null)
            this.listener = DEFAULT_LISTENER;
        // The hour goes through setHour, which converts 0–23 to the wheel's range and sets isAm in
        // 12-hour mode.
        this.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        this.setMinute(calendar.get(Calendar.MINUTE));

        if (!this.is24Hour) {
            // This sets the AM/PM wheel again, because setHour skips the update when the hour
            // already matches.
            int index = this.isAm ? 0 : 1;
            if (amPmPicker != null) {
                amPmPicker.setValue(index);

                // show "AM" or "PM"
                amPmPicker.setVisibility(View.VISIBLE);
            }
        }
        // The listener is always notified at the end, even if neither setter changed anything; a
        // refresh that moves both hour and minute reports three times.
        this.notifyListener();
    }

    public void setHour(Integer hour) {
        // In 12-hour mode the wheel value is converted to 0–23 for the comparison: wheel 3 with PM
        // gives 3 % 12 + 12 = 15, and wheel 12 with AM gives 0. A null or unchanged hour skips
        // both the update and the notification.
        if (hour != null && hour != (this.is24Hour ? this.hourPicker.getValue() : this.hourPicker.getValue() % 12 + (this.isAm ? 0 : 12))) {
            // adapt hour for "am"/"pm"
            if (!this.is24Hour) {
                // For example, 15 becomes wheel 3 with PM, 12 stays 12 with PM, and 0 becomes 12
                // with AM.
                if (hour >= 12) {
                    isAm = false;
                    if (hour > 12) hour = hour - 12;
                } else {
                    isAm = true;
                    if (hour == 0) hour = 12;
                }
                this.amPmPicker.setValue(isAm ? 0 : 1);
            }

            this.hourPicker.setValue(hour);
            this.notifyListener();
        }
    }

    public void setMinute(Integer minute) {
        // minute must be non-null, since equals is called on it.
        if (!minute.equals(this.getMinute())) {
            this.minutePicker.setValue(minute);
            this.notifyListener();
        }
    }

    public boolean is24Hour() {
        return this.is24Hour;
    }

    public Integer getMinute() {
        return this.minutePicker.getValue();
    }

    /**
     * Returns the raw wheel value, so in 12-hour mode the result is 1–12 and a caller needs isAm
     * to get the hour of day.
     */
    public int getHour() {
        return this.hourPicker.getValue();
    }

    /**
     * Passing null stops notifications, but the next refreshPickers installs the no-op listener in
     * its place.
     */
    public void setListener(TimeChangeListener listener) {
        this.listener = listener;
    }

    final void notifyListener() {
        // The accessibility event is sent even when no listener is set.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (this.listener != null)
            this.listener.onTimeChanged(this, hourPicker.getValue(), getMinute());
    }

    /**
     * Scans the locale's best pattern for the skeleton "Hm" or "hm" and stops at the first hour
     * letter, which is H, h, K or k. A pattern "h:mm a" gives hourChar 'h' with hourPadded false,
     * and "HH:mm" gives 'H' with true. If no hour letter appears, hourChar keeps its previous
     * value.
     */
    private void computeHourPattern() {
        // Compute hour pattern
        String hourFormat = this.is24Hour ? "Hm" : "hm";
        String bestDateTimePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), hourFormat);
        int pattern_length = bestDateTimePattern.length();
        this.hourPadded = false;
        for (int i = 0; i < pattern_length; i++) {
            char letter = bestDateTimePattern.charAt(i);
            if (letter != 'H' && letter != 'h' && letter != 'K' && letter != 'k') {
                continue;
            }
            this.hourChar = letter;
            if (i + 1 < pattern_length && letter == bestDateTimePattern.charAt(i + 1)) {
                this.hourPadded = true;
                return;
            }
            return;
        }
    }
}
