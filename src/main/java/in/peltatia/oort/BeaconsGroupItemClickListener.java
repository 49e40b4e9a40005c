/*
 * Click handler for the group list. It reads the BeaconListItem kept in the row's view tag and
 * picks an activity class from the device type. It starts that activity with the device tag as an
 * extra.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import in.peltatia.c.BeaconListItem;

/**
 * Opens the screen of the tapped device by its type, as the tiles of the main screen do. Header
 * rows and absent devices (rows without the arrow) open nothing.
 */
final class BeaconsGroupItemClickListener implements AdapterView.OnItemClickListener {

    final BeaconsGroupList activity;

    BeaconsGroupItemClickListener(BeaconsGroupList activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only rows whose tag is a BeaconListItem are device rows; anything else is skipped.
        if (!(view.getTag() instanceof BeaconListItem))
            return;
        BeaconListItem item = (BeaconListItem) view.getTag();
        if (item.beacon == null || !item.selected)
            return;
        Class screen = null;
        // Types without a case leave screen null, so the tap opens nothing.
        switch (item.beacon.type) {
            case LIGHT:
                screen = LampSettingsActivity.class;
                break;
            case PROXIMITY:
                screen = BeaconRangeActivity.class;
                break;
            case SCALE:
                screen = ScaleActivity.class;
                break;
            case THERMOSTAT:
                screen = ThermostatActivity.class;
                break;
            case TEMP_SENSOR:
                screen = OortTemperatureActivity.class;
                break;
            case POWER_MEATER:
                screen = PowerMeterActivity.class;
                break;
        }
        if (screen != null) {
            Intent intent = new Intent(activity, screen);
            // The target screen finds its device by this "beacon_uuid" extra, which carries the
            // device's tag.
            intent.putExtra("beacon_uuid", item.beacon.tag);
            activity.startActivity(intent);
        }
    }
}
