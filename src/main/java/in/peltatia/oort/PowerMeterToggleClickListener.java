/*
 * On click, turns the power device on or off to match the switch, then clears resumed and sets
 * pendingUpdates to 3.
 */
package in.peltatia.oort;

import android.view.View;

final class PowerMeterToggleClickListener implements View.OnClickListener {
    final PowerMeterActivity activity;

    PowerMeterToggleClickListener(PowerMeterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View toggleSwitch) {
        if (this.activity.onOffSwitch.isChecked()) {
            this.activity.powerDevice.setPower(true);
        } else {
            this.activity.powerDevice.setPower(false);
        }
        // Both fields are reset on every click, whichever way the switch went.
        this.activity.resumed = false;
        this.activity.pendingUpdates = 3;
    }
}
