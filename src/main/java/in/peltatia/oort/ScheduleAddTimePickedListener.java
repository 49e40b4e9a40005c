/*
 * Stores a time picked in the schedule editor into the panel that pendingIndex selects, 0 for
 * start and 1 for stop. It reads hour and minute from the picker's getters, not from the
 * callback's hour and minute arguments. It turns the hour into 24-hour form, keeps it in the
 * activity's start or stop fields and shows it through SchedulesListActivity.formatClock. It then
 * copies hour and minute as bytes into the alarm or timer schedule for viewType 0 or 1. A
 * pendingIndex other than 0 or 1 changes nothing.
 */
package in.peltatia.oort;

import in.peltatia.ui.custom.MyTimePicker;
import in.peltatia.ui.custom.TimeChangeListener;

final class ScheduleAddTimePickedListener implements TimeChangeListener {
    final ScheduleAddActivity activity;
    ScheduleAddTimePickedListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onTimeChanged(MyTimePicker timePicker, int hour, int minute) {
        // Panel 0, the first panel: the value goes to startHour/startMinute, startHourText and the
        // start-time schedule fields.
        if ( this.activity.pendingIndex == ScheduleAddPanelState.FIRST_PANEL-1 ){
            if ( timePicker.is24Hour() ) {
                this.activity.startHour = timePicker.getHour();
            }else{
                // Converts 12-hour input to 24-hour, e.g. 3 PM -> 15, 12 PM -> 12, 12 AM -> 0.
                if ( !timePicker.isAm() ) {
                    this.activity.startHour = timePicker.getHour() % 12 + 12;
                } else {
                    this.activity.startHour = timePicker.getHour() % 12;
                }
            }
            // The minute needs no conversion between 12-hour and 24-hour modes.
            this.activity.startMinute = timePicker.getMinute();
            String timeStamp = SchedulesListActivity.formatClock(this.activity.startHour, this.activity.startMinute);
            this.activity.startHourText.setText(timeStamp);
            // For any viewType other than 0 or 1, only the activity fields and the label change.
            if ( this.activity.viewType == 0 ){
                // Byte casts keep values below 128 unchanged, e.g. 15:30 becomes byteF 15 and
                // byteG 30.
                this.activity.alarmSchedule.byteF = (byte)this.activity.startHour;
                this.activity.alarmSchedule.byteG = (byte)this.activity.startMinute;
            }else if ( this.activity.viewType == 1 ){
                this.activity.timerSchedule.slotD = (byte)this.activity.startHour;
                this.activity.timerSchedule.slotE = (byte)this.activity.startMinute;
            }
        }else if ( this.activity.pendingIndex == ScheduleAddPanelState.SECOND_PANEL-1 ){
            if ( timePicker.is24Hour() ) {
                this.activity.stopHour = timePicker.getHour();
            }else{
                // e.g. 7 PM -> 19, 12 PM -> 12, 12 AM -> 0.
                if ( !timePicker.isAm() ) {
                    this.activity.stopHour = timePicker.getHour() % 12 + 12;
                } else {
                    this.activity.stopHour = timePicker.getHour() % 12;
                }
            }
            // As with the start time, the minute is stored as the picker reports it.
            this.activity.stopMinute = timePicker.getMinute();
            String timeStamp = SchedulesListActivity.formatClock(this.activity.stopHour, this.activity.stopMinute);
            this.activity.stopHourText.setText(timeStamp);
            // The stop time goes into byteH/byteI or slotF/slotG, beside the bytes that hold the
            // start time.
            if ( this.activity.viewType == 0 ){
                this.activity.alarmSchedule.byteH = (byte)this.activity.stopHour;
                this.activity.alarmSchedule.byteI = (byte)this.activity.stopMinute;
            }else if ( this.activity.viewType == 1 ){
                this.activity.timerSchedule.slotF = (byte)this.activity.stopHour;
                this.activity.timerSchedule.slotG = (byte)this.activity.stopMinute;
            }
        }
    }
}
