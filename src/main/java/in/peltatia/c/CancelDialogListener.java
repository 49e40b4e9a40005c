/*
 * Negative-button handler for the removal dialog built in DeviceGridAdapter.onLongClick; it only
 * cancels the dialog and leaves the stored adapter untouched.
 */
package in.peltatia.c;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final DeviceGridAdapter adapter;

    CancelDialogListener(DeviceGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
