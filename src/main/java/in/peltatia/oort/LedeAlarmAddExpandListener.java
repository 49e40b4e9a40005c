package in.peltatia.oort;

import android.view.View;

final class LedeAlarmAddExpandListener implements View.OnClickListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddExpandListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the time picker and sets selectedPanel to AlarmState.first - 1, which is 0 here; the time
     * listener applies changes only while it holds that value.
     */
    @Override
    public final void onClick(View view) {
        this.activity.timePicker.setVisibility(View.VISIBLE);
        this.activity.startAlarmLayout.setBackground(this.activity.getResources().getDrawable(R.drawable.textlines));
        this.activity.selectedPanel = AlarmState.first - 1;
    }
}
