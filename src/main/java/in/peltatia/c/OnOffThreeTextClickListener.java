/*
 * Tapping a three-text row passes the row's index, fixed when the row was built, to
 * SchedulesListActivity.openAddActivity.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffThreeTextClickListener implements View.OnClickListener {
    final OnOffThreeTextRow row;

    OnOffThreeTextClickListener(OnOffThreeTextRow r) {
        this.row = r;
    }

    @Override
    public final void onClick(View view) {
        SchedulesListActivity.openAddActivity(row.index);
    }
}
