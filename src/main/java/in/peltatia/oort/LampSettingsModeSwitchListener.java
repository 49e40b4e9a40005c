/*
 * Mirrors LampSettingsModeCheckListener with the segments swapped. When checked, it unchecks the
 * saturation segment and shows brightness. When unchecked, it checks the saturation segment and
 * shows intensity or the white level, with a temperature label if white light is on.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class LampSettingsModeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final LampSettingsActivity activity;

    LampSettingsModeSwitchListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.activity.saturationSegment.setChecked(false);
            // The source is lampStore when there is no device or viewType is not 0, and the device
            // only for viewType 0.
            if (this.activity.lampDevice == null || this.activity.viewType != 0) {
                this.activity.colorPicker.setBrightness(this.activity.lampStore.brightness);
            } else {
                this.activity.colorPicker.setBrightness(this.activity.lampDevice.getBrightness());
            }
            this.activity.brightnessLabel.setText(this.activity.getString(R.string.lamp_settings_segment_label_brightness));
        } else {
            this.activity.saturationSegment.setChecked(true);
            if (this.activity.lampDevice == null || this.activity.viewType != 0) {
                this.activity.colorPicker.setBrightness(this.activity.lampStore.intensity);
            } else {
                this.activity.colorPicker.setBrightness(this.activity.lampDevice.getWhiteLevel());
            }
            // The label choice follows whiteLightSegment: temperature when it is checked,
            // saturation otherwise.
            if (this.activity.whiteLightSegment.isChecked()) {
                this.activity.brightnessLabel.setText(this.activity.getString(R.string.lamp_settings_segment_label_temp));
            } else {
                this.activity.brightnessLabel.setText(this.activity.getString(R.string.lamp_settings_segment_label_saturation));
            }
        }
    }
}
