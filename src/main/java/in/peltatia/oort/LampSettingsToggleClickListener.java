/*
 * On click, sends the on/off switch's state to the lamp device as its power state. With no device,
 * the click does nothing.
 */
package in.peltatia.oort;

import android.view.View;

final class LampSettingsToggleClickListener implements View.OnClickListener {
    final LampSettingsActivity activity;

    LampSettingsToggleClickListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View toggleSwitch) {
        // The switch toggles before its click listener runs, so isChecked already gives the new
        // state.
        if (this.activity.onOffSwitch.isChecked()) {
            if (this.activity.lampDevice != null) {
                this.activity.lampDevice.setPower(true);
            }
        } else if (this.activity.lampDevice != null) {
            this.activity.lampDevice.setPower(false);
        }
    }
}
