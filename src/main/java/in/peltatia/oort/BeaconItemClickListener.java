/*
 * Opens the device settings screen in password-set mode for a tapped beacon row. The row's data
 * comes from the clicked view's tag, not from the position or id arguments.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import in.peltatia.c.BeaconListItem;
import in.peltatia.ble.DeviceType;

final class BeaconItemClickListener implements AdapterView.OnItemClickListener {

        final AddBeaconsListActivity activity;

        BeaconItemClickListener(AddBeaconsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            BeaconListItem item = (BeaconListItem) view.getTag();
            // Rows without a tag, generic or encrypted beacons, and rows not marked selected are
            // ignored, so a tap on them does nothing.
            if (item != null && item.beacon.type != DeviceType.GENERIC && item.beacon.type != DeviceType.ENCRYPTED && item.selected) {
                Intent intent = new Intent(activity, DeviceSettingsActivity.class);
                intent.putExtra("beacon_uuid", item.beacon.tag);
                intent.putExtra(DeviceSettingsActivity.VIEW_TYPE_EXTRA, DeviceSettingsActivity.VIEW_TYPE_PASSWORD_SET);
                // Connecting is disabled on the list activity's manager before the settings screen
                // is started.
                activity.bleManager.disableConnect();
                activity.startActivity(intent);
            }
        }
    }
