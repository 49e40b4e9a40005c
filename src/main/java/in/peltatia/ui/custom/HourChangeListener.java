/*
 * Tells the owning time picker to report its current time whenever the hour wheel changes value.
 */
package in.peltatia.ui.custom;

import android.widget.NumberPicker;

final class HourChangeListener implements NumberPicker.OnValueChangeListener {
    final MyTimePicker picker;

    HourChangeListener(MyTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {


        this.picker.notifyListener();
    }
}
