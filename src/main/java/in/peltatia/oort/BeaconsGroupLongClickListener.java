/*
 * Serves both as the long-press listener and as the dialog's positive button. The long press
 * stores the pressed device in a field, and the button's onClick later reads it to remove that
 * device from the current group.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import in.peltatia.b.AppPrefs;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.c.BeaconListItem;

/**
 * A long press on a device asks whether to remove it from the group; the positive button removes
 * it and rebuilds the list.
 */
final class BeaconsGroupLongClickListener implements AdapterView.OnItemLongClickListener,
        DialogInterface.OnClickListener {

    final BeaconsGroupList activity;
    /**
     * Holds the device between the long press and the dialog button; each new long press
     * overwrites it.
     */
    BleDevice device;

    BeaconsGroupLongClickListener(BeaconsGroupList activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows without a BeaconListItem tag, or whose item has no device, get no dialog.
        if (view.getTag() instanceof BeaconListItem && ((BeaconListItem) view.getTag()).beacon != null) {
            device = ((BeaconListItem) view.getTag()).beacon;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_txt_part1) + device.getLabel()
                    + activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_txt_part2));
            builder.setNegativeButton(activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_neg_btn), new DialogCancelListener());
            builder.setPositiveButton(activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_positive_btn), this);
            builder.show();
        }
        // Returns true even when no dialog opens, so the long press is consumed and the item click
        // listener does not also fire.
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Removes the device from the group named by AppPrefs' current name.
        DeviceManager.getInstance().removeTag(device, AppPrefs.getInstance().getName());
        // Rebuilds the list so the removed row disappears.
        activity.refreshList();
    }
}
