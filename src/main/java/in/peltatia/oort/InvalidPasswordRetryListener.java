/*
 * Retry button of the short password warning: cancels it, clears the activity's passwordDialog
 * reference, then calls showPasswordDialog, reaching the activity through the listener that raised
 * the warning.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class InvalidPasswordRetryListener implements DialogInterface.OnClickListener 
{
    // field(s)
    final PasswordDialogListener2 passwordDialog;

    // constructor(s)
    InvalidPasswordRetryListener(PasswordDialogListener2 passwordDialog) 
    {
        this.passwordDialog = passwordDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) 
    {
        dialog.cancel();
        //Show the edit dialog.
        passwordDialog.deviceActivity.passwordDialog = null;
        passwordDialog.deviceActivity.showPasswordDialog();
    }
    
}
