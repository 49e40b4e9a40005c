/*
 * Side-menu row showing a beacon's image and label. The arrow is shown only for a non-GENERIC
 * beacon when the row was built as checked. It uses the view-holder pattern: a newly inflated view
 * gets a BeaconListItem tag holding its child views, and a recycled view reuses that tag.
 */
package in.peltatia.c;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceType;
import in.peltatia.oort.R;

public final class BeaconGroupRow implements RowView {
	Bitmap image;
	String label;
	BleDevice beacon;
	int textColor;
	int gravity;

	Boolean arrowVisible;

	public BeaconGroupRow(BleDevice beacon, Bitmap image, String label,
			int gravity, int textColor, Boolean isChecked) {

		this.beacon = beacon;
		this.image = image;
		this.label = label;
		this.textColor = textColor;
		this.gravity = gravity;


		this.arrowVisible = isChecked;

	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView) {
		// This fresh holder is used only for newly inflated views; for a recycled view it is
		// replaced by the stored tag.
		BeaconListItem item = new BeaconListItem();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_beacon_group, null);
			item.label = (TextView) convertView.findViewById(R.id.beacon_label);
			item.image = (ImageView) convertView.findViewById(R.id.beacon_image);
			item.arrow = (ImageView) convertView.findViewById(R.id.add_beacons_arrow_right);
			// The arrow starts hidden. With a null beacon, the check below is skipped and the
			// arrow keeps whatever visibility the view already had.
			item.arrow.setVisibility(View.INVISIBLE);

			convertView.setTag(item);
		} else {
			item = (BeaconListItem) convertView.getTag();
		}

		item.label.setTextColor(this.textColor);
		item.label.setText(label);
		item.image.setImageBitmap(image);
		item.label.setGravity(Gravity.TOP);
		item.beacon = beacon;
		item.selected = arrowVisible;

		if (item.beacon != null) {
			// arrowVisible is a boxed Boolean, so it must be non-null whenever a non-GENERIC
			// beacon is set, or unboxing throws.
			if (beacon.type != DeviceType.GENERIC && arrowVisible) {
				item.arrow.setVisibility(View.VISIBLE);
			} else {
				item.arrow.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public final int getViewType() {
		return RowType.SIDE_MENU - 1;
	}

}
