/*
 * On touch-down, saves the group and launches the camera app, asking it to write the picture to
 * the activity's photoUri. Every event is consumed.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class TakePhotoTouchListener implements View.OnTouchListener {

        final EditGroupActivity activity;

        TakePhotoTouchListener(EditGroupActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The photo path is logged only when this resource string equals the debug package
                // name.
                if (activity.getString(R.string.HOCKEYAPP_ID).equals("in.peltatia.oort.debug")) {
                    Log.i(EditGroupActivity.TAG, "PHOTO PATH");
                    Log.d(EditGroupActivity.TAG, activity.photoUri.getPath());
                }
                // The group is saved before leaving for the camera.
                activity.saveGroup();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT, the camera writes the full image to photoUri instead of
                // returning it in the result. Request code 1 marks the camera result; the gallery
                // picker uses 2.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
                activity.startActivityForResult(intent, 1);
            }
            return true;
        }
    }
