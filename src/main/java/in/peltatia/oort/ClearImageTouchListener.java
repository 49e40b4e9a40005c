/*
 * Removes the group photo on touch-down and hides the remove button, so the photo area is left
 * empty until a new image is set.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

final class ClearImageTouchListener implements View.OnTouchListener {

        final EditGroupActivity activity;

        ClearImageTouchListener(EditGroupActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // The visibility check means a touch that reaches the button after it was hidden
            // changes nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN && v.getVisibility() == View.VISIBLE) {
                activity.groupPhoto.setImageDrawable(null);
                activity.removePhotoButton.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    }
