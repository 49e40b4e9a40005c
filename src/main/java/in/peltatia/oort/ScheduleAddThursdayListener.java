/*
 * Toggles the Thursday bit of the edited schedule's day mask: value 8 in alarmSchedule.byteD for
 * viewType 0, and value 16 in timerSchedule.slotB for any other viewType.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class ScheduleAddThursdayListener implements CompoundButton.OnCheckedChangeListener {
    final ScheduleAddActivity activity;
    ScheduleAddThursdayListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onCheckedChanged ( CompoundButton buttonView, boolean isChecked ){
        if ( isChecked ){
            // Setting is an OR, e.g. slotB 0x02 | 16 gives 0x12, which is Monday and Thursday in
            // the timer mask.
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD|8);
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB|16);
        }else{
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD&(~8));
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB&(~16));
        }
    }
}
