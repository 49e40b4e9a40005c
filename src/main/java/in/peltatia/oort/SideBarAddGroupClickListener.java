package in.peltatia.oort;

import android.content.Intent;
import android.view.View;

/**
 * The add button of the empty main screen: opens the group editor for a new group.
 */
final class SideBarAddGroupClickListener implements View.OnClickListener {

    final SideBarMenuActivity activity;

    SideBarAddGroupClickListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, EditGroupActivity.class);
        // View type 0 matches what SideBarItemClickListener sends from the trailing add row, so
        // both open the editor the same way.
        intent.putExtra("edit_group_view_type", 0);
        activity.startActivity(intent);
    }
}
