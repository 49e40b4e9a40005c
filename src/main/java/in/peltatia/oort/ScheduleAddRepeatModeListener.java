/*
 * When clicked, writes the action switch's state into the edited schedule as a numeric mode: 2
 * when checked and 1 when unchecked. The mode goes to alarmSchedule.byteE for viewType 0 or to
 * timerSchedule.slotC for viewType 1.
 */
package in.peltatia.oort;

import android.view.View;

final class ScheduleAddRepeatModeListener implements View.OnClickListener {
    final ScheduleAddActivity activity;
    ScheduleAddRepeatModeListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onClick(View v) {
        if ( this.activity.actionSwitch.isChecked() ){
            if ( this.activity.viewType == 0 ){
                if ( this.activity.alarmSchedule != null )
                    this.activity.alarmSchedule.byteE= 2;
            }else if ( this.activity.viewType == 1 ){
                if ( this.activity.timerSchedule != null )
                    this.activity.timerSchedule.slotC= 2;
            }
        }else{
            // Any other viewType, or a null schedule for the chosen type, leaves the stored mode
            // unchanged.
            if ( this.activity.viewType == 0 ) {
                if (this.activity.alarmSchedule != null)
                    this.activity.alarmSchedule.byteE=1;
            }else if ( this.activity.viewType == 1 ){
                if ( this.activity.timerSchedule != null )
                    this.activity.timerSchedule.slotC = 1;
            }
        }
    }
}
