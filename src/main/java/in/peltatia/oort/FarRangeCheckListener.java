/*
 * Keeps the close, medium and far range check boxes acting as a set in which one stays checked.
 * Every toggle marks the settings as changed.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class FarRangeCheckListener implements CompoundButton.OnCheckedChangeListener {

        final DeviceSettingsActivity activity;

        FarRangeCheckListener(DeviceSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                activity.closeCheckBox.setChecked(false);
                activity.mediumCheckBox.setChecked(false);
            } else if (!activity.closeCheckBox.isChecked() && !activity.mediumCheckBox.isChecked()) {
                activity.farCheckBox.setChecked(true);
            }
            activity.settingsChanged = true;
        }
    }
