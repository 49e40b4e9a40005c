/*
 * Follows a seek bar on the lamp modes screen. It shows a duration label while the bar is dragged
 * and, when the drag ends, stores the position offset by the activity's minValue into
 * modeSettings.stepCount.
 */
package in.peltatia.oort;

import android.widget.SeekBar;

import in.peltatia.ui.custom.MySeekBar;

final class LampModesSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final LampModesActivity activity;
    /**
     * Holds the raw bar position during a drag, and the position plus minValue after a drag ends,
     * until the next change overwrites it.
     */
    public int progress;

    LampModesSeekBarListener(LampModesActivity activity) {
        this.activity = activity;
        this.progress = 0;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        this.progress = value;
        // The label shows the offset value. For example, position 5 with minValue 10 is formatted
        // as 15.
        if (seekBar instanceof MySeekBar) {
            ((MySeekBar) seekBar).setLabel(LampModesActivity.formatDuration(this.progress + this.activity.minValue));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar instanceof MySeekBar) {
            ((MySeekBar) seekBar).setLabelEnabled(true);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar instanceof MySeekBar) {
            ((MySeekBar) seekBar).setLabelEnabled(false);
        }
        // Uses the same offset as the label, so position 5 with minValue 10 stores stepCount 15.
        this.activity.modeSettings.stepCount = this.progress + this.activity.minValue;
        this.progress += this.activity.minValue;
    }
}
