/*
 * Touch handler that closes the lamp modes screen as soon as the finger goes down.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class LampModesCloseListener implements View.OnTouchListener {
    final LampModesActivity activity;

    LampModesCloseListener(LampModesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.finish();
        }
        // Returns true for every event, so the view also consumes the move and up events of the
        // gesture.
        return true;
    }
}
