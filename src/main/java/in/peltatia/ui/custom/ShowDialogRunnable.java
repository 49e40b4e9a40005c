/*
 * Shows the activity's Bluetooth-off dialog only while the activity is resumed and the dialog
 * exists. It then marks a retry as pending, so later off broadcasts schedule no further check.
 */
package in.peltatia.ui.custom;

final class ShowDialogRunnable implements Runnable {
    final CustomActionBarActivity activity;

    ShowDialogRunnable(CustomActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.bluetoothOffDialog != null && this.activity.isResumed) {
            this.activity.bluetoothOffDialog.show();
            this.activity.bluetoothOffDialog.getCurrentFocus();
            this.activity.retryPending = true;
        }
    }
}
