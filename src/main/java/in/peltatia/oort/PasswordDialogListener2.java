/*
 * Confirm button of the password dialog: reads the typed text and either warns that it is too
 * short or applies it to the activity's device.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import in.peltatia.ble.PresenceState;

final class PasswordDialogListener2 implements DialogInterface.OnClickListener
{
    // field(s)
    final DeviceActivityBle deviceActivity;
    final EditText passwordField;

    // constructor(s)
    PasswordDialogListener2(DeviceActivityBle deviceActivity, EditText passwordField)
    {
        this.deviceActivity = deviceActivity;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id)
    {
        final String curNewPassword = passwordField.getText().toString();
        deviceActivity.passwordDialog = null;
        // Lengths 1 to 5 get a warning whose button reopens the dialog; for example "abc" (3) is
        // rejected and "abcdef" (6) goes to the branch below, while empty input does nothing.
        if ((curNewPassword != null) && (curNewPassword.length() != 0) && (curNewPassword.length() < 6))
        {
            AlertDialog.Builder builder =
                new AlertDialog.Builder(deviceActivity);
            builder.setMessage(deviceActivity.getString(R.string.invalid_password_message))
                .setPositiveButton(
                    deviceActivity.getString(R.string.edit_group_alert_group_exist_positive_button),
                    new InvalidPasswordRetryListener(this));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else if ((curNewPassword != null) && (curNewPassword.length() > 0))
        {
            // rename receives the typed text, and flush is called only while the device is
            // connected or connecting.
            deviceActivity.beacon.rename(passwordField.getText().toString());
            if ((deviceActivity.beacon.presence == PresenceState.CONNECTED || deviceActivity.beacon.presence == PresenceState.CONNECTING))
            {
                deviceActivity.beacon.flush();
            }
        }
    }

}
