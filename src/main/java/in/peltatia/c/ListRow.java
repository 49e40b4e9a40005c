/*
 * Row that reports its view type and builds or rebinds its own view.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;

public interface ListRow {

    int getViewType();

    View getView(LayoutInflater inflater, View convertView);
}
