/*
 * Toggles the Tuesday bit of the edited schedule's day mask: value 2 in alarmSchedule.byteD for
 * viewType 0, and value 4 in timerSchedule.slotB for any other viewType.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class ScheduleAddTuesdayListener implements CompoundButton.OnCheckedChangeListener {
    final ScheduleAddActivity activity;
    ScheduleAddTuesdayListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onCheckedChanged ( CompoundButton buttonView, boolean isChecked ){
        if ( isChecked ){
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD|2);
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB|4);
        }else{
            // Clearing keeps every other day, e.g. slotB 0x06 & ~4 leaves 0x02, which is Monday
            // only in the timer mask.
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD&(~2));
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB&(~4));
        }
    }
}
