/*
 * Builds a touch delegate group for the remove-photo, gallery and add-photo buttons of the group
 * editing activity. It installs the group on the given view, replacing any group the activity
 * held, so touches around those buttons are routed to them.
 */
package in.peltatia.oort;

import android.graphics.Rect;
import android.view.View;
import in.peltatia.b.TouchDelegateGroup;

final class EditGroupTouchDelegateSetupRunnable implements Runnable {

            final EditGroupActivity activity;

            final View view;

            EditGroupTouchDelegateSetupRunnable(EditGroupActivity activity, View view) {
                this.activity = activity;
                this.view = view;
            }

            @Override
            public final void run() {
                activity.touchDelegateGroup = new TouchDelegateGroup(view);
                // Each Rect is filled from the button's own current size as (width, height, width,
                // height). For example, a 48x32 button passes Rect(48, 32, 48, 32). getWidth and
                // getHeight return 0 before layout, so an early run passes all zeros.
                activity.touchDelegateGroup.addDelegate(activity.removePhotoButton.expandTouchAreaBy(new Rect(activity.removePhotoButton.getWidth(), activity.removePhotoButton.getHeight(), activity.removePhotoButton.getWidth(), activity.removePhotoButton.getHeight())));
                activity.touchDelegateGroup.addDelegate(activity.addPhotoFromGalleryButton.expandTouchAreaBy(new Rect(activity.addPhotoFromGalleryButton.getWidth(), activity.addPhotoFromGalleryButton.getHeight(), activity.addPhotoFromGalleryButton.getWidth(), activity.addPhotoFromGalleryButton.getHeight())));
                activity.touchDelegateGroup.addDelegate(activity.addPhotoButton.expandTouchAreaBy(new Rect(activity.addPhotoButton.getWidth(), activity.addPhotoButton.getHeight(), activity.addPhotoButton.getWidth(), activity.addPhotoButton.getHeight())));
                view.setTouchDelegate(activity.touchDelegateGroup);
            }
        }
