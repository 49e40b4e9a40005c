/*
 * Toggles the Friday bit in the edited schedule's day mask. For viewType 0 it uses bit value 16 of
 * alarmSchedule.byteD; for any other viewType it uses bit value 32 of timerSchedule.slotB.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class ScheduleAddFridayListener implements CompoundButton.OnCheckedChangeListener {
    final ScheduleAddActivity activity;
    ScheduleAddFridayListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onCheckedChanged ( CompoundButton buttonView, boolean isChecked ){
        if ( isChecked ){
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD|16);
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB|32);
        }else{
            // Clearing ANDs with the complement, e.g. byteD 0x13 & ~16 gives 0x03. The int result
            // is cast back to a byte, which keeps the low eight bits.
            if ( this.activity.viewType == 0 )
                this.activity.alarmSchedule.byteD = (byte)(this.activity.alarmSchedule.byteD&(~16));
            else
                this.activity.timerSchedule.slotB = (byte)(this.activity.timerSchedule.slotB&(~32));
        }
    }
}
