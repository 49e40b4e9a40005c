/*
 * When the pound segment is checked, unchecks stSegment and kbSegment and stores "1" as
 * scale_unit_setting. Unchecking it neither re-checks another segment nor changes the stored unit.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

import in.peltatia.b.SettingsStore;

final class SettingsPoundUnitListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsPoundUnitListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            activity.stSegment.setChecked(false);
            activity.kbSegment.setChecked(false);
            SettingsStore.getInstance(activity.getBaseContext()).put("scale_unit_setting", "1");
        }
    }
}
