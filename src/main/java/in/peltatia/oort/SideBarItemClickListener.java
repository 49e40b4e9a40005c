package in.peltatia.oort;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import in.peltatia.b.AppPrefs;
import in.peltatia.c.SideMenuRow;

/**
 * A tap on a side menu row. In edit mode it checks or unchecks the group; otherwise the trailing
 * add row opens the group editor, the beacons row before it the built-in beacons group, and any
 * other row shows that group's devices and closes the menu.
 */
final class SideBarItemClickListener implements AdapterView.OnItemClickListener {

    final SideBarMenuActivity activity;

    SideBarItemClickListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SideMenuRow row = activity.menuItems.get(position);
        // In edit mode every row, including the two fixed rows at the end, only toggles its check.
        if (activity.editMode) {
            row.setChecked(!row.checked);
        } else if (position == activity.menuItems.size() - 2) {
            activity.startActivity(new Intent(activity, BeaconsGroupList.class).putExtra("group_type", 0));
        } else if (position == activity.menuItems.size() - 1) {
            Intent intent = new Intent(activity, EditGroupActivity.class);
            intent.putExtra("edit_group_view_type", 0);
            activity.startActivity(intent);
        } else {
            // The chosen group name is stored before the fragment is created or reloaded.
            AppPrefs.getInstance().setName(row.getLabel());
            // The fragment is created once; later taps reload the existing one instead of
            // replacing it.
            if (activity.groupsFragment == null) {
                activity.groupsFragment = new GroupsListFragment();
                activity.showFragment(activity.groupsFragment);
            } else {
                activity.groupsFragment.reloadGroup();
                activity.groupsFragment.loadGroupPicture();
            }
            activity.setMenuVisible(true);
            activity.resideMenu.closeMenu();
        }
    }
}
