/*
 * Save handler for the power meter action screen, run on touch-down. Depending on viewType, it
 * builds a timer, overload alarm or standby setting from the pickers, the switches and the wattage
 * fields kept current by the value listeners. It then sends that setting to the meter or clears
 * it, and closes the screen.
 */
package in.peltatia.oort;

import android.view.MotionEvent;
import android.view.View;
import in.peltatia.ble.AlarmFlags;
import in.peltatia.ble.FlagState;
import in.peltatia.ble.TimerSetting;

final class PowerMeterSaveTouchListener implements View.OnTouchListener {

            final EditPowerMeterActionActivity activity;

            PowerMeterSaveTouchListener(EditPowerMeterActionActivity activity) {
                this.activity = activity;
            }

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int h = 0, m = 0;
                    if (activity.viewType == ActionType.TIMER - 1) {
                        TimerSetting flags = new TimerSetting();
                        flags.reversed = activity.protectionSwitch.isChecked();
                        // The timer is always sent enabled; the protection switch sets reversed
                        // instead.
                        flags.enabled = true;
                        h = activity.timePicker.getHour();
                        m = activity.timePicker.getMinute();
                        // Timer length in seconds. For example, 1 h 30 min gives 30*60 + 1*3600 =
                        // 5400.
                        flags.seconds = (m * 60) + (h * 60 * 60);
                        // Without a meter, the write is skipped but the screen still closes below.
                        if (activity.meter != null) activity.meter.setTimer(flags);
                    } else if (activity.viewType == ActionType.ALARM - 1) {
                        AlarmFlags flags = new AlarmFlags();
                        flags.level = activity.overloadWattage;
                        flags.enabled = activity.protectionSwitch.isChecked();
                        flags.paused = activity.cutSwitch.isChecked();
                        flags.dirty = activity.buzzerSwitch.isChecked();
                        if (activity.meter != null) {
                            // A switched-off protection clears the overload on the meter instead
                            // of sending the flags.
                            if (flags.enabled) activity.meter.setOverload(flags);
                            else activity.meter.clearOverload();
                        }
                    } else if (activity.viewType == ActionType.FLAG - 1) {
                        FlagState flags = new FlagState();
                        // standbyWattage times 1000, truncated toward zero by the int cast. For
                        // example, 12.5 gives 12500.
                        float w = activity.standbyWattage * 1000.0f;
                        flags.count = (int)w;
                        flags.active = activity.protectionSwitch.isChecked();
                        flags.ready = activity.cutSwitch.isChecked();
                        if (activity.meter != null) {
                            // A switched-off protection clears the standby setting instead of
                            // sending the flags.
                            if (flags.active) activity.meter.setStandby(flags);
                            else activity.meter.clearStandby();
                        }
                    }
                    // The screen closes after every mode, including a viewType that matches no
                    // branch.
                    activity.finish();
                }
                return true;
            }
        }
