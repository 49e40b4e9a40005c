/*
 * Dialog button handler that sets the device activity's exiting flag and runs its cleanUp, then
 * finishes the separately passed activity; unlike the cancel listeners it does not cancel the
 * dialog.
 */
package in.peltatia.oort;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
    // field(s)
    final DeviceActivityBle deviceActivity;
    final Activity activity;

    // constructor(s)
    FinishOnClickListener(DeviceActivityBle deviceActivity, Activity activity)
    {
        this.deviceActivity = deviceActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        deviceActivity.exiting = true;
        deviceActivity.cleanUp();
        activity.finish();
    }

}
