/*
 * Flips the owning time picker's AM/PM flag whenever its AM/PM wheel changes value, then has the
 * picker report its current time.
 */
package in.peltatia.ui.custom;

import android.widget.NumberPicker;

final class AmPmChangeListener implements NumberPicker.OnValueChangeListener {
    final MyTimePicker picker;

    AmPmChangeListener(MyTimePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Set the focus to the picker.
        picker.requestFocus();

        // The flag is toggled rather than read from newVal; the wheel holds only the two values 0
        // and 1.
        this.picker.isAm = !this.picker.isAm;
        this.picker.notifyListener();
    }
}
