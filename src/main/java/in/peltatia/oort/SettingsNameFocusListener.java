/*
 * Saves the name field's text under name_setting in SettingsStore whenever the field loses focus.
 * The text is stored as typed, and gaining focus writes nothing.
 */
package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.SettingsStore;

final class SettingsNameFocusListener implements View.OnFocusChangeListener {
    final SettingsActivity activity;

    SettingsNameFocusListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (!hasFocus) {
            SettingsStore.getInstance(activity.getBaseContext()).put(
                "name_setting",
                activity.nameEdit.getText().toString()
            );
        }
    }
}
