/*
 * Picker change handler for the power meter action screen. In alarm mode it shows and stores the
 * wattage read from the pickers as the overload limit. In flag mode it uses a tenth of that
 * reading as the standby limit. In other modes it does nothing.
 */
package in.peltatia.oort;

import android.widget.NumberPicker;

final class PowerMeterFullValueListener implements NumberPicker.OnValueChangeListener {

            final EditPowerMeterActionActivity activity;

            PowerMeterFullValueListener(EditPowerMeterActionActivity activity) {
                this.activity = activity;
            }

            @Override
            public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // viewType holds an ActionType value minus one.
                if (activity.viewType == ActionType.ALARM - 1) { // alert -> wattage change
                    // The value comes from readWattage over the activity's pickers, not from
                    // newVal, so any picker that changes yields the combined reading.
                    activity.wattageValue.setText(String.format(activity.getString(R.string.power_meter_picker_format_overload_wattage_limit), EditPowerMeterActionActivity.readWattage(activity)));
                    activity.overloadWattage = EditPowerMeterActionActivity.readWattage(activity);
                } else if (activity.viewType == ActionType.FLAG - 1) { // flag -> standby change
                    EditPowerMeterActionActivity.readWattage(activity);
                    // The reading is divided by 10.0f for display and storage. For example,
                    // pickers reading 125 show and store 12.5.
                    activity.wattageValue.setText(String.format(activity.getString(R.string.power_meter_picker_format_standby_wattage_limit), EditPowerMeterActionActivity.readWattage(activity) / 10.0f));
                    activity.standbyWattage = EditPowerMeterActionActivity.readWattage(activity) / 10.0f;
                }
            }
        }
