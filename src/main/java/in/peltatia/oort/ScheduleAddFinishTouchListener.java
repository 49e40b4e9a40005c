/*
 * Closes the schedule editor by calling finish on touch-down, and returns true for every event, so
 * the view consumes the whole gesture.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class ScheduleAddFinishTouchListener implements View.OnTouchListener {
    final ScheduleAddActivity activity;
    ScheduleAddFinishTouchListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ){
            activity.finish();
        }
        return true;
    }
}
