/*
 * Runnable posted by CropImage after layout; it builds a TouchDelegateGroup on the given view,
 * adds the enlarged touch areas of the save and discard buttons, installs it on that view and
 * keeps the group in activity.touchDelegate.
 */
package in.peltatia.simplecropimage;

import android.view.View;

import in.peltatia.b.TouchDelegateGroup;

final class TouchDelegateSetup implements Runnable {
    private final CropImage activity;
    private final View view;

    TouchDelegateSetup(final CropImage cropImage, final View v) { activity=cropImage; view=v; }

    @Override
    public final void run() {
        activity.touchDelegate = new TouchDelegateGroup(view);
        activity.touchDelegate.addDelegate(activity.saveButton.expandTouchArea());
        activity.touchDelegate.addDelegate(activity.discardButton.expandTouchArea());
        view.setTouchDelegate(activity.touchDelegate);
    }
}
