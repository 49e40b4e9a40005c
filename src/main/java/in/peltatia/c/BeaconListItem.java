/*
 * View holder stored as a beacon row's tag, holding its child views and the bound beacon.
 */
package in.peltatia.c;

import android.widget.ImageView;
import android.widget.TextView;

import in.peltatia.ble.BleDevice;

public final class BeaconListItem {
	public TextView label;
	public ImageView arrow;
	ImageView image;
	public Boolean selected;
	public BleDevice beacon;

}
