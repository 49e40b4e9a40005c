package in.peltatia.oort;

import android.content.Intent;
import android.view.View;

/**
 * The action button: opens the list of devices to add to this group.
 */
final class BeaconsGroupAddClickListener implements View.OnClickListener {

    final BeaconsGroupList activity;

    BeaconsGroupAddClickListener(BeaconsGroupList activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The intent carries no extras, so nothing about this group is passed here.
        activity.startActivity(new Intent(activity, AddBeaconsListActivity.class));
    }
}
