/*
 * Array adapter for ListRow objects that hands view creation to each row, passing along the
 * recycled view. View types come from the rows. The adapter declares one slot per RowType
 * constant, so each row's getViewType result must be below that count.
 */
package in.peltatia.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/** 
 * List adapter whose rows create their own views.
 */
public final class ScheduleListAdapter extends ArrayAdapter {

	private LayoutInflater inflater;

	public ScheduleListAdapter(Context context, List scheduleRows) {

		super(context, 0, scheduleRows);
		inflater = LayoutInflater.from(context);

	}

	@Override
	public final int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public final int getItemViewType(int position) {
		return ((ListRow) getItem(position)).getViewType();
	}

	@Override
	public final View getView(int position, final View convertView, ViewGroup parent) {
		final ListRow thisRow = (ListRow) getItem(position);
		return thisRow.getView(inflater, convertView);
	}

}
