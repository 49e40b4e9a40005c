/*
 * Marks the settings activity's pendingAction flag on every text callback: before, during and
 * after an edit. The save handler reads that flag to decide whether the name must be written to
 * the beacon.
 */
package in.peltatia.oort;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordDirtyTextWatcher implements TextWatcher {

        final DeviceSettingsActivity activity;

        PasswordDirtyTextWatcher(DeviceSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            activity.pendingAction = true;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            activity.pendingAction = true;
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            activity.pendingAction = true;
        }
    }
