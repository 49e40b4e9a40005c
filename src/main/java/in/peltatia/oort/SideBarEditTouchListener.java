package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

/**
 * The side menu's edit button: on touch-down the group rows become checkable and the add row is
 * dropped. It consumes all touch events.
 */
final class SideBarEditTouchListener implements View.OnTouchListener {

    final SideBarMenuActivity activity;

    SideBarEditTouchListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Acting only on ACTION_DOWN means the later move and up events do nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.editMode = true;
            activity.reloadMenu();
        }
        // Returning true for every action consumes the gesture, so no click listener on this view
        // fires.
        return true;
    }
}
