/*
 * Mirrors the history segment handler. Checking live unchecks history and shows the empty graph;
 * unchecking live re-checks history and shows the history graph.
 */
package in.peltatia.oort;

import android.widget.CompoundButton;

final class PowerMeterLiveSegmentListener implements CompoundButton.OnCheckedChangeListener {
    final PowerMeterActivity activity;
    PowerMeterLiveSegmentListener(PowerMeterActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ( isChecked ){
            this.activity.historySegment.setChecked(false);
            this.activity.showEmptyGraph();
        }else{
            this.activity.historySegment.setChecked(true);
            this.activity.showHistoryGraph();
        }
    }
}
