/*
 * Runnable that builds one TouchDelegateGroup on the given view with the expanded touch areas of
 * the cancel and save buttons. It stores the group on the activity and installs it as the view's
 * touch delegate.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.TouchDelegateGroup;

final class LedeAlarmAddTouchDelegateRunnable implements Runnable {
    final LedeAlarmAddActivity activity;
    final View view;

    LedeAlarmAddTouchDelegateRunnable(LedeAlarmAddActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        this.activity.touchDelegateGroup = new TouchDelegateGroup(this.view);
        this.activity.touchDelegateGroup.addDelegate(this.activity.cancelButton.expandTouchArea());
        this.activity.touchDelegateGroup.addDelegate(this.activity.saveButton.expandTouchArea());
        // The group replaces any earlier touch delegate on the view.
        this.view.setTouchDelegate(this.activity.touchDelegateGroup);
    }
}
