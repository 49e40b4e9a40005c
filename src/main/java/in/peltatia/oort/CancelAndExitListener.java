/*
 * Dialog button handler that cancels the dialog, marks the activity as exiting, has it release its
 * resources through cleanUp and then finishes it, in that order.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class CancelAndExitListener implements DialogInterface.OnClickListener
{
    // field(s)
    final DeviceActivityBle deviceActivity;

    // constructor(s)
    CancelAndExitListener(DeviceActivityBle deviceActivity)
    {
        this.deviceActivity = deviceActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) 
    {
        dialog.cancel();
        deviceActivity.exiting = true;
        deviceActivity.cleanUp();
        deviceActivity.finish();
    }
    
}
