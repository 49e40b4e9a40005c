/*
 * Cancels the cost dialog when its negative button is pressed.
 */
package in.peltatia.oort;

import android.content.DialogInterface;

final class PowerMeterCancelListener implements DialogInterface.OnClickListener {
    final PowerMeterCostItemListener outer;

    PowerMeterCancelListener(PowerMeterCostItemListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
