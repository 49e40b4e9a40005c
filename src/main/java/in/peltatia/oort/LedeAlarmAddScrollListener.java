/*
 * On click, shows the time picker, gives the start alarm layout the textlines background, and sets
 * selectedPanel so that time changes are applied. It then scrolls the scroll view to its bottom.
 */
package in.peltatia.oort;

import android.view.View;

final class LedeAlarmAddScrollListener implements View.OnClickListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddScrollListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.timePicker.setVisibility(View.VISIBLE);
        this.activity.startAlarmLayout.setBackground(this.activity.getResources().getDrawable(R.drawable.textlines));
        // first - 1 is 0, the value LedeAlarmAddTimeChangeListener checks before applying a picker
        // change.
        this.activity.selectedPanel = AlarmState.first - 1;
        // Scrolls the view to its end.
        this.activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
