/*
 * Two-text list row with an on/off toggle; it shares the row_onoff_twotext layout with
 * OnOffTwoTextRow but reports its own view type. getView inflates only when no view is supplied
 * and writes both strings. It then resets the toggle to the stored state and attaches fresh toggle
 * and click listeners that send index to SchedulesListActivity.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.oort.R;

public final class OnOffTwoTextAltRow implements ListRow {
    /**
     * Set by getView; the toggle listener reads isChecked from it, so getView must run before any
     * toggle tap.
     */
    ToggleButton toggle;
    private final String primaryText;
    private final String secondaryText;
    final int index;
    boolean initiallyChecked;

    public OnOffTwoTextAltRow(String primaryText, String secondaryText, int index, boolean initiallyChecked) {
        this.primaryText = primaryText;
        this.index = index;
        this.initiallyChecked = initiallyChecked;
        this.secondaryText = secondaryText;
    }

    @Override
    public final int getViewType() {
        // The RowType constant is 1-based; the view type returned here is zero-based.
        return RowType.TWO_TEXT_ALT - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_onoff_twotext, null);
        }
        ((TextView) view.findViewById(R.id.text_time_text)).setText(this.primaryText);
        ((TextView) view.findViewById(R.id.protection_text_label)).setText(this.secondaryText);

        this.toggle = (ToggleButton) view.findViewById(R.id.onoff_row_button);
        // Nothing in this class writes initiallyChecked back, so a rebind restores the
        // construction-time state.
        this.toggle.setChecked(this.initiallyChecked);

        this.toggle.setOnClickListener(new OnOffTwoTextAltToggleListener(this));
        view.setOnClickListener(new OnOffTwoTextAltClickListener(this));

        return view;
    }
}
