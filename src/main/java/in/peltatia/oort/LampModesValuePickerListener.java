/*
 * Forwards each new number picker value to the activity's showMode and ignores the old value.
 */
package in.peltatia.oort;

import android.widget.NumberPicker;

final class LampModesValuePickerListener implements NumberPicker.OnValueChangeListener {
    final LampModesActivity activity;

    LampModesValuePickerListener(LampModesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.activity.showMode(newVal);
    }
}
