/*
 * Row-body click for a title row; it calls SchedulesListActivity.openNewActivity, the same call
 * the add button's listener makes.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class TitleRowClickListener implements View.OnClickListener {
    final TitleButtonRow row;

    TitleRowClickListener(TitleButtonRow r) {
        this.row = r;
    }

    @Override
    public final void onClick(View view) {
        SchedulesListActivity.openNewActivity();
    }
}
