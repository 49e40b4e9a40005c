/*
 * Handles taps on the power meter list. Only the last item opens a dialog whose decimal input is
 * prefilled with the device's current cost per hour. The activity keeps one builder and one dialog
 * across taps, and PowerMeterCostSaveListener stores the entered value.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

final class PowerMeterCostItemListener implements AdapterView.OnItemClickListener {
    final PowerMeterActivity activity;

    PowerMeterCostItemListener(PowerMeterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Only the last position reacts. For example, with 5 items only position 4 opens the
        // dialog, and other rows do nothing.
        if (position == this.activity.items.size() - 1) {
            EditText input = new EditText(view.getContext());
            // A number with the decimal flag, giving a decimal number keyboard.
            input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            float cost = this.activity.powerDevice.baseline.floatValue();
            // The cost is formatted with the localized pattern and commas become dots, so in
            // decimal-comma locales the text can still be read by Float.parseFloat in the save
            // listener.
            input.setText(String.format(this.activity.getString(R.string.power_meter_list_cost_per_hour_value), cost).replace(',', '.'));
            // The builder is created once and kept on the activity, while its title, view and
            // buttons are set again on each tap.
            if (this.activity.dialogBuilder == null) {
                this.activity.dialogBuilder = new AlertDialog.Builder(view.getContext());
            }
            this.activity.dialogBuilder.setTitle(this.activity.getString(R.string.power_meter_cost_dialog_title));
            this.activity.dialogBuilder.setView(input);
            this.activity.dialogBuilder.setNegativeButton(this.activity.getString(R.string.power_meter_cost_dialog_negative_button), new PowerMeterCancelListener(this));
            this.activity.dialogBuilder.setPositiveButton(this.activity.getString(R.string.power_meter_cost_dialog_positive_button), new PowerMeterCostSaveListener(this, input));
            if (this.activity.dialog == null) {
                this.activity.dialog = this.activity.dialogBuilder.create();
            }
            // The dialog is created once and reused, and it is shown only if it is not already on
            // screen.
            if (!this.activity.dialog.isShowing()) {
                this.activity.dialog.show();
            }
        }
    }
}
