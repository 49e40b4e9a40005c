/*
 * Supplies the rows of the schedule import list: each item is a profile name shown as text, and
 * each row has an add icon. A row is inflated once, then recycled through an ImportViewHolder kept
 * as the row's tag.
 */
package in.peltatia.oort.thermostat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import in.peltatia.oort.R;
import in.peltatia.ui.custom.TypefaceTextView;

import java.util.List;

public final class ThermoImportAdapter extends BaseAdapter {
    Context context;
    /**
     * Each item must be a CharSequence, because getView casts items to that type for the name
     * text.
     */
    List items;
    LayoutInflater inflater;

    public ThermoImportAdapter(Context c, List i) {
        items = i;
        inflater = LayoutInflater.from(c);
        context = c;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when an item before it is added or
        // removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ImportViewHolder viewHolder = null;

        // A recycled convertView already carries its ImportViewHolder as its tag; only a new row
        // needs inflating and view lookups.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.thermo_settings_import_list_item, parent, false);

            viewHolder = new ImportViewHolder(this, (byte) 0);

            viewHolder.nameText = (TypefaceTextView) rowView.findViewById(R.id.scheduleName);
            viewHolder.nameText.setText((CharSequence) items.get(position));

            viewHolder.addIcon = (ImageView) rowView.findViewById(R.id.thermoImageImportAdd);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ImportViewHolder) rowView.getTag();
        }

        // Set on both paths, because a recycled row still shows the name from its previous
        // binding.
        viewHolder.nameText.setText((CharSequence) items.get(position));

        return rowView;
    }
}
