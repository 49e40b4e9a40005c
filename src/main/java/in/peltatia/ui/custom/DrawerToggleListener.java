/*
 * Handles a click on the activity's navigation control. When the layout has a drawer_layout view,
 * the click toggles the left drawer open or closed. When the activity's layout has no such view,
 * the click acts as a back press instead.
 */
package in.peltatia.ui.custom;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import in.peltatia.oort.R;

final class DrawerToggleListener implements View.OnClickListener {
    final CustomActionBarActivity activity;

    DrawerToggleListener(CustomActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final DrawerLayout drawerLayout = (DrawerLayout) this.activity.findViewById(R.id
                .drawer_layout);
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        } else {
            this.activity.onBackPressed();
        }
    }
}
