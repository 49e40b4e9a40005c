/*
 * Back button of the period-editing popup: it dismisses the popup and writes nothing, so the
 * picker changes are discarded.
 */
package in.peltatia.oort.thermostat;

import android.view.View;

final class PopupBackListener implements View.OnClickListener {
    final ThermoPeriodAdapter adapter;

    PopupBackListener(ThermoPeriodAdapter localAdapter) {
        adapter = localAdapter;
    }

    @Override
    public final void onClick(View v) {
        adapter.popup.dismiss();
    }
}
