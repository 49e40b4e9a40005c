/*
 * Shows one device group: its name, a darkened group picture, a device count with a plural-aware
 * label, a list of the group's devices and a switch that reflects their state. onCreateView finds
 * the views, sizes and fills the picture, then calls setupList, which builds the DeviceGridAdapter
 * and fills in the count and name before calling updateSwitchState. updateSwitchState reads the
 * adapter's rows, so setupList must first have run with a non-null side menu. refreshList redraws
 * the rows and reloadGroup rebuilds the adapter. The group name is reread from AppPrefs on each
 * rebuild.
 */
package in.peltatia.oort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.c.BeaconItem;
import in.peltatia.c.DeviceGridAdapter;
import in.peltatia.c.ListItem;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.PresenceState;
import in.peltatia.b.AppPrefs;
import in.peltatia.b.DeviceController;
import in.peltatia.b.GroupItem;
import in.peltatia.b.GroupStore;
import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.specialmenu.ResideMenu;
import in.peltatia.ui.custom.CustomActionBarActivity;
import in.peltatia.ui.custom.TypefaceButton;

public class GroupsListFragment extends Fragment {
	public String groupName;
	RelativeLayout groupPhotoLayout;
	public ListView listView;
	DeviceGridAdapter devicesAdapter;
	TextView groupNameView;
	TextView devicesCountView;
	TypefaceButton editGroupButton;
	TextView devicesLabel;
	TouchDelegateGroup touchDelegateGroup;
	public ToggleButton deviceSwitch;

	ResideMenu sideMenu;
	/**
	 * Filled in onCreateView only while still null, so a store assigned before the view is created
	 * is kept.
	 */
	public GroupStore pictureStore = null;
				
	public final DeviceGridAdapter getAdapter() {
		return devicesAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (pictureStore==null)
			pictureStore = GroupStore.getInstance(getActivity().getApplicationContext());
	    // The hosting activity must be both a CustomActionBarActivity and a SideBarMenuActivity,
	    // or one of these casts throws ClassCastException.
	    CustomActionBarActivity activity = (CustomActionBarActivity) getActivity();
	    activity.resetActionBar();
	    sideMenu = ((SideBarMenuActivity)getActivity()).getResideMenu();
		View rootView = inflater.inflate(R.layout.group_fragment, container, false);
		GroupStore.getInstance(getActivity());
		// The same AppPrefs name is later the device tag counted in setupList and the key used to
		// find the group picture.
		groupName = AppPrefs.getInstance().getName();
		listView = (ListView) rootView.findViewById(R.id.listGridView);
		groupNameView = (TextView) rootView.findViewById(R.id.textViewGroupName);
		devicesCountView = (TextView) rootView.findViewById(R.id.textViewDevicesCounter);
		devicesLabel = (TextView) rootView.findViewById(R.id.textView3);
		deviceSwitch = (ToggleButton) rootView.findViewById(R.id.device_switch);
		editGroupButton = (TypefaceButton) rootView.findViewById(R.id.edit_group_button);

		groupPhotoLayout = (RelativeLayout) rootView.findViewById(R.id.group_photo);
		
		// the group picture spans the screen width at a 2:1 aspect ratio
		ViewGroup.LayoutParams params = groupPhotoLayout.getLayoutParams();
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		// Example: a display 1080 pixels wide gives a picture area of 1080 by 540.
		params.width=display.getWidth();
		params.height = params.width / 2;
		groupPhotoLayout.setLayoutParams(params);		
		
		// Runs after groupPhotoLayout and groupName are set, because loadGroupPicture returns
		// early while either is null.
		loadGroupPicture();
		groupNameView.setText(groupName);
		editGroupButton.setOnTouchListener(new GroupsAddClickListener(this));
				
		// setupList creates devicesAdapter, which updateSwitchState reads, so it must run before
		// the call at the end.
		setupList();
		deviceSwitch.setOnClickListener(new DeviceController(this, getActivity()));
		updateSwitchState();
		return rootView;
	}
	
	/**
	 * A row counts as active when it is a beacon whose device is non-null, not ABSENT and ready;
	 * present devices are counted only among those, so present never exceeds active.
	 */
	public final void updateSwitchState() {
		int count = devicesAdapter.getGroupCount();
		int active=0;
		int presense=0;
		
		for (int i=0; i<count; i++) {
			ListItem item = devicesAdapter.getRow(i);
			if (item instanceof BeaconItem) {
				BleDevice device = ((BeaconItem)item).getBeacon();
				if (device!=null 
						&& device.presence!=PresenceState.ABSENT) {
					if (device.isReady()) {
						active++;
						if (device.isPresent()) {
							presense++;
						}
					}
				}
			}
		}
		
		float oldAlpha = deviceSwitch.getAlpha();
		boolean oldChecked = deviceSwitch.isChecked();
		// The branches reduce to one rule: checked when at least one active device is present.
		// Example: 3 active with 1 present is checked, 3 active with 0 present is unchecked, 0
		// active is unchecked.
		if (active==0 && presense==0) {
			deviceSwitch.setChecked(false);
		} else if (presense>0 && presense<active) {
			deviceSwitch.setChecked(true);
		} else if (presense==active) {
			deviceSwitch.setChecked(true);
		} else {
			deviceSwitch.setChecked(false);
		}
		
		// With no active device the switch is disabled and drawn at half opacity.
		if (active==0) {
			deviceSwitch.setEnabled(false);
			deviceSwitch.setAlpha(0.5f);
		} else {
			deviceSwitch.setEnabled(true);
			deviceSwitch.setAlpha(1.0f);
		}
		
		// Redraws only when the opacity or checked state actually changed.
		if (oldAlpha!=deviceSwitch.getAlpha()
				|| oldChecked!=deviceSwitch.isChecked())
			deviceSwitch.invalidate();
	}
	
