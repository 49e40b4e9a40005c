/*
 * Keeps the brightness segment opposite to this button and shows the matching value on the color
 * picker. When checked, it shows intensity or the white level, with a temperature label if the
 * white light segment is checked and a saturation label if not. When unchecked, it shows
 * brightness with the brightness label.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class LampSettingsModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LampSettingsActivity activity;

    LampSettingsModeCheckListener(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.activity.brightnessSegment.setChecked(false);
            // The value comes from the stored lampStore when there is no device or viewType is not
            // 0, and from the live device only for viewType 0.
            if (this.activity.lampDevice == null || this.activity.viewType != 0) {
                this.activity.colorPicker.setBrightness(this.activity.lampStore.intensity);
            } else {
                this.activity.colorPicker.setBrightness(this.activity.lampDevice.getWhiteLevel());
            }
            if (this.activity.whiteLightSegment.isChecked()) {
                this.activity.brightnessLabel.setText(this.activity.getString(R.string.lamp_settings_segment_label_temp));
            } else {
                this.activity.brightnessLabel.setText(this.activity.getString(R.string.lamp_settings_segment_label_saturation));
            }
        } else {
            // The unchecked branch also reads its value from lampStore or the device by the same
            // viewType rule, here brightness.
            this.activity.brightnessSegment.setChecked(true);
            if (this.activity.lampDevice == null || this.activity.viewType != 0) {
                this.activity.colorPicker.setBrightness(this.activity.lampStore.brightness);
            } else {
                this.activity.colorPicker.setBrightness(this.activity.lampDevice.getBrightness());
            }
            this.activity.brightnessLabel.setText(this.activity.getString(R.string.lamp_settings_segment_label_brightness));
        }
    }
}
