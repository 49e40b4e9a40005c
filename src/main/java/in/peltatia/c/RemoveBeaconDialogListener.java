/*
 * Positive-button handler of the removal dialog; it removes the current AppPrefs name as a tag
 * from the held device through DeviceManager, then asks the adapter's fragment to reload its
 * group.
 */
package in.peltatia.c;

import android.content.DialogInterface;

import in.peltatia.ble.DeviceManager;
import in.peltatia.b.AppPrefs;
import in.peltatia.oort.GroupsListFragment;

final class RemoveBeaconDialogListener implements DialogInterface.OnClickListener {
    final DeviceGridAdapter adapter;
    final GridViewHolder entry;

    RemoveBeaconDialogListener(DeviceGridAdapter adapter, GridViewHolder entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceManager m = DeviceManager.getInstance();

        String name = AppPrefs.getInstance().getName();


        // The adapter's fragment must be a GroupsListFragment, because the next line casts it to
        // that type.
        m.removeTag(entry.beacon, name);
        ((GroupsListFragment) adapter.fragment).reloadGroup();
    }
}
