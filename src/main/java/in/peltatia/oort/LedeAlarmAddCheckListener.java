/*
 * On click, copies the schedule switch's checked state into the edited schedule's autoConnect
 * flag. With no edited schedule, the click does nothing.
 */
package in.peltatia.oort;

import android.view.View;

final class LedeAlarmAddCheckListener implements View.OnClickListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddCheckListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View toggleSwitch) {
        // The switch toggles before its click listener runs, so isChecked gives the new state.
        if (this.activity.scheduleSwitch.isChecked()) {
            if (this.activity.editedSchedule != null) {
                this.activity.editedSchedule.autoConnect = true;
            }
        } else if (this.activity.editedSchedule != null) {
            this.activity.editedSchedule.autoConnect = false;
        }
    }
}
