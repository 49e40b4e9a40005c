/*
 * Shows the first setpoint of the assigned thermostat's user profile on a rotary picker and writes
 * picker changes back into that profile. The caller assigns controller; onResume pulls the stored
 * setpoint into the picker, and each touch turns the picker angle into a temperature, relabels the
 * picker and stores the value as setpointOne.
 */
package in.peltatia.oort.thermostat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.UserProfile;
import in.peltatia.ble.Temperature;
import in.peltatia.ble.TempUnit;
import in.peltatia.elements.TempPickerListener;
import in.peltatia.elements.TempraturePicker;
import in.peltatia.oort.R;

public final class SingleThermostatFragment extends Fragment implements TempPickerListener {
    public SmartThermostat controller;
    private TempraturePicker picker;

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View v = layoutInflater.inflate(R.layout.thermo_fragment_single, viewGroup, false);
        picker = (TempraturePicker) v.findViewById(R.id.temprature_picker_single);
        // Routes every picker touch to onPickerTouched below.
        picker.touchListener = this;
        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshPicker();
    }

    @Override
    public final void onPickerTouched(final TempraturePicker p) {
        // encodeTemp maps the angle to a temperature; refreshPicker uses decodeTemp for the
        // reverse mapping.
        final Temperature temp = SmartThermostat.encodeTemp(p.getAngle());
        p.setText(temp.formatAs(TempUnit.DEFAULT));
        final UserProfile profile = controller != null ? controller.getProfile() : null;
        // Without a controller or a profile the picker still updates its label, but nothing is
        // stored.
        if(profile != null)
            profile.setpointOne = new Temperature(temp);
    }

    /**
     * Returns early, leaving the picker unchanged, until controller, its profile and the inflated
     * picker all exist, so it can be called before onCreateView or before a controller is
     * assigned.
     */
    public final void refreshPicker() {
        if(controller == null) return;
        final UserProfile profile = controller.getProfile();
        if(profile == null) return;
        final Temperature temp = new Temperature(profile.setpointOne);
        if(picker == null) return;
        picker.setText(temp.formatAs(TempUnit.DEFAULT));
        picker.setAngle(SmartThermostat.decodeTemp(temp));
    }

}
