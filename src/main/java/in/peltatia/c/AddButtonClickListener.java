/*
 * Click handler for a title row's add button; each click calls the static
 * SchedulesListActivity.openNewActivity, and the stored row is not read.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class AddButtonClickListener implements View.OnClickListener {
    final TitleButtonRow row;

    AddButtonClickListener(TitleButtonRow r) {
        this.row = r;
    }

    @Override
    public final void onClick(View view) {
        SchedulesListActivity.openNewActivity();
    }
}
