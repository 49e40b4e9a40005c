package in.peltatia.oort;

import in.peltatia.ui.custom.MyTimePicker;
import in.peltatia.ui.custom.TimeChangeListener;

final class LedeAlarmAddTimeChangeListener implements TimeChangeListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddTimeChangeListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeChanged(MyTimePicker view, int hourOfDay, int minute) {
        // Changes are ignored until a listener sets selectedPanel to first - 1, which is 0.
        if (this.activity.selectedPanel == AlarmState.first - 1) {
            if (view.is24Hour()) {
                this.activity.hour = view.getHour();
            } else if (view.isAm()) {
                this.activity.hour = view.getHour() % 12;
            } else {
                // 12-hour mode to 24-hour; e.g. 3 PM is stored as 15, 12 PM as 12 and 12 AM as 0.
                this.activity.hour = view.getHour() % 12 + 12;
            }
            this.activity.minute = view.getMinute();
            this.activity.timeValueText.setText(SchedulesListActivity.formatClock(this.activity.hour, this.activity.minute));
            // Narrowed to byte; hours 0 to 23 and minutes 0 to 59 fit without loss.
            this.activity.editedSchedule.byteF = (byte) this.activity.hour;
            this.activity.editedSchedule.byteG = (byte) this.activity.minute;
        }
    }
}
