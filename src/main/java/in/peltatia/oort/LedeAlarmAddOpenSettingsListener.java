/*
 * On press, opens LampSettingsActivity for this screen's beacon uuid with lamp_view_type 1.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class LedeAlarmAddOpenSettingsListener implements View.OnTouchListener {
    final LedeAlarmAddActivity activity;

    LedeAlarmAddOpenSettingsListener(LedeAlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = new Intent(this.activity.getApplicationContext(), LampSettingsActivity.class);
            intent.putExtra("beacon_uuid", this.activity.beaconUuid);
            // The value is the same as the one LampModesOpenSettingsListener sends. Unlike that
            // listener, this one does not check the view's visibility.
            intent.putExtra("lamp_view_type", 1);
            this.activity.startActivity(intent);
        }
        // Returns true for every event, so the control consumes the whole gesture.
        return true;
    }
}
