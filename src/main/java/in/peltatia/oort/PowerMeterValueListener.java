/*
 * Picker change handler for the power meter action screen. Alarm mode shows and stores the
 * combined wattage reading as the overload limit. Flag mode shows and stores a tenth of it as the
 * standby limit. Other modes are left alone.
 */
package in.peltatia.oort;

import android.widget.NumberPicker;

final class PowerMeterValueListener implements NumberPicker.OnValueChangeListener {

            final EditPowerMeterActionActivity activity;

            PowerMeterValueListener(EditPowerMeterActionActivity activity) {
                this.activity = activity;
            }

            @Override
            public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // viewType holds an ActionType value minus one. The value comes from readWattage,
                // not from newVal.
                if (activity.viewType == ActionType.ALARM - 1) { // alert -> wattage change
                    activity.wattageValue.setText(String.format(activity.getString(R.string.power_meter_picker_format_overload_wattage_limit), EditPowerMeterActionActivity.readWattage(activity)));
                    activity.overloadWattage = EditPowerMeterActionActivity.readWattage(activity);
                } else if (activity.viewType == ActionType.FLAG - 1) { // flag -> standby change
                    EditPowerMeterActionActivity.readWattage(activity);
                    // Dividing by 10.0f gives the standby limit one decimal place. For example, a
                    // reading of 125 shows and stores 12.5.
                    activity.wattageValue.setText(String.format(activity.getString(R.string.power_meter_picker_format_standby_wattage_limit), EditPowerMeterActionActivity.readWattage(activity) / 10.0f));
                    activity.standbyWattage = EditPowerMeterActionActivity.readWattage(activity) / 10.0f;
                }
            }
        }
