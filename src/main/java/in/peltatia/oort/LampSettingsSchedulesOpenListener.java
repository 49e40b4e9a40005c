/*
 * On press, opens SchedulesListActivity for the same beacon uuid with view_type 0, after clearing
 * ownsConnection.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class LampSettingsSchedulesOpenListener implements View.OnTouchListener {
    final LampSettingsActivity activity;

    LampSettingsSchedulesOpenListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = new Intent(this.activity.getApplicationContext(), SchedulesListActivity.class);
            intent.putExtra("beacon_uuid", this.activity.beaconUuid);
            // The key here is view_type, not the lamp_view_type key that the lamp settings
            // launches use.
            intent.putExtra("view_type", 0);
            // Cleared so the link stays open while the schedules screen is shown.
            this.activity.ownsConnection = false;
            this.activity.startActivity(intent);
        }
        // Returns true for every event, so the control consumes the whole gesture.
        return true;
    }
}
