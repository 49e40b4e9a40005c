/*
 * Reacts to Bluetooth adapter state broadcasts on behalf of a CustomActionBarActivity, reading and
 * writing that activity's retry flag, off dialog, handler and Bluetooth manager directly. When
 * Bluetooth turns off, it schedules a check unless a retry is already pending. When Bluetooth
 * turns on, it dismisses the off dialog, cancels the queued retry task and clears the pending
 * flag, and may then restart scanning. Other actions and states are ignored.
 */
package in.peltatia.ui.custom;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.peltatia.oort.AddBeaconsListActivity;
import in.peltatia.oort.DeviceActivityBle;

final class BluetoothStateReceiver extends BroadcastReceiver {
    final CustomActionBarActivity activity;

    BluetoothStateReceiver(CustomActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // ERROR is the fallback when the extra is absent; it matches no case and falls to
            // default.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    // retryPending is set once the off dialog has been shown by
                    // ShowDialogRunnable, so repeated OFF broadcasts do not schedule another
                    // check.
                    if (!this.activity.retryPending) {
                        this.activity.scheduleBluetoothCheck();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    this.activity.bluetoothOffDialog.dismiss();
                    // Removing the queued bluetoothRetryTask stops it from running after Bluetooth
                    // is already back on.
                    this.activity.mainHandler.removeCallbacks(this.activity.bluetoothRetryTask);
                    this.activity.retryPending = false;
                    // Scanning restarts only if enableBluetooth fails, in an active activity. It is
                    // skipped when hosted in, or being, a DeviceActivityBle, unless the activity
                    // is an AddBeaconsListActivity.
                    if (this.activity.bluetoothManager != null && !this.activity.bluetoothManager.enableBluetooth()) {
                        if (this.activity.getParent() instanceof DeviceActivityBle) {
                            return;
                        }
                        if (this.activity instanceof DeviceActivityBle && !(this.activity instanceof AddBeaconsListActivity)) {
                            return;
                        }
                        // When the activity is not resumed, nothing more is done; both paths leave
                        // the switch.
                        if (this.activity.isResumed) {
                            this.activity.bluetoothManager.startScanning();
                            break;
                        }
                        break;
                    }
                    break;

                default:
                    return;
            }
        }
    }
}
