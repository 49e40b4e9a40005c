package in.peltatia.oort.thermostat;

import android.view.View;

/**
 * On save, the profile is stored under the name in the export field (deleteProfile replaces any
 * profile of that name and then saves) and the screen is then closed.
 */
final class ScheduleSaveListener implements View.OnClickListener {
    final ExportImportThermoSchedule screen;

    ScheduleSaveListener(ExportImportThermoSchedule schedule) {
        screen = schedule;
    }

    @Override
    public final void onClick(View v) {
        CharSequence name = screen.exportNameEdit.getText();

        screen.device.deleteProfile(name.toString());
        screen.finish();
    }
}
