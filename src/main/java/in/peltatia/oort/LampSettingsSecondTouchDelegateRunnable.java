/*
 * Runnable that builds one TouchDelegateGroup on the given view with the expanded touch areas of
 * the cancel and save pick color buttons. It stores the group on the activity and installs it as
 * the view's touch delegate.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.TouchDelegateGroup;

final class LampSettingsSecondTouchDelegateRunnable implements Runnable {
    final LampSettingsActivity activity;
    final View view;

    LampSettingsSecondTouchDelegateRunnable(LampSettingsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        this.activity.touchDelegateGroup = new TouchDelegateGroup(this.view);
        this.activity.touchDelegateGroup.addDelegate(this.activity.cancelPickColorButton.expandTouchArea());
        // Both buttons share the group because the view holds a single touch delegate.
        this.activity.touchDelegateGroup.addDelegate(this.activity.savePickColorButton.expandTouchArea());
        this.view.setTouchDelegate(this.activity.touchDelegateGroup);
    }
}