	/**
	 * Without a side menu this returns before creating an adapter, leaving devicesAdapter as it
	 * was.
	 */
	private void setupList() {
		if (sideMenu==null) {
			return;			
		}
		LayoutInflater inflater = LayoutInflater.from(sideMenu.getContext());
		this.devicesAdapter = new DeviceGridAdapter(getActivity(), this, inflater);
		listView.setAdapter(this.devicesAdapter);
		listView.setDividerHeight(0);

		DeviceManager devices = DeviceManager.getInstance();
		AppPrefs settings = AppPrefs.getInstance();
		Integer count = devices.countByTag(settings.getName());

		devicesCountView.setText(count.toString());

		// choose the plural form of the devices label for the count
		int rem = count % 100;
		int num = count % 10;
		int numState;
		// Examples: only exactly 1 takes the singular; 3 and 33 end in 2 to 4 outside 12–14 and
		// 22–24, so they take the few form; 0, 13, 21, 23 and 101 take the other form.
		if (count == 1)
			numState = 2;
		else
			if ((num >= 2) && (num <= 4) && ((rem < 12) || (rem > 14))
				&& ((rem < 22) || (rem > 24)))
				numState = 8;
			else
				numState = 0;

		// Every switch branch assigns sDevice, so this initial value is always replaced.
		String sDevice = "!!!";

		switch (numState) {
			case 2:
				sDevice = getString(R.string.group_fragment_devices_one);
				break;

			case 8:
				sDevice = getString(R.string.group_fragment_devices_few);
				break;

			default:
				sDevice = getString(R.string.group_fragment_devices_other);
				break;
		}
		devicesLabel.setText(sDevice);
		// Rereading the name keeps groupName in step with AppPrefs when the list is rebuilt.
		groupName = settings.getName();
		groupNameView.setText(groupName);

		updateSwitchState();
		View parent =  (View)editGroupButton.getParent();
		// Posted so the touch delegate is built later on the UI thread, after this method and the
		// inflation have returned.
		parent.post( new GroupsTouchDelegateRunnable(this, parent) );
	}
	/**
	 * Needs devicesAdapter from setupList; the switch is recomputed because rows may have changed
	 * state.
	 */
	public final void refreshList() {
		this.devicesAdapter.notifyDataSetChanged();
		this.devicesAdapter.notifyDataSetChanged();
		updateSwitchState();		
	}

	/**
	 * setupList builds a fresh adapter, and the null check covers the case where it returned
	 * early.
	 */
	public final void reloadGroup() {
		setupList();
		if (this.devicesAdapter!=null 
				&& this.listView!=null) {
			this.listView.setAdapter(this.devicesAdapter);
			this.devicesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Leaves the background untouched for the two built-in group names and for names with no
	 * stored GroupItem; an item without a bitmap gets the default picture.
	 */
	public final void loadGroupPicture() {

		if (groupPhotoLayout==null || groupName==null)
			return;
		if (groupName.equals("beacons_group"))
			return;
		if (groupName.equals("health_group"))
			return;
		GroupItem item = pictureStore.findItemByName(groupName);
		if (item!=null) {
			Bitmap backBitmap = item.getBitmap();
			if (backBitmap != null) {
				// darken the picture by lowering each color channel by 80
				final float array[] = { 1.0f, 0.0f, 0.0f, 0.0f, -80.0f,
						0.0f, 1.0f, 0.0f, 0.0f, -80.0f,
						0.0f, 0.0f, 1.0f, 0.0f, -80.0f,
						0.0f, 0.0f, 0.0f, 1f, 0.0f };
				// Example: a channel value of 200 becomes 120, and any value below 80 is clamped
				// to 0; alpha passes through unchanged.
				ColorMatrix matrix = new ColorMatrix( array );
				// The darkened copy is drawn into a new bitmap of the same size and config, so the
				// stored bitmap itself is not modified.
				Bitmap bitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), backBitmap.getConfig());
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				canvas.drawBitmap(backBitmap, 0, 0, paint);

				BitmapDrawable backDrawable = new BitmapDrawable(bitmap);
				groupPhotoLayout.setBackground( backDrawable );
			} else {
				groupPhotoLayout.setBackgroundResource(R.drawable.element_group_default_picture);
			}
		}
	}
}
