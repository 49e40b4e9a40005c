/*
 * Contract for rows that build or refill their own view and report a zero-based view type.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;

public interface RowView {
    View getView(LayoutInflater layoutInflater, View view);

    int getViewType();
}
