/*
 * Caches the views of one period row, along with the row view and the position it was last bound
 * to, so ThermoPeriodAdapter.getView can reuse recycled rows without looking up the views again.
 */
package in.peltatia.oort.thermostat;

import android.view.View;
import android.widget.ImageView;

import in.peltatia.ui.custom.TypefaceTextView;

final class PeriodViewHolder {
    final ThermoPeriodAdapter outer;
    TypefaceTextView startTimeText;
    TypefaceTextView stopTimeText;
    TypefaceTextView temperatureText;
    ImageView deleteIcon;
    int position;
    View rowView;
    TypefaceTextView periodNumberText;

    private PeriodViewHolder(ThermoPeriodAdapter outerAdapter) {
        outer = outerAdapter;
    }

    PeriodViewHolder(ThermoPeriodAdapter outerAdapter, byte marker) {
        this(outerAdapter);
    }
}
