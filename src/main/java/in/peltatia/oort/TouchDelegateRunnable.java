package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.TouchDelegateGroup;

/**
 * Runs once the side menu's button bar is laid out, then routes the enlarged hit areas of its edit
 * and remove buttons through the bar.
 */
final class TouchDelegateRunnable implements Runnable {
    final SideBarMenuActivity activity;
    final View view;

    TouchDelegateRunnable(SideBarMenuActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        // A view holds a single touch delegate, so both enlarged button areas are combined in one
        // group set on the bar.
        TouchDelegateGroup group = new TouchDelegateGroup(this.view);
        group.addDelegate(this.activity.resideMenu.groupButton.expandTouchArea());
        group.addDelegate(this.activity.resideMenu.removeButton.expandTouchArea());
        this.view.setTouchDelegate(group);
    }
}
