/*
 * Tapping a two-text row calls the static SchedulesListActivity.openEditActivity with the row's
 * scheduleIndex.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffTwoTextClickListener implements View.OnClickListener {
    final OnOffTwoTextRow row;

    OnOffTwoTextClickListener(OnOffTwoTextRow r) {
        this.row = r;
    }

    @Override
    public final void onClick(View view) {
        SchedulesListActivity.openEditActivity(row.scheduleIndex);
    }
}
