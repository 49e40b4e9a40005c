/*
 * Builds a sectioned grid of the BLE devices tagged with the name from AppPrefs: one section per
 * device type, plus a trailing section that holds a single add tile. The constructor fills three
 * parallel lists (types, sectionTitles, sections) once through loadBeacons. The section callbacks
 * then map a flat row index onto those lists by walking the section sizes in order. bindItem
 * attaches a GridViewHolder to each device view, styles it from the DeviceManager record for its
 * tag, and records the holder in tagsByUuid so getViewHolder and setAllEnabled can reach it later.
 * Taps open a per-type screen or the add-device list, and long presses offer removal through
 * RemoveBeaconDialogListener.
 */
package in.peltatia.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.DeviceType;
import in.peltatia.ble.PresenceState;
import in.peltatia.b.AppPrefs;
import in.peltatia.b.GroupStore;
import in.peltatia.b.ThemeColors;
import in.peltatia.oort.AddBeaconsListActivity;
import in.peltatia.oort.BeaconRangeActivity;
import in.peltatia.oort.DeviceController;
import in.peltatia.oort.LampSettingsActivity;
import in.peltatia.oort.MapsActivity;
import in.peltatia.oort.OortTemperatureActivity;
import in.peltatia.oort.PowerMeterActivity;
import in.peltatia.oort.R;
import in.peltatia.oort.ScaleActivity;
import in.peltatia.oort.ThermostatActivity;
import in.peltatia.ui.custom.MyProgressBar;
import in.peltatia.ui.custom.TypefaceButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceGridAdapter extends BaseSectionAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Read by RemoveBeaconDialogListener, which casts it to GroupsListFragment to reload after a
     * removal; it is also passed to each DeviceController.
     */
    Fragment fragment;
    private Activity activity;
    /**
     * Holds the device types in the same order as the type sections. getSectionTitle uses its size
     * to recognise the trailing add section.
     */
    ArrayList types = new ArrayList();
    /**
     * One title per type section, added in loadBeacons when the first non-null device of that type
     * is seen.
     */
    ArrayList sectionTitles = new ArrayList();
    /**
     * Each inner list holds one section's ListItems in display order; when a name is set, the last
     * inner list holds just the AddDeviceItem, otherwise the outer list stays empty.
     */
    ArrayList sections = new ArrayList();
    /**
     * Layout params of the first device view bound, stored once.
     */
    private ViewGroup.LayoutParams savedLayoutParams;
    /**
     * Maps a device's tag to the holder last bound for it; a later bind for the same tag
     * overwrites the earlier entry.
     */
    Map tagsByUuid = new HashMap();


    /**
     * Alpha on the 0 to 255 scale for an absent device's toggle background and icon, about 47%
     * opaque.
     */
    private final int DISABLED_ALPHA = 120;
    private final int ENABLED_ALPHA = 255;

    /**
     * Sections are loaded before the first layout pass; activity must already be assigned, because
     * loadBeacons reads resources through it.
     */
    public DeviceGridAdapter(Activity activity, Fragment fragment, LayoutInflater inflater) {
        super(inflater);
        this.activity = activity;
        this.fragment = fragment;
        loadBeacons();
    }


    /**
     * Rebuilds all three lists from scratch; clearing first keeps a repeated call from appending
     * duplicate sections.
     */
    private void loadBeacons() {
        types.clear();
        sectionTitles.clear();
        sections.clear();

        String name = AppPrefs.getInstance().getName();

        // With no name, nothing is added, not even the add tile, so the grid has zero rows.
        if (name != null && !name.isEmpty()) {
            DeviceManager m = DeviceManager.getInstance();
            // Types keep the order GroupStore returns, so type j and section j line up.
            ArrayList groupTypes = GroupStore.getInstance(activity).presentTypesFor(name);
            for (int j = 0; j < groupTypes.size(); j++) {
                types.add(groupTypes.get(j));

                boolean addTitle = true;
                // The count is fetched again on every loop test; devices come back by position
                // within the subset matching this type and tag.
                for (int i = 0; i < m.countByTypeAndTag((DeviceType) groupTypes.get(j), name); i++) {
                    BleDevice b = m.getTaggedDevice(i, (DeviceType) groupTypes.get(j), name);
                    if (b != null) {
                        // The drawable is looked up by the string from describe(), and the same
                        // resource id is decoded twice, once as image and once as thumbnail.
                        int id = activity.getResources().getIdentifier(b.describe(), "drawable", activity.getPackageName());
                        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), id);
                        Bitmap thumbnail = BitmapFactory.decodeResource(activity.getResources(), id);
                        BeaconItem item = new BeaconItem(b, image, thumbnail, b.getLabel());
                        // Only the first non-null device of a type adds a title, so each filled
                        // section gets one title.
                        if (addTitle) {
                            int titleId = activity.getResources().getIdentifier(b.summarize(), "string", activity.getPackageName());
                            sectionTitles.add(activity.getResources().getString(titleId));
                            addTitle = false;
                        }
                        // Section j is created lazily when its first item arrives.
                        if (sections.size() <= j) {
                            sections.add(new ArrayList());
                        }
                        ((ArrayList) sections.get(j)).add(item);
                    }
                }
            }

            // Appended after all type sections so it sits last; getSectionSize and getSectionTitle
            // rely on that position.
            AddDeviceItem addItem = new AddDeviceItem();
            sections.add(new ArrayList());
            ((ArrayList) sections.get(sections.size() - 1)).add(addItem);
        }
    }


    /**
     * Delegates to getRow, so an index past the last row yields null.
     */
    @Override
    public Object getItem(int i) {
        return getRow(i);
    }


    /**
     * Converts a flat row index into a section-local one by subtracting each earlier section's
     * size. For example, with sizes [3, 2, 1] and index 4, section 0 is skipped (4 ≥ 3, index
     * becomes 1) and item 1 of section 1 is returned.
     */
    public final ListItem getRow(int index) {
        for (int i = 0; i < sections.size(); i++) {
            if (index < ((ArrayList) sections.get(i)).size()) {
                return (ListItem) ((ArrayList) sections.get(i)).get(index);
            }
            index -= ((ArrayList) sections.get(i)).size();
        }
        return null;
    }

    /**
     * Sum of all section sizes, including the add tile; sizes [3, 2, 1] give 6.
     */
    @Override
    public final int getGroupCount() {
        int i = 0;
        for (int j = 0; j < sections.size(); j++) {
            i += ((ArrayList) sections.get(j)).size();
        }
        return i;
    }

    @Override
    protected final int getSectionCount() {
        return sections != null ? sections.size() : 0;
    }

    @Override
    protected final int getSectionSize(int i) {
        if (sections != null) {
            if (i < sections.size() - 1) {
                return ((ArrayList) sections.get(i)).size();
            }
            return 1;
        }
        return 0;
    }

    /**
     * Finds the section holding a flat row index, with i as the running count of rows before
     * section j. With sizes [3, 2, 1], index 3 fails 3 < 3 at section 0, then passes 3 < 5 and
     * returns 1; index 6 or more returns -1.
     */
    @Override
    protected final int getSectionId(int index) {
        int i = 0;
        int j = 0;

        while (j < sections.size()) {
            int size = ((ArrayList) sections.get(j)).size();
            if (index < size + i) {
                return j;
            }
            i += size;
            j++;
        }
        return -1;
    }

    @Override
    protected final String getSectionTitle(int index) {
        // Negative indexes come from getSectionId when the row is out of range.
        if (index < 0) {
            return "";
        }
        // An index equal to the number of types is the add section just past the type sections;
        // with two types, index 2 gets the add-device string, while 0 or 1 read sectionTitles.
        return index == types.size() ? activity.getString(R.string.add_device_str) : ((String) sectionTitles.get(index));
    }


    @Override
    protected final void bindItem(View view, int rowIdx) {
        Boolean viewAltered = true;
        ListItem item = getRow(rowIdx);
        GridViewHolder holder = (GridViewHolder) view.getTag();

        if (item instanceof AddDeviceItem) {
            // No tag is set here; onClick treats a view without a holder as the add tile.
            view.setOnClickListener(this);

        } else {
            // View lookups run only for a fresh view; a recycled view keeps its holder, including
            // the rowIndex from its first bind.
            if (holder == null) {
                holder = new GridViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.grid_item_text);
                holder.iconView = (ImageView) view.findViewById(R.id.item_image);
                holder.toggle = (ToggleButton) view.findViewById(R.id.device_switch);
                holder.progressBar = (MyProgressBar) view.findViewById(R.id.grid_item_progress);
                holder.valueView = (TextView) view.findViewById(R.id.grid_item_status);
                holder.button = (TypefaceButton) view.findViewById(R.id.last_known_possition);
                holder.rowIndex = rowIdx;
                view.setTag(holder);
            } else {
                viewAltered = false;
            }
            // A layout without the title view, or an item that is not a device, is left as
            // inflated.
            if (holder.titleView == null || !(item instanceof BeaconItem)) {
                return;
            }

            BeaconItem beaconItem = (BeaconItem) item;
            if (beaconItem == null || beaconItem.beacon == null) {
                return;
            }

            holder.presence = beaconItem.beacon.presence;


            // Links item and holder both ways, so code holding either can reach the views and the
            // device.
            beaconItem.holder = holder;
            holder.beacon = beaconItem.beacon;
            holder.titleView.setText(beaconItem.name);
            holder.iconView.setImageBitmap(beaconItem.image);
            holder.item = beaconItem;
            holder.rowView = view;

            // Selected items show a running progress bar; calling stop() on the others keeps a
            // reused view from showing the previous cell's animation.
            if (beaconItem.selected) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.start();
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
            }

            holder.toggle.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);

            // Only a device reporting isReady gets a visible toggle, with a fresh DeviceController
            // as its click handler on each bind.
            if (holder.beacon.isReady()) {
                holder.toggle.setVisibility(View.VISIBLE);
                holder.toggle.setOnClickListener(new DeviceController(holder, activity, fragment, this, beaconItem));
            } else {
                holder.toggle.setVisibility(View.INVISIBLE);
            }

            if (holder != null) {
                if (holder.beacon == null) {
                    if (holder.iconView != null) {
                        holder.iconView.setImageAlpha(ENABLED_ALPHA);
                    }
                } else {
                    // Styling follows the record DeviceManager returns for this tag now, not the
                    // copy in the item; a null lookup skips all presence styling.
                    BleDevice beaconDetails = DeviceManager.getInstance().getDeviceByName(holder.beacon.tag);
                    if (beaconDetails != null) {
                        // Absent devices are dimmed and their toggle disabled; only proximity
                        // devices stay clickable and show the last-position button, since onClick
                        // can then open the map.
                        if (beaconDetails.presence == PresenceState.ABSENT) {

                            Boolean isProximity = beaconDetails.type == DeviceType.PROXIMITY;
                            holder.rowView.setBackgroundColor(ThemeColors.deviceOffColor);
                            holder.toggle.getBackground().setAlpha(DISABLED_ALPHA);
                            if (holder.iconView != null) {
                                holder.iconView.setImageAlpha(DISABLED_ALPHA);
                            }
                            holder.toggle.setEnabled(false);

                            // if last known position, show last found button
                            if (isProximity) {
                                holder.button.setVisibility(View.VISIBLE);
                            } else {
                                holder.button.setVisibility(View.INVISIBLE);
                            }

                            synchronized (holder.lock) {
                                if (isProximity) {
                                    holder.clickDisabled = false;
                                } else {
                                    holder.clickDisabled = true;
                                }
                            }

                            holder.valueView.setText(activity.getString(R.string.row_grid_item_offline));


                        } else {
                            // Any state other than ABSENT gets full alpha, an enabled toggle and a
                            // status text: online, or on or off once the device is ready.
                            holder.rowView.setBackgroundColor(ThemeColors.deviceOffColor);
                            holder.toggle.getBackground().setAlpha(ENABLED_ALPHA);
                            if (holder.iconView != null) {
                                holder.iconView.setImageAlpha(ENABLED_ALPHA);
                            }
                            holder.toggle.setEnabled(true);
                            holder.button.setVisibility(View.INVISIBLE);

                            synchronized (holder.lock) {
                                holder.clickDisabled = false;
                            }

                            holder.valueView.setText(activity.getString(R.string.online));

                            if (beaconDetails.isReady()) {
                                if (beaconDetails.isPresent()) {
                                    holder.valueView.setText(activity.getString(R.string.tile_text_on));
                                } else {
                                    holder.valueView.setText(activity.getString(R.string.tile_text_off));
                                }
                            }
                        }
                        // Runs after either branch and overrides its background: a present device
                        // gets the on color and normal text color, and others get the off colors.
                        if (beaconDetails.isPresent()) {
                            holder.toggle.setChecked(true);
                            holder.rowView.setBackgroundColor(ThemeColors.deviceOnColor);
                            holder.iconView.setImageBitmap(holder.item.image);
                            holder.titleView.setTextColor(ThemeColors.textColor);
                        } else {
                            holder.toggle.setChecked(false);
                            holder.rowView.setBackgroundColor(ThemeColors.deviceOffColor);
                            holder.titleView.setTextColor(ThemeColors.tileOffColor);
                        }

                    }
                }
            }

            if (savedLayoutParams == null) {
                savedLayoutParams = view.getLayoutParams();
            }

            // Listeners and tag are set on every bind; a disabled item then has them stripped
            // again below, so the cell ignores taps until setAllEnabled re-enables it and triggers
            // a rebind.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setTag(holder);
            if (!beaconItem.enabled) {

                holder.toggle.setEnabled(false);
                holder.toggle.setOnClickListener(null);
                holder.rowView.setEnabled(false);
                view.setEnabled(false);
                view.setOnLongClickListener(null);
                view.setOnClickListener(null);
            }
            // Keyed by tag, so if one device is bound in several views, the newest bind wins.
            tagsByUuid.put(holder.beacon.tag, holder);


        }

    }

    /**
     * Returns the holder recorded for the device at this flat row, or null for the add tile, an
     * out-of-range row or a device not yet bound.
     */
    public final GridViewHolder getViewHolder(int pos) {
        ListItem item = getRow(pos);

        if (item instanceof BeaconItem) {
            BeaconItem beaconItem = (BeaconItem) item;
            if (beaconItem != null && beaconItem.beacon != null) {
                return (GridViewHolder) tagsByUuid.get(beaconItem.beacon.tag);
            }
        }
        return null;
    }


    @Override
    public void onClick(View view) {
        GridViewHolder holder = (GridViewHolder) view.getTag();
        Intent intent = null;
        if (holder != null && holder.beacon != null) {

            // The flag is read under the holder's lock, the same lock bindItem holds when it
            // writes it.
            synchronized (holder.lock) {
                if (holder.clickDisabled) {
                    return;
                }
            }


            switch (holder.beacon.type) {
                case LIGHT:
                    intent = new Intent(activity, LampSettingsActivity.class);
                    intent.putExtra("beacon_uuid", holder.beacon.tag);
                    break;
                // A proximity device that is not absent opens the range screen; an absent one
                // opens the map only if it has a stored location, otherwise intent stays null and
                // nothing starts.
                case PROXIMITY:
                    if (holder.beacon.presence != PresenceState.ABSENT) {
                        intent = new Intent(activity, BeaconRangeActivity.class);
                        intent.putExtra("beacon_uuid", holder.beacon.tag);
                    } else if (holder.beacon.location != null) {
                        intent = new Intent(activity, MapsActivity.class);
                        intent.putExtra("beacon_uuid", holder.beacon.tag);
                        break;
                    }
                    break;
                case SCALE:
                    intent = new Intent(activity, ScaleActivity.class);
                    intent.putExtra("beacon_uuid", holder.beacon.tag);
                    break;
                case THERMOSTAT:
                    intent = new Intent(activity, ThermostatActivity.class);
                    intent.putExtra("beacon_uuid", holder.beacon.tag);
                    break;
                case TEMP_SENSOR:
                    intent = new Intent(activity, OortTemperatureActivity.class);
                    intent.putExtra("beacon_uuid", holder.beacon.tag);
                    break;
                case POWER_MEATER:
                    intent = new Intent(activity, PowerMeterActivity.class);
                    intent.putExtra("beacon_uuid", holder.beacon.tag);
                    break;
            }
            if (intent != null) {
                activity.startActivity(intent);
            }

        } else if (holder == null) {
            intent = new Intent(activity, AddBeaconsListActivity.class);
            activity.startActivity(intent);
        }

    }

    @Override
    public boolean onLongClick(View view) {
        GridViewHolder holder = (GridViewHolder) view.getTag();
        if (holder != null && holder.beacon != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_txt_part1) + holder.beacon.getLabel()
                    + activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_txt_part2));
            builder.setNegativeButton(activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_neg_btn), new CancelDialogListener(this));
            builder.setPositiveButton(activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_positive_btn), new RemoveBeaconDialogListener(this, holder));
            builder.show();
        }
        return true;
    }


    /**
     * Sets the enabled flag on every device item and on the toggle and row of any bound holder,
     * then notifies so that bindItem reapplies or strips the listeners; getGroupCount is evaluated
     * again on each loop pass.
     */
    public final void setAllEnabled(Boolean enabled) {
        for (int i = 0; i < getGroupCount(); i++) {
            ListItem item = getRow(i);
            if (item instanceof BeaconItem) {
                BeaconItem bi = (BeaconItem) item;
                GridViewHolder holder = getViewHolder(i);
                if (holder != null) {
                    holder.toggle.setEnabled(enabled);
                    holder.rowView.setEnabled(enabled);
                }
                if (bi != null) {
                    bi.enabled = enabled;
                }
            }
        }

        notifyDataSetChanged();
    }

}
