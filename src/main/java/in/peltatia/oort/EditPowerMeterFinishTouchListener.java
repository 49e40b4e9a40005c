/*
 * Closes the power meter action activity on touch-down of its view without saving anything. It
 * returns true for every event, so the rest of the gesture is delivered here.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class EditPowerMeterFinishTouchListener implements View.OnTouchListener {

            final EditPowerMeterActionActivity activity;

            EditPowerMeterFinishTouchListener(EditPowerMeterActionActivity activity) {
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
