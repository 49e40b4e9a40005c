/*
 * Positive-button handler of the remove-schedule dialog: it removes the profile name at the
 * long-pressed position, then closes the dialog and reloads the profile list.
 */
package in.peltatia.oort.thermostat;

import android.content.DialogInterface;

import in.peltatia.ble.SmartThermostat;

final class RemoveScheduleListener implements DialogInterface.OnClickListener {
    final ScheduleLongClickListener outer;
    final int position;

    RemoveScheduleListener(ScheduleLongClickListener listener, int idx) {
        outer = listener;

        this.position = idx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
            ExportImportThermoSchedule screen = outer.screen;

            // Without a device nothing is removed, but the list is still redrawn and reloaded.
            if (screen.device != null) {
                // The profile is chosen by the position captured when the dialog was built, read
                // from the current profiles list.
                SmartThermostat.removeProfile((String) screen.profiles.get(position));
            }

            screen.profileListView.invalidate();

            dialog.cancel();
            screen.loadProfiles();
    }
}
