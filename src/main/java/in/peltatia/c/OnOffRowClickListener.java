/*
 * Click handler for a whole AlarmRow that passes the row's position to
 * SchedulesListActivity.openAddActivity.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffRowClickListener implements View.OnClickListener {
	final AlarmRow owner;

	OnOffRowClickListener(AlarmRow owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		SchedulesListActivity.openAddActivity(owner.position);
	}
}
