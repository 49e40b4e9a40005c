/*
 * Button of the invalid-password alert. It cancels the alert, clears the activity's confirmDialog
 * reference and reopens the password dialog through the activity held by the listener that raised
 * the alert.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class PasswordRetryListener implements android.content.DialogInterface.OnClickListener
{

	final PasswordDialogListener parentListener;

	PasswordRetryListener(PasswordDialogListener listener)
	{
		parentListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		parentListener.activity.confirmDialog = null;

		parentListener.activity.showPasswordDialog();
	}

}
