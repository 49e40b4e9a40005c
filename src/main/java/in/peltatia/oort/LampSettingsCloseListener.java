package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class LampSettingsCloseListener implements View.OnTouchListener {
    final LampSettingsActivity activity;

    LampSettingsCloseListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Closes on press without resetting the lamp state, unlike the exit control.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Cleared before finishing so the link stays open for the screen below.
            this.activity.ownsConnection = false;
            this.activity.finish();
        }
        return true;
    }
}
