/*
 * Shows the picked time in the wattage value label as zero-padded hours and minutes; for example,
 * 7 and 5 give 07:05. Nothing is stored here; the save handler reads the picker itself.
 */
package in.peltatia.oort;

import in.peltatia.ui.custom.MyTimePicker;
import in.peltatia.ui.custom.TimeChangeListener;

final class PowerMeterTimeChangeListener implements TimeChangeListener {

            final EditPowerMeterActionActivity activity;

            PowerMeterTimeChangeListener(EditPowerMeterActionActivity activity) {
                this.activity = activity;
            }

            @Override
            public final void onTimeChanged(MyTimePicker view, int hour, int min) {
                activity.wattageValue.setText(String.format("%02d:%02d", hour, min));
            }
        }
