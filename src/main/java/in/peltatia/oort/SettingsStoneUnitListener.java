package in.peltatia.oort;

import android.widget.CompoundButton;

import in.peltatia.b.SettingsStore;

/**
 * Stores scale unit "2" (stones) and clears the other unit segments named here.
 */
final class SettingsStoneUnitListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsStoneUnitListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Unchecking is ignored, like the kg and lb segments.
        if (isChecked) {
            // Clearing lbSegment runs the pound listener, which ignores unchecking, so only "2" is
            // written here.
            activity.kbSegment.setChecked(false);
            activity.lbSegment.setChecked(false);
            SettingsStore.getInstance(activity.getBaseContext()).put("scale_unit_setting", "2");
        }
    }
}
