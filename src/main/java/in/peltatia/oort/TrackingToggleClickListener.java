/*
 * Reacts to the settings screen's alert toggle. Turning it on either refuses with a dialog and
 * unchecks the toggle, or undims the alert controls and shows the alert popup over the window's
 * root view. Turning it off dims the controls and marks the settings changed, so the save handler
 * writes them to the beacon.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import in.peltatia.b.AlertPopup;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ObeaconDevice;

/**
 * Handles the tracking toggle. Turning it on is refused when the active count has reached the
 * connection limit, unless the beacon already holds a tracking slot (isSupported()).
 */
final class TrackingToggleClickListener implements View.OnClickListener {

        final DeviceSettingsActivity activity;

        TrackingToggleClickListener(DeviceSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            DeviceManager dm = DeviceManager.getInstance();
            boolean allowConnect = true;
            if (activity.alertToggle.isChecked()) {
                // refuse tracking when the connection limit is already reached
                if (dm.getActiveCount() >= DeviceManager.getMaxConnections() && !((ObeaconDevice)activity.beacon).isSupported()) {
                    allowConnect = false;
                }
                if (!allowConnect) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The connection limit is formatted into the message. The dialog cannot be
                    // dismissed with back, and its only button cancels it.
                    builder.setMessage(String.format(activity.getString(R.string.tracking_beacon_overload), DeviceManager.getMaxConnections())).setCancelable(false).setPositiveButton(activity.getString(R.string.edit_group_alert_group_exist_positive_button), new TrackingOverloadDialogCancelListener(this));
                    final AlertDialog alert = builder.create();
                    alert.show();
                    // Unchecking here undoes the tap, so a refused beacon's toggle ends up off.
                    activity.alertToggle.setChecked(false);
                } else {
                    // Unlike turning the toggle off, this branch does not set settingsChanged
                    // itself.
                    activity.setAlertControlsDimmed(false);
                    AlertPopup.showAlert(activity.getWindow().getDecorView().getRootView(), (LayoutInflater)activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), DeviceSettingsActivity.activeInstance);
                }
            } else {
                activity.settingsChanged = true;
                activity.setAlertControlsDimmed(true);
            }
        }
    }
