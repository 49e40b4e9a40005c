/*
 * Array adapter for RowView objects that works like ScheduleListAdapter but for side-menu rows.
 * Each item reports its view type and builds its own view with the shared inflater. The resource
 * id goes to ArrayAdapter and is kept in layoutId, but the views come only from the rows.
 */
package in.peltatia.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** 
 * List adapter whose rows create their own views.
 */
public final class SideMenuAdapter extends ArrayAdapter {

	ArrayList items = new ArrayList();
	int layoutId;
	Context context;
	private LayoutInflater inflater;

	public SideMenuAdapter(Context context, int textViewResourceId, ArrayList values) {
		super(context, textViewResourceId, values);
		this.layoutId = textViewResourceId;
		this.context = context;
		this.items = values;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public final int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public final int getItemViewType(int position) {
		return ((RowView) getItem(position)).getViewType();
	}

	@Override
	public final View getView(int position, final View convertView, ViewGroup parent) {
		RowView thisRow = (RowView) getItem(position);
		return thisRow.getView(inflater, convertView);
	}

}
