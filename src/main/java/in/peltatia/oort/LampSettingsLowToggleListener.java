/*
 * Reacts to the low toggle by switching the color picker between a wide ring and the normal ring
 * and relabelling the saturation segment to temperature or saturation. It records the new on or
 * off flag either in the stored lampStore or on the device. It then checks the brightness segment
 * and, when a device is present, enables or dims the segments according to the device's mode flag.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class LampSettingsLowToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LampSettingsActivity activity;

    LampSettingsLowToggleListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.activity.saturationSegment.setText(this.activity.getString(R.string.lamp_settings_segment_label_temp_low));
            this.activity.colorPicker.setWideRing();
            // Writes go to lampStore when there is no device or viewType is not 0. Only with a
            // device and viewType 0 does the device's setEffectMode receive the value.
            if (this.activity.lampDevice == null || this.activity.viewType != 0) {
                this.activity.lampStore.active = true;
            } else {
                this.activity.lampDevice.setEffectMode(true);
            }
            // The brightness label changes only when the saturation segment is checked, and it is
            // read before the brightness segment is checked below.
            if (this.activity.saturationSegment.isChecked()) {
                this.activity.brightnessLabel.setText(this.activity.getString(R.string.lamp_settings_segment_label_temp));
            }
            this.activity.brightnessSegment.setChecked(true);
            // Without a device the segments keep their state, in both branches.
            if (this.activity.lampDevice == null) return;
            // One isActiveMode result drives both segments: enabled with saturation at full alpha,
            // or disabled with saturation at half alpha.
            this.activity.saturationSegment.setEnabled(this.activity.lampDevice.isActiveMode());
            if (this.activity.lampDevice.isActiveMode()) {
                this.activity.saturationSegment.setAlpha(1.0f);
            } else {
                this.activity.saturationSegment.setAlpha(0.5f);
            }
            this.activity.brightnessSegment.setEnabled(this.activity.lampDevice.isActiveMode());
            return;
        }
        // The unchecked branch mirrors the checked one, using the saturation labels, the normal
        // ring, a false flag, and isModeOneFlag in place of isActiveMode.
        this.activity.saturationSegment.setText(this.activity.getString(R.string.lamp_settings_segment_label_saturation_low));
        this.activity.colorPicker.setNormal();
        if (this.activity.lampDevice == null || this.activity.viewType != 0) {
            this.activity.lampStore.active = false;
        } else {
            this.activity.lampDevice.setEffectMode(false);
        }
        if (this.activity.saturationSegment.isChecked()) {
            this.activity.brightnessLabel.setText(this.activity.getString(R.string.lamp_settings_segment_label_saturation));
        }
        this.activity.brightnessSegment.setChecked(true);
        if (this.activity.lampDevice == null) return;
        this.activity.saturationSegment.setEnabled(this.activity.lampDevice.isModeOneFlag());
        if (this.activity.lampDevice.isModeOneFlag()) {
            this.activity.saturationSegment.setAlpha(1.0f);
        } else {
            this.activity.saturationSegment.setAlpha(0.5f);
        }
        this.activity.brightnessSegment.setEnabled(this.activity.lampDevice.isModeOneFlag());
    }
}
