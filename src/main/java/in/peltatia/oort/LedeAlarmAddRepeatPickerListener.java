/*
 * Maps repeat picker value 0 to byteE 2 and value 1 to byteE 1. Each value also updates the custom
 * color state, and any other value changes nothing.
 */
package in.peltatia.oort;

import android.widget.NumberPicker;

final class LedeAlarmAddRepeatPickerListener implements NumberPicker.OnValueChangeListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddRepeatPickerListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Needs editedSchedule to be non-null for values 0 and 1, since there is no null check
        // here.
        switch (newVal) {
            case 0:
                this.activity.editedSchedule.byteE = 2;
                // Value 0 passes true then false, and value 1 below passes false then true.
                this.activity.updateCustomColorState(true, false);
                return;
            case 1:
                this.activity.editedSchedule.byteE = 1;
                this.activity.updateCustomColorState(false, true);
                return;
            default:
        }
    }
}
