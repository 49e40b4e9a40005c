/*
 * Row that shows one fixed header string, inflating row_header_text only when no view is passed in
 * and otherwise reusing the given view.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import in.peltatia.oort.R;

public final class HeaderTextRow implements RowView {
    private final String text;

    public HeaderTextRow(String text) {
        this.text = text;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_header_text, null);
        }
        ((TextView) view.findViewById(R.id.row_header_text)).setText(this.text);

        return view;
    }

    @Override
    public final int getViewType() {
        // RowType values start at 1, so HEADER maps to view type 1.
        return RowType.HEADER - 1;
    }
}
