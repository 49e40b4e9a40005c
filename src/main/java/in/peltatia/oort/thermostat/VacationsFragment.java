/*
 * Lists editable entries of the thermostat profile, with a footer button for adding a new period.
 * The controller must be assigned before onCreateView, which builds periods from the profile's
 * ProfileEntry objects and hands that list, this fragment and the device to ThermoPeriodAdapter.
 * AddPeriodClickListener also receives this fragment. updateGravity aligns the list area according
 * to whether periods is empty.
 */
package in.peltatia.oort.thermostat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.UserProfile;
import in.peltatia.ble.ProfileEntry;
import in.peltatia.oort.R;

import java.util.List;
import java.util.Vector;

public final class VacationsFragment extends Fragment {
    /**
     * Raw list filled in onCreateView; the same list object is passed to the adapter and read by
     * updateGravity.
     */
    public List periods;
    public SmartThermostat controller;
    ThermoPeriodAdapter periodAdapter;
    private ListView listView;
    private ImageView addPeriodButton;

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View v = layoutInflater.inflate(R.layout.thermo_fragment_vacations, viewGroup, false);
        listView = (ListView) v.findViewById(R.id.listViewPeriodsThermo);

        // controller and its profile must be non-null here, since both are dereferenced without
        // checks.
        final UserProfile profile = controller.getProfile();
        final Vector copies = new Vector();
        // Each entry is copied, so changes in the adapter leave profile.profiles untouched until
        // written back.
        for(final Object o : profile.profiles)
            copies.add(new ProfileEntry((ProfileEntry)o));
        periods = copies;

        periodAdapter = new ThermoPeriodAdapter(v.getContext(), periods, this);
        periodAdapter.device = controller;
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout footer = (LinearLayout)inflater.inflate(R.layout.thermo_period_list_footer, null);

        listView.setAdapter(periodAdapter);
        // The footer carrying the add button is added after setAdapter and sits below the last
        // period.
        listView.addFooterView(footer);
        addPeriodButton = (ImageView) footer.findViewById(R.id.item_add_thermo_period_bttn);
        addPeriodButton.setOnClickListener(new AddPeriodClickListener(this));
        return v;
    }

    /**
     * Requires listView's parent to be a LinearLayout with LinearLayout params, otherwise the
     * casts throw. An empty list centres both the parent's content and the parent itself; any
     * entries move both to the top.
     */
    public final void updateGravity() {
        LinearLayout parent = (LinearLayout)listView.getParent();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
        if(periods.size() == 0) {
            parent.setGravity(Gravity.CENTER);
            params.gravity = Gravity.CENTER;
        } else {
            parent.setGravity(Gravity.TOP);
            params.gravity = Gravity.TOP;
        }
        parent.setLayoutParams(params);
    }

}
