/*
 * Builds a TouchDelegateGroup for the given view from the enlarged touch areas of the cancel, save
 * and remove buttons, keeps it in activity.touchDelegates and installs it as the view's touch
 * delegate.
 */
package in.peltatia.oort;

import in.peltatia.b.TouchDelegateGroup;
import android.view.View;

final class ScheduleAddTouchDelegateRunnable implements Runnable {
    final ScheduleAddActivity activity;
    final View    view;
    ScheduleAddTouchDelegateRunnable(ScheduleAddActivity activity, View view){
        this.activity = activity;
        this.view = view;
    }
    @Override
    public final void run() {
        // Each run replaces the activity's previous group with a new one.
        this.activity.touchDelegates = new TouchDelegateGroup ( this.view );
        this.activity.touchDelegates.addDelegate( activity.cancelButton.expandTouchArea() );
        this.activity.touchDelegates.addDelegate( activity.saveButton.expandTouchArea() );
        this.activity.touchDelegates.addDelegate( activity.removeButton.expandTouchArea() );
        this.view.setTouchDelegate(this.activity.touchDelegates);
    }
}
