/*
 * Selects the start-time panel: shows the time picker, draws the textlines background behind the
 * start layout, clears the stop layout's background and points pendingIndex at the first panel.
 */
package in.peltatia.oort;

import android.view.View;

final class ScheduleAddFirstTimeTabListener implements View.OnClickListener {
    final ScheduleAddActivity activity;
    ScheduleAddFirstTimeTabListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final void onClick(View v) {
        this.activity.timePicker.setVisibility ( View.VISIBLE );
        this.activity.startAlarmLayout.setBackground(this.activity.getResources().getDrawable(R.drawable.textlines));
        this.activity.stopAlarmLayout.setBackground(null);
        // FIRST_PANEL is 1, so pendingIndex becomes 0, which routes the next picked time to the
        // start fields.
        this.activity.pendingIndex = ScheduleAddPanelState.FIRST_PANEL-1;
    }
}
