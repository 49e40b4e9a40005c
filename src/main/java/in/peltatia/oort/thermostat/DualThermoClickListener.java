/*
 * Opens ThermostatPeriodsActivity when the dual fragment's range bar is clicked, passing the
 * device tag as "beacon_uuid" and a heating mode of 1.
 */
package in.peltatia.oort.thermostat;

import android.content.Intent;
import android.view.View;

import in.peltatia.oort.DeviceActivityBle;
import in.peltatia.oort.ThermostatPeriodsActivity;

final class DualThermoClickListener implements View.OnClickListener {
    final ThermostatDualFragment fragment;

    DualThermoClickListener(ThermostatDualFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The intent is built from the host activity's base context, so the fragment must still be
        // attached when the click arrives.
        Intent thermoPeriodsActivity = new Intent(fragment.getActivity().getBaseContext(), ThermostatPeriodsActivity.class);

        // fragment.device must be set before any click, because its tag is read here.
        thermoPeriodsActivity.putExtra("beacon_uuid", fragment.device.tag);
        thermoPeriodsActivity.putExtra("intentHeatingMode", 1);

        ((DeviceActivityBle)fragment.getActivity()).clearConnectingFlag();

        fragment.startActivity(thermoPeriodsActivity);
    }
}
