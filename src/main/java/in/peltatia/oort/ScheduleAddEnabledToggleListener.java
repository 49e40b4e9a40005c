/*
 * When the enabled switch is clicked, copies its checked state into the schedule being edited:
 * viewType 0 writes alarmSchedule.autoConnect and viewType 1 writes timerSchedule.flag.
 */
package in.peltatia.oort;

import android.view.View;

final class ScheduleAddEnabledToggleListener implements View.OnClickListener {
    final ScheduleAddActivity activity;
    ScheduleAddEnabledToggleListener(ScheduleAddActivity activity){
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        // The state is read from the switch at click time. Any other viewType, or a null schedule
        // for the chosen type, leaves every field unchanged.
        if ( this.activity.enabledSwitch.isChecked() ){
            if ( this.activity.viewType == 0 ){
                if ( this.activity.alarmSchedule != null)
                    this.activity.alarmSchedule.autoConnect=true;
            }else if ( this.activity.viewType == 1 ){
                if ( this.activity.timerSchedule != null )
                    this.activity.timerSchedule.flag = true;
            }
        }else{
            if ( this.activity.viewType == 0 ) {
                if (this.activity.alarmSchedule != null) {
                    if (this.activity.alarmSchedule != null)
                        this.activity.alarmSchedule.autoConnect = false;
                }
            }else if ( this.activity.viewType == 1 ){
                if (this.activity.timerSchedule != null )
                    this.activity.timerSchedule.flag = false;
            }
        }
    }
}
