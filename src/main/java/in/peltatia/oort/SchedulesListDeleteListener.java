/*
 * Handles the delete confirmation on the schedules list. It deletes the entry at the row position
 * captured when the listener was built, using the static beaconUuid and viewType on
 * SchedulesListActivity. The device comes from the DeviceManager singleton. viewType 0 removes a
 * lamp timer and viewType 1 removes a socket schedule, and the list instance is refreshed only
 * after a deletion.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.LampDevice;
import in.peltatia.ble.SocketDevice;
import in.peltatia.ble.BeaconConfig;

import java.util.Vector;

final class SchedulesListDeleteListener implements DialogInterface.OnClickListener {
    final int index;
    SchedulesListDeleteListener(int position){
        this.index = position;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceManager deviceManager = DeviceManager.getInstance();
        if ( SchedulesListActivity.viewType == 0 ){
            // The cast throws ClassCastException if the named device is not a LampDevice.
            LampDevice beacon = (LampDevice)deviceManager.getDeviceByName(SchedulesListActivity.beaconUuid);
            if ( beacon != null ){
                Vector<BeaconConfig> timers = beacon.getTimers();
                // A position at or past the current timer count deletes nothing and skips the
                // refresh, e.g. position 3 when there are three timers.
                if ( this.index < timers.size() ){
                    beacon.removeTimer(timers.get(this.index));
                    SchedulesListActivity.instance.refresh();
                }
            }
        }else if ( SchedulesListActivity.viewType == 1 ){
            SocketDevice socket = (SocketDevice)deviceManager.getDeviceByName(SchedulesListActivity.beaconUuid);
            if ( socket != null ){
                int count = socket.getScheduleCount();
                if ( count != 0 ){
                    // The same bound applies to socket schedules, so a missing device or a stale
                    // position leaves the list as it is.
                    if ( this.index < count ){
                        socket.deleteSchedule(Integer.valueOf(this.index));
                        SchedulesListActivity.instance.refresh();
                    }
                }
            }
        }
    }
}
