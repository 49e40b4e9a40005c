/*
 * Cancel button of the settings error dialog: cancels the dialog and clears the activity's
 * errorDialog reference so it no longer points at that dialog.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class SettingsCancelListener implements DialogInterface.OnClickListener 
{
    // field(s)
    final DeviceSettingsActivity settingsActivity;

    // constructor(s)
    SettingsCancelListener(DeviceSettingsActivity settingsActivity) 
    {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) 
    {
        dialog.cancel();
        settingsActivity.errorDialog = null;
    }
}
