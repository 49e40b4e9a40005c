/*
 * On press, opens LampModesActivity for the same beacon uuid after clearing ownsConnection.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class LampSettingsModesOpenListener implements View.OnTouchListener {
    final LampSettingsActivity activity;

    LampSettingsModesOpenListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = new Intent(this.activity.getApplicationContext(), LampModesActivity.class);
            intent.putExtra("beacon_uuid", this.activity.beaconUuid);
            // Cleared so the link stays open while the modes screen is shown.
            this.activity.ownsConnection = false;
            // The flag is cleared before startActivity, so it is already false when this screen is
            // paused.
            this.activity.startActivity(intent);
        }
        // Returns true for every event, so the control consumes the whole gesture.
        return true;
    }
}
