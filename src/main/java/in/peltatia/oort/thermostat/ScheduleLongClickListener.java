/*
 * Long-pressing a row in the schedule list opens a confirmation dialog. Its negative button only
 * cancels the dialog, and its positive button passes the pressed position to
 * RemoveScheduleListener. All titles and button texts come from string resources through the
 * screen's activity.
 */
package in.peltatia.oort.thermostat;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import in.peltatia.oort.R;

final class ScheduleLongClickListener implements AdapterView.OnItemLongClickListener {
    final ExportImportThermoSchedule screen;

    ScheduleLongClickListener(ExportImportThermoSchedule schedule) {
        screen = schedule;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(screen.activity);

        dialogBuilder.setTitle(screen.activity.getString(R.string.remove_termostat_schedule));

        dialogBuilder.setNegativeButton(screen.activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_neg_btn), new CancelDialogListener(this));
        // The position is captured now, when the dialog is built, and the profile at that index in
        // screen.profiles is removed when the button is pressed.
        dialogBuilder.setPositiveButton(screen.activity.getString(R.string.adapter_grid_on_long_click_rm_dialog_positive_btn), new RemoveScheduleListener(this, position));
        dialogBuilder.show();

        // Consumes the long press, so the row's click handler does not also import the profile.
        return true;
    }
}
