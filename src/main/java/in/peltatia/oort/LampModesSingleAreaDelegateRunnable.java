/*
 * Runnable that builds a TouchDelegateGroup on the given view with the pick color button's
 * expanded touch area. It stores the group on the activity and installs it as the view's touch
 * delegate.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.TouchDelegateGroup;

final class LampModesSingleAreaDelegateRunnable implements Runnable {
    final LampModesActivity activity;
    final View view;

    LampModesSingleAreaDelegateRunnable(LampModesActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // Each run replaces any group the activity held before.
        this.activity.touchDelegateGroup = new TouchDelegateGroup(this.view);
        this.activity.touchDelegateGroup.addDelegate(this.activity.pickColorButton.expandTouchArea());
        this.view.setTouchDelegate(this.activity.touchDelegateGroup);
    }
}
