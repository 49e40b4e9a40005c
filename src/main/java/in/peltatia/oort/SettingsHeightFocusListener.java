/*
 * Saves the height field's text under height_setting in SettingsStore whenever the field loses
 * focus. The text is stored as typed, with no parsing, and gaining focus does nothing.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.SettingsStore;

final class SettingsHeightFocusListener implements View.OnFocusChangeListener {
    final SettingsActivity activity;

    SettingsHeightFocusListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (!hasFocus) {
            SettingsStore.getInstance(activity.getBaseContext()).put(
                "height_setting",
                activity.heightEdit.getText().toString()
            );
        }
    }
}
