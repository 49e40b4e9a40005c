/*
 * Toggles the Monday bit of the edited schedule's day mask: value 1 in alarmSchedule.byteD for
 * viewType 0, and value 2 in timerSchedule.slotB otherwise, because the timer mask gives Sunday
 * value 1.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class ScheduleAddMondayListener implements CompoundButton.OnCheckedChangeListener {
    final ScheduleAddActivity activity;
    ScheduleAddMondayListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onCheckedChanged ( CompoundButton buttonView, boolean isOn){
        if ( isOn ){
            // Setting ORs the bit in, e.g. byteD 0x04 | 1 gives 0x05. A bit that is already set
            // stays set.
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD|1);
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB|2);
        }else{
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD&(~1));
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB&(~2));
        }
    }
}
