/*
 * Selects the stop-time panel: shows the time picker, moves the textlines background from the
 * start layout to the stop layout and points pendingIndex at the second panel.
 */
package in.peltatia.oort;

import android.view.View;

final class ScheduleAddSecondTimeTabClickListener implements View.OnClickListener {
    final ScheduleAddActivity activity;
    ScheduleAddSecondTimeTabClickListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onClick(View v) {
        this.activity.timePicker.setVisibility ( View.VISIBLE );
        this.activity.startAlarmLayout.setBackground(null);
        this.activity.stopAlarmLayout.setBackground(this.activity.getResources().getDrawable(R.drawable.textlines));
        // SECOND_PANEL is 2, so pendingIndex becomes 1, which routes the next picked time to the
        // stop fields.
        this.activity.pendingIndex = ScheduleAddPanelState.SECOND_PANEL-1;
    }
}
