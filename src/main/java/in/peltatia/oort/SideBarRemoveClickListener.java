package in.peltatia.oort;

import android.view.View;

import in.peltatia.c.SideMenuRow;

/**
 * A click on the side menu's remove button that does not come from a touch (touches are consumed
 * by SideBarRemoveTouchListener): removes every checked group and ends edit mode.
 */
final class SideBarRemoveClickListener implements View.OnClickListener {

    final SideBarMenuActivity activity;

    SideBarRemoveClickListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        for (SideMenuRow row : activity.menuItems) {
            if (row.checked) {
                // removeGroup takes the row's label, so groups are identified by name.
                activity.removeGroup(row.getLabel());
            }
        }
        // Edit mode ends even when nothing was checked, and then the menu is reloaded.
        activity.editMode = false;
        activity.reloadMenu();
    }
}
