/*
 * On press, clears the activity's ownsConnection flag, resets the shared LedState and closes the
 * lamp settings screen.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

import in.peltatia.b.LedState;

final class LampSettingsExitListener implements View.OnTouchListener {
    final LampSettingsActivity activity;

    LampSettingsExitListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.ownsConnection = false;
            // LampSettingsCloseListener clears the same flag but leaves LedState as it is. This
            // reset is what sets the two apart.
            LedState.reset();
            this.activity.finish();
        }
        return true;
    }
}
