/*
 * Runnable that installs one TouchDelegateGroup on the given view, holding the expanded touch
 * areas of the cancel and done buttons, and stores that group on the activity.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.TouchDelegateGroup;

final class LampModesTouchDelegateRunnable implements Runnable {
    final LampModesActivity activity;
    final View view;

    LampModesTouchDelegateRunnable(LampModesActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        this.activity.touchDelegateGroup = new TouchDelegateGroup(this.view);
        this.activity.touchDelegateGroup.addDelegate(this.activity.cancelButton.expandTouchArea());
        // Both areas go into one group because a view holds only one touch delegate, and a second
        // setTouchDelegate call would replace the first.
        this.activity.touchDelegateGroup.addDelegate(this.activity.doneButton.expandTouchArea());
        this.view.setTouchDelegate(this.activity.touchDelegateGroup);
    }
}
