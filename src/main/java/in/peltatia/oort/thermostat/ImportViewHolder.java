/*
 * Holds the name text and add icon of one import-list row, so ThermoImportAdapter can reuse a
 * recycled row without looking its views up again.
 */
package in.peltatia.oort.thermostat;

import android.widget.ImageView;

import in.peltatia.ui.custom.TypefaceTextView;

final class ImportViewHolder {
    final ThermoImportAdapter adapter;
    TypefaceTextView nameText;
    ImageView addIcon;

    private ImportViewHolder(ThermoImportAdapter adapter) {
        this.adapter = adapter;
    }

    ImportViewHolder(ThermoImportAdapter adapter, byte marker) {
        this(adapter);
    }

}
