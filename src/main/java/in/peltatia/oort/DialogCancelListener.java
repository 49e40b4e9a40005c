/*
 * Button listener that cancels the dialog it belongs to, whichever button was pressed.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
