/*
 * On a press on a visible control, opens LampSettingsActivity with this activity's beacon uuid and
 * lamp_view_type set to 1.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class LampModesOpenSettingsListener implements View.OnTouchListener {
    final LampModesActivity activity;

    LampModesOpenSettingsListener(LampModesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // A hidden settings control ignores touches that still reach it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && view.getVisibility() == View.VISIBLE) {
            // The intent is built from the application context, but this activity starts it, so
            // the new screen joins the current task.
            Intent intent = new Intent(this.activity.getApplicationContext(), LampSettingsActivity.class);
            intent.putExtra("beacon_uuid", this.activity.beaconUuid);
            intent.putExtra("lamp_view_type", 1);
            this.activity.startActivity(intent);
        }
        // Returns true even for ignored touches, so a hidden control still swallows them.
        return true;
    }
}
