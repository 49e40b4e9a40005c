/*
 * Deletes the period at the row position it was built with, then lets the host fragment update its
 * gravity and redraws the list.
 */
package in.peltatia.oort.thermostat;

import android.view.View;

final class PeriodDeleteListener implements View.OnClickListener {
    final ThermoPeriodAdapter outer;
    int position;
    ThermoPeriodAdapter adapter;

    public PeriodDeleteListener(ThermoPeriodAdapter outerAdapter, ThermoPeriodAdapter localAdapter, int pos) {
        outer = outerAdapter;

        position = pos;
        adapter = localAdapter;
    }

    @Override
    public final void onClick(View v) {
        // getView builds a new listener on every bind, so this position is the one the row was
        // last drawn with.
        adapter.periods.remove(position);
        adapter.host.updateGravity();
        adapter.notifyDataSetChanged();
    }
}
