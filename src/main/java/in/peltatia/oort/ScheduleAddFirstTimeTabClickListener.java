/*
 * Selects the start-time panel: shows the time picker, moves the textlines background onto the
 * start layout, clears the stop layout's background and points pendingIndex at the first panel.
 */
package in.peltatia.oort;

import android.view.View;

final class ScheduleAddFirstTimeTabClickListener implements View.OnClickListener {
    final ScheduleAddActivity activity;
    ScheduleAddFirstTimeTabClickListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onClick(View v) {
        this.activity.timePicker.setVisibility(View.VISIBLE);
        this.activity.startAlarmLayout.setBackground(this.activity.getResources().getDrawable(R.drawable.textlines));
        this.activity.stopAlarmLayout.setBackground(null);
        // FIRST_PANEL is 1, so this sets 0, the index ScheduleAddTimePickedListener tests before
        // writing the start-time fields.
        this.activity.pendingIndex = ScheduleAddPanelState.FIRST_PANEL-1;
    }
}
