/*
 * Handles touches on the beacon range screen's map area. On touch-down, if the beacon has a
 * location, it clears the activity's ownsConnection flag and starts MapsActivity with the beacon's
 * tag as beacon_uuid.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class BeaconRangeMapTouchListener implements View.OnTouchListener{
    final BeaconRangeActivity activity;
    BeaconRangeMapTouchListener(BeaconRangeActivity activity){
        this.activity = activity;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ){
            if ( this.activity.beacon.location != null ){
                Intent i = new Intent ( this.activity.getApplicationContext(), MapsActivity.class );
                i.putExtra("beacon_uuid", this.activity.beacon.tag);
                this.activity.ownsConnection=false;
                this.activity.startActivity(i);
            }
        }
        // Returns true for every event, so the view consumes the whole gesture and only the down
        // event acts.
        return true;
    }
}
