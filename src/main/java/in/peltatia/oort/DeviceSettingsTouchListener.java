/*
 * Save handler for the device settings screen, run on touch-down of a visible view. It checks a
 * typed password while the beacon is connecting, stores the password, adds the selected group as a
 * tag when the beacon's history lacks it, saves thermostat settings, and then either finishes the
 * activity or starts a reconnect so changed settings or the name can be written. Which steps run
 * depends on viewType, settingsChanged and pendingAction on the shared activity. savePassword runs
 * first in password-set mode and last in default mode.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.DeviceType;
import in.peltatia.ble.PresenceState;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.b.AppPrefs;

import java.util.Vector;

final class DeviceSettingsTouchListener implements View.OnTouchListener {

        final DeviceSettingsActivity activity;

        DeviceSettingsTouchListener(DeviceSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Anything but a touch-down on a visible view is consumed without saving.
            if (event.getAction() != MotionEvent.ACTION_DOWN || v.getVisibility() != View.VISIBLE)
                return true;
            DeviceManager dm = DeviceManager.getInstance();
            // The flag is reset on each save attempt and set again only when a valid new password
            // is typed below.
            activity.passwordChanged = false;
            if (activity.beacon.isConnecting()) {
                // An empty field means no password change. A non-empty one must be exactly 6
                // characters: "12345" (5) shows the error dialog and stops the save, while
                // "123456" marks the password as changed.
                if (!activity.passwordEdit.getText().toString().isEmpty()) {
                    if (activity.passwordEdit.getText().toString().length() == 6) {
                        activity.passwordChanged = true;
                    } else {
                        // Only one error dialog is built. Once errorDialog is set, later invalid
                        // attempts return here without showing anything.
                        if (activity.errorDialog == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getString(R.string.invalid_password_message)).setPositiveButton(activity.getString(R.string.edit_group_alert_group_exist_positive_button), new SettingsCancelListener(activity));
                            activity.errorDialog = builder.create();
                            activity.errorDialog.show();
                        }
                        // Returning false leaves the touch unconsumed and skips every later save
                        // step.
                        return false;
                    }
                }
            }

            // In password-set mode the password is stored before the tags are changed.
            if (activity.viewType == DeviceSettingsActivity.VIEW_TYPE_PASSWORD_SET) {
                activity.savePassword();
            }
            if (activity.beacon != null) {
                if (activity.viewType == DeviceSettingsActivity.VIEW_TYPE_DEFAULT) {
                    // Linear scan of the beacon's tag history, whose entries are cast to String.
                    // The selected group is added as a tag only when no entry equals it, so
                    // repeated saves do not duplicate the tag.
                    boolean found = false;
                    Vector history = activity.beacon.history;
                    for (int i = 0; i < history.size(); i++) {
                        String tag = (String)history.get(i);
                        if (tag.equals(activity.selectedGroup)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        dm.addTag(activity.beacon, activity.selectedGroup);
                    }
                    // Thermostat settings are saved only from the default view, and only once its
                    // fragment exists.
                    if (activity.beacon instanceof SmartThermostat) {
                        if (activity.thermostatFragment != null) {
                            activity.thermostatFragment.saveSettings();
                        }
                    }
                } else if (activity.viewType == DeviceSettingsActivity.VIEW_TYPE_PASSWORD_SET) {
                    boolean found = false;
                    Vector history = activity.beacon.history;
                    // A beacon with no history, null or empty, is first registered together with
                    // the tag. When addDeviceWithTag reports false, the tag is added on its own
                    // instead.
                    if (history == null || history.size() == 0) {
                        boolean flagAdded = dm.addDeviceWithTag(activity.beacon, activity.selectedGroup);
                        if (!flagAdded) dm.addTag(activity.beacon, activity.selectedGroup);
                    } else {
                        for (int i = 0; i < history.size(); i++) {
                            String tag = (String)history.get(i);
                            if (tag.equals(activity.selectedGroup)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            dm.addTag(activity.beacon, activity.selectedGroup);
                        }
                    }
                    // The app-wide level is set to 1 after a beacon is saved in password-set mode.
                    AppPrefs.getInstance().setLevel(1);
                }
            }
            // Changed settings need a device write. A beacon that is not connected and not a scale
            // is disconnected, with the active instance as its listener, and connect progress is
            // shown so the write follows the reconnect. Otherwise the proximity settings are saved
            // directly.
            if (activity.settingsChanged && activity.beacon != null && activity.beacon.needsUpdate()) {
                if (activity.beacon.presence != PresenceState.CONNECTED && activity.beacon.type != DeviceType.SCALE) {
                    activity.beacon.listener = DeviceSettingsActivity.activeInstance;
                    activity.beacon.disconnect();
                    activity.showConnectProgress(DeviceSettingsActivity.activeInstance);
                } else activity.saveProximitySettings();
            }
            // pendingAction is set by the package's text watcher on any edit, so this branch runs
            // only after typing.
            if (activity.pendingAction) {
                String s = activity.nameEdit.getText().toString();
                // An empty name finishes the activity and saves nothing more.
                if (s == null || s.isEmpty()) {
                    activity.finish();
                    return true;
                }
                // A reconnect started above for the settings writes the name too (onInitCompleted).
                if (!activity.settingsChanged && activity.beacon != null && activity.beacon.needsUpdate()) {
                    if (activity.beacon.presence != PresenceState.CONNECTED && activity.beacon.type != DeviceType.SCALE) {
                        activity.beacon.listener = DeviceSettingsActivity.activeInstance;
                        activity.beacon.disconnect();
                        activity.showConnectProgress(DeviceSettingsActivity.activeInstance);
                    } else {
                        // A connected beacon or a scale takes the name at once through
                        // authenticate, and the screen closes.
                        activity.beacon.authenticate(activity.nameEdit.getText().toString());
                        activity.finish();
                    }
                } else if (!activity.settingsChanged) {
                    activity.finish();
                }
            } else if (!activity.settingsChanged) {
                activity.finish();
            }
            // finish() only schedules the close, so the default-mode password save still runs
            // after it. The only exception is the early return for an empty name.
            if (activity.viewType == DeviceSettingsActivity.VIEW_TYPE_DEFAULT) {
                activity.savePassword();
            }
            return true;
        }
    }
