package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

/**
 * Saves on touch down. rowNumber -1 means a new schedule; otherwise the existing row is replaced.
 */
final class ScheduleAddSaveTouchListener implements View.OnTouchListener {
    final ScheduleAddActivity activity;
    ScheduleAddSaveTouchListener(ScheduleAddActivity activity){
        this.activity = activity;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ){
            if ( activity.rowNumber == -1 )
                activity.saveSchedule(); //add
            else{
                // A lamp timer is deleted before it is added again, so it ends up stored once; a
                // socket's setSchedule updates the row in place.
                if ( activity.viewType == 0 )
                    activity.deleteSchedule(); //edit
                activity.saveSchedule();
            }
            activity.finish();
        }
        return true;
    }
}
