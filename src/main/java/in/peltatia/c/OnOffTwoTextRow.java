/*
 * Two-text list row with an on/off toggle, bound to a schedule index. getView reuses a passed view
 * or inflates row_onoff_twotext, writes both strings and sets the toggle from initiallyChecked. It
 * then attaches a toggle listener that calls setRowEnabled and a row click listener that calls
 * openEditActivity.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.oort.R;

public final class OnOffTwoTextRow implements ListRow {
    ToggleButton toggle;
    /**
     * Public and mutable, but read only in getView, so a change shows up on the next bind.
     */
    public String primaryText;
    public String secondaryText;
    /**
     * Index forwarded by both listeners; fixed at construction.
     */
    final int scheduleIndex;
    boolean initiallyChecked;

    public OnOffTwoTextRow(String primaryText, String secondaryText, int scheduleIndex, boolean initiallyChecked) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.scheduleIndex = scheduleIndex;
        this.initiallyChecked = initiallyChecked;
    }

    @Override
    public final int getViewType() {
        // The RowType constant is 1-based; the view type returned here is zero-based.
        return RowType.TWO_TEXT - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_onoff_twotext, null);
        }
        ((TextView) view.findViewById(R.id.text_time_text)).setText(this.primaryText);
        ((TextView) view.findViewById(R.id.protection_text_label)).setText(this.secondaryText);

        // The field is replaced on each bind, so the toggle listener reads the toggle of the most
        // recently bound view.
        this.toggle = (ToggleButton) view.findViewById(R.id.onoff_row_button);
        this.toggle.setChecked(this.initiallyChecked);

        this.toggle.setOnClickListener(new OnOffTwoTextToggleListener(this));
        view.setOnClickListener(new OnOffTwoTextClickListener(this));

        return view;
    }
}
