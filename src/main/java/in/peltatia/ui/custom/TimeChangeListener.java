/*
 * A callback that receives the picker's hour wheel value and minute after each change, so the hour
 * is 1–12 in 12-hour mode.
 */
package in.peltatia.ui.custom;

public interface TimeChangeListener {
    void onTimeChanged(MyTimePicker timePicker, int hour, int minute);
}
