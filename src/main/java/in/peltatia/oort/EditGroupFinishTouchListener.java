/*
 * Closes the group editing activity on touch-down of its view, returning true for every event so
 * the rest of the gesture is delivered here too.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class EditGroupFinishTouchListener implements View.OnTouchListener {

    final EditGroupActivity activity;

    EditGroupFinishTouchListener(EditGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.finish();
        }
        return true;
    }
}
