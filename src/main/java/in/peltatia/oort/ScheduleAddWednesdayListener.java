/*
 * Toggles the Wednesday bit of the edited schedule's day mask: value 4 in alarmSchedule.byteD for
 * viewType 0, and value 8 in timerSchedule.slotB for any other viewType.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class ScheduleAddWednesdayListener implements CompoundButton.OnCheckedChangeListener {
    final ScheduleAddActivity activity;
    ScheduleAddWednesdayListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onCheckedChanged ( CompoundButton buttonView, boolean isChecked ){
        if ( isChecked ){
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD|4);
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB|8);
        }else{
            // Clearing is an AND with the complement, e.g. byteD 0x07 & ~4 gives 0x03. Clearing a
            // bit that is not set changes nothing.
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD&(~4));
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB&(~8));
        }
    }
}
