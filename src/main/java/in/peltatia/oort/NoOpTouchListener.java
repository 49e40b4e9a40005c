/*
 * Touch listener that returns false for every event, leaving it to the view's normal touch
 * handling.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {

    final EditGroupActivity activity;

    NoOpTouchListener(EditGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
