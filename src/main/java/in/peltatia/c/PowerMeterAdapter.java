/*
 * Array adapter that binds PowerMeterItem entries to a title-and-value row layout, showing the
 * edit icon only for items that ask for it. Each view gets an InfoRowHolder tag when it is first
 * inflated, and that tag is reused when the view is recycled.
 */
package in.peltatia.c;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.peltatia.oort.R;

import java.util.ArrayList;

/** Adapter that shows a title and a value in each row. */
public final class PowerMeterAdapter extends ArrayAdapter {

	ArrayList items = new ArrayList();
	int layoutId = R.layout.row_title_value;
	Context context;

	public PowerMeterAdapter(Context context, ArrayList values) {

		super(context, R.layout.row_title_value, values);
		this.context = context;

		// Holds the same list passed to the superclass; getView reads items from it directly by
		// position.
		this.items = values;

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View itemView;

		if (convertView != null) {
			itemView = convertView;

		} else {
			// The context must be an Activity, because the inflater is taken from it. Any other
			// context fails here with a ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			itemView = inflater.inflate(layoutId, parent, false);

			InfoRowHolder holder = new InfoRowHolder();
			holder.title = (TextView) itemView.findViewById(R.id.row_title);
			holder.value = (TextView) itemView.findViewById(R.id.row_value);
			holder.editIcon = (ImageView) itemView.findViewById(R.id.editCost);
			itemView.setTag(holder);

		}

		InfoRowHolder holder = (InfoRowHolder) itemView.getTag();
		PowerMeterItem item = (PowerMeterItem) items.get(position);

		holder.title.setText(item.title);
		holder.value.setText(item.value);
		if (item.showEditIcon) {
			holder.editIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a row without the icon gives up its space. Both
			// branches are needed because recycled views keep their last visibility.
			holder.editIcon.setVisibility(View.GONE);
		}
		return itemView;
	}
}
