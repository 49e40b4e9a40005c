/*
 * List row with three text fields and an on/off toggle, tied to a position index that its
 * listeners forward to SchedulesListActivity. getView fills the given view, or inflates one if
 * none is given, and sets the toggle from the stored initial state. Each call also attaches new
 * toggle, click and long-click listeners. The toggle field is reassigned on every getView, so the
 * toggle listener reads the toggle bound last.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.oort.R;

public final class OnOffThreeTextRow implements ListRow {
    /**
     * Null until getView runs; OnOffThreeTextToggleListener reads its checked state.
     */
    ToggleButton toggle;
    private String firstText;
    private String secondText;
    private String thirdText;
    /**
     * Position handed to SchedulesListActivity by the click, long-click and toggle listeners.
     */
    final int index;
    private boolean initiallyChecked;

    public OnOffThreeTextRow(String firstText, String secondText, String thirdText, boolean initiallyChecked, int index) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.index = index;
        this.initiallyChecked = initiallyChecked;
    }

    @Override
    public final int getViewType() {
        // The RowType constant is 1-based; the view type returned here is zero-based.
        return RowType.THREE_TEXT - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_onoff_threetext, null);
        }
        ((TextView) view.findViewById(R.id.text_time_text_2)).setText(this.firstText);
        ((TextView) view.findViewById(R.id.text_time_text_3)).setText(this.secondText);
        ((TextView) view.findViewById(R.id.row_text_onoff_2)).setText(this.thirdText);

        this.toggle = (ToggleButton) view.findViewById(R.id.onoff_row2);
        // Reset to the construction-time value on every bind; nothing in this class writes a
        // toggle change back to initiallyChecked.
        this.toggle.setChecked(this.initiallyChecked);

        this.toggle.setOnClickListener(new OnOffThreeTextToggleListener(this));
        view.setOnClickListener(new OnOffThreeTextClickListener(this));
        view.setOnLongClickListener(new OnOffThreeTextLongClickListener(this));

        return view;
    }
}
