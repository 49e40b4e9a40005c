/*
 * Positive-button handler for the cost dialog. It parses the trimmed input as a float, stores it
 * as the device baseline, calls onReady and dismisses the dialog.
 */
package in.peltatia.oort;

import android.content.DialogInterface;
import android.widget.EditText;

final class PowerMeterCostSaveListener implements DialogInterface.OnClickListener {
    final EditText input;
    final PowerMeterCostItemListener outer;

    PowerMeterCostSaveListener(PowerMeterCostItemListener outer, EditText input) {
        this.outer = outer;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // The value is parsed as a float and then widened to Double, so input 0.1 is stored as
            // about 0.10000000149.
            this.outer.activity.powerDevice.baseline = Double.valueOf(Float.parseFloat(this.input.getText().toString().trim()));
            this.outer.activity.onReady();
            // Text that does not parse throws before this line, so nothing is stored and onReady
            // and dismiss are skipped.
            dialog.dismiss();
        } catch (NumberFormatException e) {
        }
    }
}
