/*
 * Keeps the history and live segments of the power meter screen opposite. Checking history
 * unchecks live and shows the history graph; unchecking history re-checks live and shows the empty
 * graph.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class PowerMeterHistorySegmentListener implements CompoundButton.OnCheckedChangeListener {
    final PowerMeterActivity activity;
    PowerMeterHistorySegmentListener(PowerMeterActivity activity) {
        this.activity =activity;
    }
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ( isChecked ){
            this.activity.liveSegment.setChecked(false);
            this.activity.showHistoryGraph();
        }else{
            this.activity.liveSegment.setChecked(true);
            this.activity.showEmptyGraph();
        }
    }
}
