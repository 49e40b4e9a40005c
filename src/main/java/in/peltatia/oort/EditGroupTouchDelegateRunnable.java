/*
 * Builds a touch delegate group on the given view so touches routed through it reach the cancel
 * and save buttons, and stores that group on the group editing activity.
 */
package in.peltatia.oort;

import android.view.View;
import in.peltatia.b.TouchDelegateGroup;

final class EditGroupTouchDelegateRunnable implements Runnable {

            final EditGroupActivity activity;

            final View view;

            EditGroupTouchDelegateRunnable(EditGroupActivity activity, View view) {
                this.activity = activity;
                this.view = view;
            }

            @Override
            public final void run() {
                // Each run replaces any group the activity held before with a fresh one.
                activity.touchDelegateGroup = new TouchDelegateGroup(view);
                activity.touchDelegateGroup.addDelegate(activity.cancelButton.expandTouchArea());
                activity.touchDelegateGroup.addDelegate(activity.saveButton.expandTouchArea());
                // The view given to the constructor both owns the delegate group and receives it
                // as its touch delegate.
                view.setTouchDelegate(activity.touchDelegateGroup);
            }
        }
