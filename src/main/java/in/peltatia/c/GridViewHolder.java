/*
 * Holder for the widgets and state of one grid cell, with public fields filled in by callers. The
 * lock field is a final per-holder object that callers can synchronize on. The constructor is
 * package-private, so only this package creates holders.
 */
package in.peltatia.c;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.PresenceState;
import in.peltatia.ui.custom.MyProgressBar;
import in.peltatia.ui.custom.TypefaceButton;

public final class GridViewHolder {
	public ToggleButton toggle;
	public TextView valueView;
	public View rowView;
	public TypefaceButton button;
	public int rowIndex;
	public BeaconItem item;
	public MyProgressBar progressBar;
	public BleDevice beacon;
	public PresenceState presence = null;
	public Boolean clickDisabled;
	public final Object lock = new Object();
	TextView titleView;
	ImageView iconView;

	GridViewHolder() {
	}
}
