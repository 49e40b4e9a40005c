/*
 * Negative-button handler for the remove-schedule dialog that ScheduleLongClickListener builds; it
 * only cancels the dialog and leaves the stored profiles as they are.
 */
package in.peltatia.oort.thermostat;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final ScheduleLongClickListener outer;

    CancelDialogListener(ScheduleLongClickListener listener) {
        outer = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
