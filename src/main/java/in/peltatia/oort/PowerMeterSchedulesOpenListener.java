/*
 * Opens SchedulesListActivity for the power meter's beacon, passing beaconUuid as beacon_uuid and
 * view_type 1, and clears ownsConnection on the activity before starting the new screen.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.View;

final class PowerMeterSchedulesOpenListener implements View.OnClickListener {
    final PowerMeterActivity activity;
    PowerMeterSchedulesOpenListener(PowerMeterActivity activity){
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        Intent i = new Intent(this.activity, SchedulesListActivity.class);
        i.putExtra("beacon_uuid", this.activity.beaconUuid);
        i.putExtra("view_type", 1);
        this.activity.ownsConnection = false;
        this.activity.startActivity(i);
    }
}
