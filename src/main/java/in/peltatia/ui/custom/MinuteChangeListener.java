/*
 * Tells the owning time picker to report its current time whenever the minute wheel changes; the
 * new value is read back from the wheel.
 */
package in.peltatia.ui.custom;

import android.widget.NumberPicker;

final class MinuteChangeListener implements NumberPicker.OnValueChangeListener {
    final MyTimePicker picker;

    MinuteChangeListener(MyTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.picker.notifyListener();
    }
}
