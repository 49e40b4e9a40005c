/*
 * Click handler that highlights the limit and shows the input for the screen's mode. That is the
 * time picker in timer mode, three wattage pickers in alarm mode, or two pickers with a decimal
 * dot in flag mode.
 */
package in.peltatia.oort;

import android.view.View;

final class PowerMeterModeClickListener implements View.OnClickListener {

            final EditPowerMeterActionActivity activity;

            PowerMeterModeClickListener(EditPowerMeterActionActivity activity) {
                this.activity = activity;
            }

            @Override
            public final void onClick(View v) {
                activity.setLimitHighlighted(true);
                // viewType holds an ActionType value minus one. showLabels runs after the picker
                // is made visible.
                if (activity.viewType == ActionType.TIMER - 1) { // timer -> time change
                    activity.timePicker.setVisibility(View.VISIBLE);
                    activity.timePicker.showLabels();
                } else if (activity.viewType == ActionType.ALARM - 1) { // alert -> wattage change
                    activity.wattagePicker1.setVisibility(View.VISIBLE);
                    activity.wattagePicker2.setVisibility(View.VISIBLE);
                    activity.wattagePicker3.setVisibility(View.VISIBLE);
                    activity.wattageDot.setVisibility(View.INVISIBLE);
                    activity.wattageText.setVisibility(View.VISIBLE);
                } else { // flag -> standby change
                    activity.wattagePicker1.setVisibility(View.VISIBLE);
                    activity.wattagePicker2.setVisibility(View.VISIBLE);
                    // Two pickers and the dot suit the standby limit, which the value listeners
                    // store as the reading divided by 10. For example, 125 is shown as 12.5.
                    activity.wattagePicker3.setVisibility(View.INVISIBLE);
                    activity.wattageDot.setVisibility(View.VISIBLE);
                    activity.wattageText.setVisibility(View.VISIBLE);
                }
            }
        }
