/*
 * View holder for the title, value and edit icon of one row.
 */
package in.peltatia.c;

import android.widget.ImageView;
import android.widget.TextView;

final class InfoRowHolder {
	TextView title;
	TextView value;
	ImageView editIcon;
}
