/*
 * A long press on a three-text row calls SchedulesListActivity.confirmRemove with that row's index
 * and returns true, so the press counts as handled.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffThreeTextLongClickListener implements View.OnLongClickListener {
    final OnOffThreeTextRow row;

    OnOffThreeTextLongClickListener(OnOffThreeTextRow r) {
        this.row = r;
    }

    @Override
    public final boolean onLongClick(View view) {
        SchedulesListActivity.confirmRemove(row.index);
        return true;
    }
}
