/*
 * Toggles the Sunday bit of the edited schedule's day mask. Sunday is the highest alarm bit, value
 * 64 in alarmSchedule.byteD for viewType 0, but the lowest timer bit, value 1 in
 * timerSchedule.slotB otherwise.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class ScheduleAddSundayListener implements CompoundButton.OnCheckedChangeListener {
    final ScheduleAddActivity activity;
    ScheduleAddSundayListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onCheckedChanged ( CompoundButton buttonView, boolean isChecked ){
        if ( isChecked ){
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD|64);
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB|1);
        }else{
            // With all seven alarm days set, byteD 0x7F & ~64 gives 0x3F, leaving Monday through
            // Saturday.
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD&(~64));
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB&(~1));
        }
    }
}
