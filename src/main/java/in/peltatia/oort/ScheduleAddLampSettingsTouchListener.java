/*
 * Handles touch-down on the editor's lamp-settings control. For viewType 1 it deletes the schedule
 * being edited and closes the editor; for any other viewType it opens LampSettingsActivity with
 * beaconUuid as beacon_uuid and lamp_view_type 1.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class ScheduleAddLampSettingsTouchListener implements View.OnTouchListener {
    final ScheduleAddActivity activity;
    ScheduleAddLampSettingsTouchListener(ScheduleAddActivity activity){
        this.activity=activity;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ){
            if ( activity.viewType == 1 ){
                activity.deleteSchedule();
                activity.finish();
            }else{
                Intent i = new Intent ( activity.getApplicationContext(), LampSettingsActivity.class );
                i.putExtra("beacon_uuid", activity.beaconUuid);
                i.putExtra ("lamp_view_type", 1 );
                activity.startActivity(i);
            }
        }
        // Returning true consumes every touch, so only the down event acts.
        return true;
    }
}
