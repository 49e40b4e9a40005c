/*
 * Picker change handler that acts only in alarm mode. It shows the combined wattage reading as the
 * overload limit and stores it in overloadWattage for the save handler.
 */
package in.peltatia.oort;

import android.widget.NumberPicker;

final class PowerMeterOverloadValueListener implements NumberPicker.OnValueChangeListener {

            final EditPowerMeterActionActivity activity;

            PowerMeterOverloadValueListener(EditPowerMeterActionActivity activity) {
                this.activity = activity;
            }

            @Override
            public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (activity.viewType == ActionType.ALARM - 1) { // alert -> wattage change
                    // The value comes from readWattage over all pickers, not from newVal.
                    activity.wattageValue.setText(String.format(activity.getString(R.string.power_meter_picker_format_overload_wattage_limit), EditPowerMeterActionActivity.readWattage(activity)));
                    activity.overloadWattage = EditPowerMeterActionActivity.readWattage(activity);
                }
            }
        }
