/*
 * Touch handler that closes the alarm add screen as soon as the finger goes down.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class LedeAlarmAddCloseListener implements View.OnTouchListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddCloseListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.finish();
        }
        // Returns true for every event, so the view consumes the rest of the gesture.
        return true;
    }
}
