/*
 * A toggle tap on a two-text alt row sends its index and the toggle's checked state to
 * SchedulesListActivity.setRowEnabled.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffTwoTextAltToggleListener implements View.OnClickListener {
    final OnOffTwoTextAltRow row;

    OnOffTwoTextAltToggleListener(OnOffTwoTextAltRow r) {
        this.row = r;
    }

    @Override
    public final void onClick(View view) {
        SchedulesListActivity.setRowEnabled(row.index, row.toggle.isChecked());
    }
}
