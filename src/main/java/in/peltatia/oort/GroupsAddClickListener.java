/*
 * On touch-down, opens the group editing activity from the groups list with edit_group_view_type
 * set to 1. Every event is consumed.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class GroupsAddClickListener implements View.OnTouchListener {

        final GroupsListFragment fragment;

        GroupsAddClickListener(GroupsListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The intent's context comes from the side menu view, while the fragment itself
                // starts the activity.
                Intent intent = new Intent(fragment.sideMenu.getContext(), EditGroupActivity.class);
                intent.putExtra("edit_group_view_type", 1);
                fragment.startActivity(intent);
            }
            return true;
        }
    }
