package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;

import in.peltatia.c.SideMenuRow;

/**
 * The side menu's remove button: on touch-down every checked group is removed and edit mode ends
 * (with nothing checked it only cancels edit mode). It consumes all touch events.
 */
final class SideBarRemoveTouchListener implements View.OnTouchListener {

    final SideBarMenuActivity activity;

    SideBarRemoveTouchListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Removal runs on touch-down, before the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (SideMenuRow row : activity.menuItems) {
                if (row.checked) {
                    activity.removeGroup(row.getLabel());
                }
            }
            activity.editMode = false;
            activity.reloadMenu();
        }
        // Returning true consumes every touch, so SideBarRemoveClickListener does not fire for
        // touch input.
        return true;
    }
}
