/*
 * When the kilogram segment is checked, unchecks lbSegment and stSegment and stores "0" as
 * scale_unit_setting. Unchecking it changes nothing, so the stored unit stays until another
 * segment is checked.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

import in.peltatia.b.SettingsStore;

final class SettingsKilogramUnitListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsKilogramUnitListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            activity.lbSegment.setChecked(false);
            activity.stSegment.setChecked(false);

            SettingsStore.getInstance(activity.getBaseContext()).put("scale_unit_setting", "0");
        }
    }
}
