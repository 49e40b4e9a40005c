/*
 * Keeps the medium, close and far range check boxes acting as a set in which one stays checked.
 * Every toggle marks the settings as changed.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class MediumRangeCheckListener implements CompoundButton.OnCheckedChangeListener {

        final DeviceSettingsActivity activity;

        MediumRangeCheckListener(DeviceSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                activity.closeCheckBox.setChecked(false);
                activity.farCheckBox.setChecked(false);
            } else if (!activity.closeCheckBox.isChecked() && !activity.farCheckBox.isChecked()) {
                activity.mediumCheckBox.setChecked(true);
            }
            activity.settingsChanged = true;
        }
    }
