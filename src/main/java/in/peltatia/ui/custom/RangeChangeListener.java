/*
 * A callback that receives a range seek bar's new minimum and maximum values, typed as Object.
 */
package in.peltatia.ui.custom;

public interface RangeChangeListener {
    void onRangeChanged(MyRangeSeekBar rangeSeekBar, Object minValue, Object maxValue);
}
