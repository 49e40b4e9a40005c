/*
 * Handles the password dialog's button using the text typed into the given field. An empty entry
 * changes nothing. An entry of six or more characters is passed to the beacon's rename, and the
 * beacon is flushed when it is connected or connecting. A shorter entry shows an alert whose
 * button reopens the password dialog through PasswordRetryListener.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import in.peltatia.ble.PresenceState;

final class PasswordDialogListener implements android.content.DialogInterface.OnClickListener {

	final DeviceSettingsActivity activity;
	final EditText passwordField;

	PasswordDialogListener(DeviceSettingsActivity activity, EditText passwordField) { 
		this.activity = activity;
		this.passwordField = passwordField;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		String password = passwordField.getText().toString();
		
		// Drop the reference to the password dialog
		activity.passwordDialog = null;
		
		// Example: "abc" (3 characters) fails all three tests and reaches the alert, while "" and
		// "abcdef" pass. The null test never matters here, because toString on the field's text
		// does not return null.
		if( password == null || password.length() == 0 || password.length() >= 6 ) 
		{
			if ( password != null && password.length() > 0 ) {
				activity.beacon.rename(passwordField.getText().toString());
				if (activity.beacon.presence == PresenceState.CONNECTED || activity.beacon.presence == PresenceState.CONNECTING) {
					activity.beacon.flush();
				}
			}
		}
		else
		{
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			// The retry listener receives this listener so it can reach the same activity later.
			alertDialogBuilder.setMessage(activity.getString(R.string.invalid_password_message)).setPositiveButton(activity.getString(R.string.edit_group_alert_group_exist_positive_button),new PasswordRetryListener(this));

			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		}
	}
}
