package in.peltatia.oort;

import in.peltatia.b.TouchDelegateGroup;
import android.view.View;

/**
 * Posted to run after the view is laid out, so the buttons have sizes to build their enlarged
 * touch areas from.
 */
final class ScheduleAddTouchDelegateRunnable implements Runnable {
    final ScheduleAddActivity activity;
    final View    view;
    ScheduleAddTouchDelegateRunnable(ScheduleAddActivity activity, View view){
        this.activity = activity;
        this.view = view;
    }
    @Override
    public final void run() {
        // Replaces any earlier group, so running this again does not stack delegates.
        this.activity.appSettings = new TouchDelegateGroup ( this.view );
        this.activity.appSettings.addDelegate( activity.cancelButton.expandTouchArea() );
        this.activity.appSettings.addDelegate( activity.saveButton.expandTouchArea() );
        this.activity.appSettings.addDelegate( activity.removeButton.expandTouchArea() );
        // Installed last, once every delegate has been added.
        this.view.setTouchDelegate(this.activity.appSettings);
    }
}
