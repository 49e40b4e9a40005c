/*
 * On press, saves the schedule and closes the screen. For any rowIndex other than -1, it first
 * calls refreshSchedule.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class LedeAlarmAddSaveListener implements View.OnTouchListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddSaveListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // rowIndex -1 skips refreshSchedule and goes straight to saving.
            if (this.activity.rowIndex == -1) {
                this.activity.saveSchedule();
            } else {
                this.activity.refreshSchedule();
                this.activity.saveSchedule();
            }
            // The screen closes after saving on either path.
            this.activity.finish();
        }
        return true;
    }
}
