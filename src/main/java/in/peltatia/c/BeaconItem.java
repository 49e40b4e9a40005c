/*
 * Data for one beacon cell in a grid: the device, its full image and thumbnail, a display name,
 * and boxed selected and enabled flags that start as false and true.
 */
package in.peltatia.c;

import android.graphics.Bitmap;

import in.peltatia.ble.BleDevice;

public final class BeaconItem implements ListItem {
	Bitmap image;
	Bitmap thumbnail;
	String name;
	BleDevice beacon;
	Boolean selected;
	public GridViewHolder holder;
	Boolean enabled;

	public final void setSelected(Boolean isSelected) {
		this.selected = isSelected;
	}

	public BeaconItem(BleDevice beacon, Bitmap image, Bitmap thumb, String label) {
		this.image = image;
		this.thumbnail = thumb;
		this.name = label;
		this.beacon = beacon;
		this.selected = false;
		this.enabled = true;
	}

	public final BleDevice getBeacon() {
		return beacon;
	}
}
