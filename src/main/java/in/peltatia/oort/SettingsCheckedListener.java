/*
 * Check box listener for the settings screen: when its box is checked it clears the medium and far
 * boxes, and when unchecked with neither of those checked it checks the close box; every call sets
 * settingsChanged.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener 
{
    // field(s)
    final DeviceSettingsActivity settingsActivity;

    // constructor(s)
    SettingsCheckedListener(DeviceSettingsActivity settingsActivity) 
    {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
    {
        if(isChecked)
        {
            settingsActivity.mediumCheckBox.setChecked(false);
            settingsActivity.farCheckBox.setChecked(false);
        }
        else if(!settingsActivity.mediumCheckBox.isChecked() && !settingsActivity.farCheckBox.isChecked())
        {
            settingsActivity.closeCheckBox.setChecked(true);
        }
        settingsActivity.settingsChanged = true;
    }
};
