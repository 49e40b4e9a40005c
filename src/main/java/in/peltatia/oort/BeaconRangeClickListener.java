/*
 * On a click, starts the connect watchdog of the activity's beacon, but only when the beacon is
 * not null and its class is exactly ObeaconDevice, so a subclass instance is skipped.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.ble.ObeaconDevice;

final class BeaconRangeClickListener implements View.OnClickListener {
    final BeaconRangeActivity activity;

    BeaconRangeClickListener(BeaconRangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.beacon != null && this.activity.beacon.getClass().equals(ObeaconDevice.class)) {
            ((ObeaconDevice) this.activity.beacon).startConnectWatchdog();
        }
    }
}
