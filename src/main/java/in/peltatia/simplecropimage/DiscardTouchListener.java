/*
 * Ends the crop screen with RESULT_CANCELED at the first finger-down on the discard button;
 * returning true for every event keeps the button's own touch handling from running.
 */
package in.peltatia.simplecropimage;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class DiscardTouchListener implements View.OnTouchListener {
    private final CropImage activity;
    DiscardTouchListener(final CropImage cropImage) { activity = cropImage; }

    @Override
    public final boolean onTouch(final View v, final MotionEvent m) {
        if(m.getAction() == MotionEvent.ACTION_DOWN) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
        return true;
    }
}
