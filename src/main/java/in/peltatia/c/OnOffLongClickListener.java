/*
 * Long-press handler for an AlarmRow that asks SchedulesListActivity to confirm removing that
 * row's position. It returns true, which consumes the event.
 */
package in.peltatia.c;

import android.view.View;

import in.peltatia.oort.SchedulesListActivity;

final class OnOffLongClickListener implements View.OnLongClickListener {
	final AlarmRow owner;

	OnOffLongClickListener(AlarmRow owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onLongClick(View view) {
		SchedulesListActivity.confirmRemove(owner.position);
		return true;
	}
}
