/*
 * Dialog click handler that closes the dialog, then sets the activity's exiting flag, calls
 * cleanUp and finishes the activity; the flag is set before cleanUp runs.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class CancelAndFinishListener implements DialogInterface.OnClickListener
{
    // field(s)
    final DeviceActivityBle deviceActivity;

    // constructor(s)
    CancelAndFinishListener(DeviceActivityBle deviceActivity)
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
