/*
 * On touch-down, saves the group and then opens a system chooser for any image content, so a
 * gallery picture can become the group photo.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class PickImageTouchListener implements View.OnTouchListener {

        final EditGroupActivity activity;

        PickImageTouchListener(EditGroupActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The group is saved before leaving for the picker.
                activity.saveGroup();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 2 marks this picker's result; the camera listener uses 1.
                activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
            }
            return true;
        }
    }
