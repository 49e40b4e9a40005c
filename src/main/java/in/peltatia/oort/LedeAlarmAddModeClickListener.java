/*
 * On click, sets the edited schedule's byteE to 3 when the custom color switch is checked and to 2
 * when it is not. With no edited schedule, it does nothing.
 */
package in.peltatia.oort;

import android.view.View;

final class LedeAlarmAddModeClickListener implements View.OnClickListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddModeClickListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View toggleSwitch) {
        if (this.activity.customColorSwitch.isChecked()) {
            if (this.activity.editedSchedule != null) {
                // byteE is also written by LedeAlarmAddRepeatPickerListener, which sets it to 2 or
                // 1.
                this.activity.editedSchedule.byteE = 3;
            }
        } else if (this.activity.editedSchedule != null) {
            this.activity.editedSchedule.byteE = 2;
        }
    }
}
