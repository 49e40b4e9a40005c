/*
 * Dialog button listener that has the settings activity reset the current beacon's password, then
 * drops the activity's reference to the password dialog.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class ResetPasswordListener implements android.content.DialogInterface.OnClickListener { 
	
	final DeviceSettingsActivity activity;
	
	ResetPasswordListener(DeviceSettingsActivity activity) { 
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.resetPassword(activity.beacon);
		activity.passwordDialog = null;
	}
}
