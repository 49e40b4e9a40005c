/*
 * Forwards a dialog's positive-button click to the owning activity's onDialogPositiveClick;
 * negative, neutral and other button codes are ignored.
 */
package in.peltatia.ui.custom;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    final CustomActionBarActivity activity;

    DialogButtonListener(CustomActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.activity.onDialogPositiveClick();
        }
    }
}
