package in.peltatia.oort;

import android.content.Intent;
import android.view.View;

/**
 * The action bar button: opens the list of devices to add to the current group.
 */
final class SideBarAddBeaconClickListener implements View.OnClickListener {

    final SideBarMenuActivity activity;

    SideBarAddBeaconClickListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Unlike the add-group button, no view-type extra is sent; the activity gets a bare
        // intent.
        activity.startActivity(new Intent(activity, AddBeaconsListActivity.class));
    }
}
