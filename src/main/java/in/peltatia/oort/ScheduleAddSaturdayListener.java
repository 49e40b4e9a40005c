/*
 * Toggles the Saturday bit of the edited schedule's day mask: value 32 in alarmSchedule.byteD for
 * viewType 0, and value 64 in timerSchedule.slotB for any other viewType.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class ScheduleAddSaturdayListener implements  CompoundButton.OnCheckedChangeListener {
    final ScheduleAddActivity activity;
    ScheduleAddSaturdayListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onCheckedChanged ( CompoundButton buttonView, boolean isChecked ){
        if ( isChecked ){
            // Setting is an OR, e.g. byteD 0x1F | 32 gives 0x3F, which is Monday through Saturday
            // in the alarm mask.
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD|32);
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB|64);
        }else{
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD&(~32));
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB&(~64));
        }
    }
}
