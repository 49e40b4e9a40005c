/*
 * Handles the only button of the group-name-clash dialog by cancelling the dialog. The group
 * editing screen stays open so another name can be entered.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class GroupExistDialogCancelListener implements DialogInterface.OnClickListener {
            final SaveGroupTouchListener parent;

            GroupExistDialogCancelListener(SaveGroupTouchListener parent) {
                this.parent = parent;
            }

            @Override
            public final void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }
