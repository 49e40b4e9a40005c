/*
 * Mirrors the female handler: checking male unchecks female and stores "0" as sex_setting, and
 * unchecking it re-checks female and stores "1". Both handlers therefore write the same code for
 * the same choice.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

import in.peltatia.b.SettingsStore;

final class SettingsMaleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsMaleListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            activity.femaleSegment.setChecked(false);
            SettingsStore.getInstance(activity.getBaseContext()).put("sex_setting", "0");
        } else {
            activity.femaleSegment.setChecked(true);
            SettingsStore.getInstance(activity.getBaseContext()).put("sex_setting", "1");
        }
    }
}
