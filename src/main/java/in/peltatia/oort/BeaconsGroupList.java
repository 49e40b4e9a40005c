/*
 * Shows the devices of one group as a list of header and device rows, with the group chosen by the
 * "group_type" extra: 0 is the beacons group and any other value is the health group. refreshList
 * rebuilds the rows from the device types GroupStore reports as present for that group's tag and
 * from the devices DeviceManager holds under the same tag, then notifies the adapter. The screen
 * makes itself DeviceManager's listener in onCreate and onResume and clears that in onPause, so
 * scan start, scan stop and device updates rebuild the list only while the screen is in front. The
 * click, long-click and add-button handlers are each given this activity.
 */
package in.peltatia.oort;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.util.ArrayList;

import in.peltatia.b.AppPrefs;
import in.peltatia.b.GroupStore;
import in.peltatia.b.SettingsStore;
import in.peltatia.b.ThemeColors;
import in.peltatia.b.Tooltip;
import in.peltatia.ble.BeaconListener;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.DeviceType;
import in.peltatia.ble.PresenceState;
import in.peltatia.c.BeaconGroupRow;
import in.peltatia.c.HeaderTextRow;
import in.peltatia.c.SideMenuAdapter;

public class BeaconsGroupList extends CommonActivity implements BeaconListener {
	/**
	 * Raw list shared with the adapter, so it holds both HeaderTextRow and BeaconGroupRow items
	 * side by side.
	 */
	public ArrayList rows;
	public SideMenuAdapter adapter;
	/**
	 * 0 selects the beacons group and every other value selects the health group, for the title,
	 * the group tag, the colors and the icons alike.
	 */
	public int groupType;
	private ListView listView;
    DeviceManager bleManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing extra gives 0, the beacons group.
		groupType = getIntent().getIntExtra("group_type", 0);
        bleManager = DeviceManager.getInstance();
        // Cleared again in onPause and set again in onResume.
        bleManager.listener = this;
		super.onCreate(savedInstanceState);
		AppPrefs appPrefs = AppPrefs.getInstance();
		if(groupType == 0){
			// Uses the same tag string that refreshList passes to GroupStore and DeviceManager for
			// this group.
			appPrefs.setName("beacons_group");
		}else{
			appPrefs.setName("health_group");
		}
		rows = new ArrayList();
		// The adapter is built on the rows list itself, so refreshList can clear and refill that
		// list in place and then notify.
		adapter = new SideMenuAdapter(this, R.layout.row_side_menu, rows);
		setContentView(R.layout.beacons_list_group);
		listView = (ListView) findViewById(R.id.beacons_group);
		listView.setAdapter(adapter);
		OnItemLongClickListener onItemLongClick = new BeaconsGroupLongClickListener(this);
		listView.setOnItemLongClickListener(onItemLongClick);
		OnItemClickListener onItemClick = new BeaconsGroupItemClickListener(this) ;
		listView.setOnItemClickListener(onItemClick);
		// Fills the list once before the add button is wired up, and onResume fills it again.
		refreshList();
		setActionButtonListener(new BeaconsGroupAddClickListener(this));
		showActionButton();
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  	}
	@Override
	protected final String getTitleText(){
		if(groupType == 0){
			return getString(R.string.activity_title_beacon_list);
		}else{
			return getString(R.string.activity_title_health_list);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch(item.getItemId()){
		// The Up arrow only closes this screen.
		case android.R.id.home:
			this.finish();	
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
    /**
     * Rebuilds rows from scratch. For each present type in order, it walks index i from 0 up to
     * that type's tagged count and appends one row per device, with a header added when the type
     * changes. For example, types [LIGHT, IBEACON] with counts 2 and 0 give a lights header and
     * two light rows, and nothing at all for IBEACON because its inner loop never runs.
     */
    protected final void refreshList(){
        rows.clear();
		ArrayList<DeviceType> presentTypes;
		String tag;
		// The returned instance is discarded, and only the static presentTypesFor calls below are
		// used after it.
		GroupStore.getInstance(this);
		if(groupType == 0){
			presentTypes = GroupStore.presentTypesFor("beacons_group");
			tag = "beacons_group";
		}else{
			presentTypes = GroupStore.presentTypesFor("health_group");
			tag = "health_group";
		}
		BleDevice deviceInList = null;
		// Remembers the last type that got a header; starting at null makes the first device
		// listed always get one.
		DeviceType deviceType = null;
        Bitmap deviceImage;
        for (int j = 0; j < presentTypes.size(); j++) {
            for (int i = 0; i < bleManager.countByTypeAndTag(presentTypes.get(j), tag); i++) {
                // a header row goes before the first device of each type
                boolean isNewType = false;
                // Reference comparison is enough here because enum constants are single instances.
                if (deviceType != presentTypes.get(j)){
                    deviceType = presentTypes.get(j);
                    isNewType = true;
                }
		    // i stays below the count countByTypeAndTag reported for this same type and tag.
		    deviceInList = bleManager.getTaggedDevice(i, deviceType, tag);
		    int deviceBackgroundColor;
            Boolean rightArrowVisibility;
            int deviceTextColor;
            // Beacons-group rows are white with theme-colored text and health-group rows are
            // theme-colored with white text, while absent devices in either group get gray text
            // and no arrow.
            if (groupType == 0){
                deviceBackgroundColor = Color.WHITE;
            }else{
                deviceBackgroundColor = ThemeColors.backgroundColor;
            }
            if (deviceInList.presence == PresenceState.ABSENT){
                rightArrowVisibility = false;
                deviceTextColor = Color.GRAY;
            }else{
                rightArrowVisibility = true;
                if (groupType == 0){
                    deviceTextColor = ThemeColors.backgroundColor;
                }else{
                    deviceTextColor = Color.WHITE;
                }
            }
            // Each listed case adds its header only for the type's first device and picks an icon:
            // a bulb for LIGHT, a socket for POWER_MEATER and a beacon for the rest, drawn black
            // for group 0 and gray otherwise. The default case adds no header, so a device of an
            // unlisted type lands under the previous type's header.
            switch(deviceType){
                case LIGHT:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_lights)));
                    // A fresh bitmap is decoded for every device row on every refresh.
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_bulb_black : R.drawable.element_bulb_gray);
                    break;
                case IBEACON:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_bracons)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case POWER_MEATER:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_power_meter)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_socket_black : R.drawable.element_socket_gray);
                    break;
                case PROXIMITY:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_proximity)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case SENSOR:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_sensors)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case AQM:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_aqm)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case WRISTBAND:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_wristband)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case HRM:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_hrm)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case PRESSURE:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_preasure)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case SCALE:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_scale)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case COMPOSITE:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_composite)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case GENERIC:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_generic)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                case TEMP_SENSOR:
                    if (isNewType)
                        rows.add(new HeaderTextRow(getString(R.string.side_bar_title_temp_sensor)));
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
                default:
                    deviceImage = BitmapFactory.decodeResource(getResources(), groupType == 0 ? R.drawable.element_beacon_black : R.drawable.element_beacon_gray);
                    break;
            }
                // The row carries the device object along with its label, colors and arrow flag.
                BeaconGroupRow beaconGroupRow = new BeaconGroupRow(deviceInList, deviceImage, deviceInList.getLabel() ,deviceBackgroundColor , deviceTextColor , rightArrowVisibility);
		    rows.add(beaconGroupRow);
            }
	    }
		adapter.notifyDataSetChanged();
		// The adapter is reassigned after the change notice, so the list view binds to it again.
		listView.setAdapter(adapter);
	}
    @Override
    protected void onResume() {
        // Registered again here because onPause clears it.
        bleManager.listener = this;
        refreshList();
        SettingsStore settingsStore = SettingsStore.getInstance(this.getBaseContext());
        String radarAlert = settingsStore.get("beacns_radar");
        // The help tip shows only while the "beacns_radar" setting is null or empty; storing "YES"
        // afterwards keeps later resumes from showing it again.
        if(radarAlert == null || radarAlert.isEmpty()){
            Tooltip.showTip(getString(R.string.help_txt_beacon_group_list), this.getWindow().getDecorView().getRootView(), (LayoutInflater) this.getBaseContext().getSystemService(
                    LAYOUT_INFLATER_SERVICE));
            settingsStore.put("beacns_radar", "YES");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(bleManager != null)
            bleManager.listener = null;
        super.onPause();
    }

    /**
     * Found and lost events do nothing here, so the list changes only on scan start, scan stop and
     * device updates.
     */
    @Override
	public final void onBeaconFound() {
	}

	@Override
	public final void onBeaconLost() {
	}

	@Override
	public final void onScanStopped() {
        refreshList();
	}

	@Override
	public final void onBeaconUpdated() {
		refreshList();
	}

	@Override
	public final void onScanStarted() {
		refreshList();
	}
}
