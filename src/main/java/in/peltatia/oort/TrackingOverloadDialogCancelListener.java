/*
 * Handles the only button of the tracking-limit dialog by cancelling the dialog. The toggle has
 * already been unchecked by the click handler.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class TrackingOverloadDialogCancelListener implements DialogInterface.OnClickListener {

            final TrackingToggleClickListener parent;

            TrackingOverloadDialogCancelListener(TrackingToggleClickListener parent) {
                this.parent = parent;
            }

            @Override
            public final void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }
