/*
 * A toggle tap on a two-text row sends its scheduleIndex and the toggle's checked state to
 * SchedulesListActivity.setRowEnabled.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffTwoTextToggleListener implements View.OnClickListener {
    final OnOffTwoTextRow row;

    OnOffTwoTextToggleListener(OnOffTwoTextRow r) {
        this.row = r;
    }

    @Override
    public final void onClick(View view) {
        SchedulesListActivity.setRowEnabled(row.scheduleIndex, row.toggle.isChecked());
    }
}
