/*
 * Dialog button handler that finishes dialogActivity, which can differ from the settings activity
 * also passed in, and then dismisses the dialog.
 */
package in.peltatia.oort;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitDialogOkListener implements DialogInterface.OnClickListener {
                final DeviceSettingsActivity activity;

                final Activity dialogActivity;

                ExitDialogOkListener(DeviceSettingsActivity activity, Activity dialogActivity) {
                    this.activity = activity;
                    this.dialogActivity = dialogActivity;
                }

                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    // finish() only schedules the close, so the dismiss on the next line still
                    // runs.
                    dialogActivity.finish();
                    dialog.dismiss();
                }
            }
