/*
 * Keeps the female and male segments opposite and saves the choice as the string sex_setting.
 * Checking female unchecks male and stores "1"; unchecking it re-checks male and stores "0".
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

import in.peltatia.b.SettingsStore;

final class SettingsFemaleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsFemaleListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            activity.maleSegment.setChecked(false);
            SettingsStore.getInstance(activity.getBaseContext()).put("sex_setting", "1");
        } else {
            activity.maleSegment.setChecked(true);
            SettingsStore.getInstance(activity.getBaseContext()).put("sex_setting", "0");
        }
    }
}
