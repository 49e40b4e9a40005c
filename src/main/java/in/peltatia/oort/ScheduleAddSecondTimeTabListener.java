/*
 * Selects the stop-time panel: shows the time picker, draws the textlines background behind the
 * stop layout, clears the start layout's background and points pendingIndex at the second panel.
 */
package in.peltatia.oort;

import android.view.View;

final class ScheduleAddSecondTimeTabListener implements View.OnClickListener {
    final ScheduleAddActivity activity;
    ScheduleAddSecondTimeTabListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onClick(View v) {
        this.activity.timePicker.setVisibility ( View.VISIBLE );
        this.activity.stopAlarmLayout.setBackground(this.activity.getResources().getDrawable(R.drawable.textlines));
        this.activity.startAlarmLayout.setBackground(null);
        // SECOND_PANEL is 2, so this sets 1, the index ScheduleAddTimePickedListener tests before
        // writing the stop-time fields.
        this.activity.pendingIndex = ScheduleAddPanelState.SECOND_PANEL-1;
    }
}
