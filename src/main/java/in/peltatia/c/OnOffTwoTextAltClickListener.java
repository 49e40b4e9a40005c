/*
 * Tapping a two-text alt row calls the static SchedulesListActivity.openEditActivity with that
 * row's index.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffTwoTextAltClickListener implements View.OnClickListener {
    final OnOffTwoTextAltRow row;

    OnOffTwoTextAltClickListener(OnOffTwoTextAltRow r) {
        this.row = r;
    }

    @Override
    public final void onClick(View view) {
        SchedulesListActivity.openEditActivity(row.index);
    }
}
