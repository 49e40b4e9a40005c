/*
 * Title row with an add button; the button and the row body use separate listener classes that
 * both call SchedulesListActivity.openNewActivity. getView reuses a passed view or inflates
 * row_title_button, sets the title, and attaches new listeners on each bind.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import in.peltatia.oort.R;

public final class TitleButtonRow implements ListRow {
    private final String title;
    /**
     * Replaced on each getView with the button of the view just bound.
     */
    private ImageButton addButton;

    public TitleButtonRow(String title) {
        this.title = title;
    }


    @Override
    public final int getViewType() {
        return RowType.TITLE_BUTTON - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_title_button, null);
        }
        ((TextView) view.findViewById(R.id.add_text)).setText(this.title);

        this.addButton = (ImageButton) view.findViewById(R.id.row_add_button);

        this.addButton.setOnClickListener(new AddButtonClickListener(this));
        view.setOnClickListener(new TitleRowClickListener(this));

        return view;
    }
}
