/*
 * A toggle tap on a three-text row reports the row index and the toggle's new checked state to
 * SchedulesListActivity.setRowValue.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffThreeTextToggleListener implements View.OnClickListener {
    final OnOffThreeTextRow row;

    OnOffThreeTextToggleListener(OnOffThreeTextRow r) {

        this.row = r;
    }

    @Override
    public final void onClick(View view) {
        SchedulesListActivity.setRowValue(row.index, row.toggle.isChecked());
    }
}
