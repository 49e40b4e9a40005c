/*
 * Click handler for an AlarmRow's toggle that reports the row's position and the toggle's checked
 * state to SchedulesListActivity. The state is read through owner.toggle, as assigned in the
 * latest getView.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffToggleClickListener implements View.OnClickListener {
	final AlarmRow owner;

	OnOffToggleClickListener(AlarmRow owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {

		SchedulesListActivity.setRowValue(owner.position, owner.toggle.isChecked());
	}
}
