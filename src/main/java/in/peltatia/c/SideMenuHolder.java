/*
 * View holder for a side-menu row's label and rounded avatar image.
 */
package in.peltatia.c;

import android.widget.TextView;

import in.peltatia.elements.RoundedImageView;

public final class SideMenuHolder {
	public TextView label;
	RoundedImageView avatar;
}
