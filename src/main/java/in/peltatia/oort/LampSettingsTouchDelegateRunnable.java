/*
 * Runnable that builds one TouchDelegateGroup on the given view with the expanded touch areas of
 * the alarms and modes buttons. It stores the group on the activity and installs it as the view's
 * touch delegate.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.TouchDelegateGroup;

final class LampSettingsTouchDelegateRunnable implements Runnable {
    final LampSettingsActivity activity;
    final View view;

    LampSettingsTouchDelegateRunnable(LampSettingsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        this.activity.touchDelegateGroup = new TouchDelegateGroup(this.view);
        this.activity.touchDelegateGroup.addDelegate(this.activity.alarmsButton.expandTouchArea());
        this.activity.touchDelegateGroup.addDelegate(this.activity.modesButton.expandTouchArea());
        // The group replaces any touch delegate the view had before.
        this.view.setTouchDelegate(this.activity.touchDelegateGroup);
    }
}
