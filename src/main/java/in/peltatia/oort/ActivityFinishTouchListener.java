/*
 * Closes the settings activity it was built with on the first touch-down of the attached view, and
 * returns true for every event so the whole gesture keeps coming here.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class ActivityFinishTouchListener implements View.OnTouchListener {

        final DeviceSettingsActivity activity;

        ActivityFinishTouchListener(DeviceSettingsActivity activity) {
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
