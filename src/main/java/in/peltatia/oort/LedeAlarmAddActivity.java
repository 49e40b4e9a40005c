/*
 * Lets the user create or edit one timer entry for a lamp device, held in editedSchedule. onCreate
 * connects the views to listener classes and starts from a fresh BeaconConfig with byteE 1 and the
 * action picker on its second value. When the intent's "rowNumber" is a valid index into the
 * device's timer list, the screen is filled from that stored entry, and editedSchedule then refers
 * to that entry. refreshSchedule removes the stored entry at rowIndex. saveSchedule copies the
 * current LedState values into editedSchedule and adds it to the device.
 */
package in.peltatia.oort;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.b.LedState;
import in.peltatia.ble.BeaconConfig;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.LampDevice;
import in.peltatia.ui.custom.MyTimePicker;
import in.peltatia.ui.custom.TypefaceButton;

import java.util.Vector;

public class LedeAlarmAddActivity extends DeviceActivityBle
{
    MyTimePicker timePicker;
    NumberPicker actionPicker;

    /**
     * Checked state comes from, and is shown for, the stored entry's autoConnect flag when an
     * entry is edited.
     */
    ToggleButton scheduleSwitch; // Enable/disable
    ToggleButton customColorSwitch;
    TypefaceButton customColorButton;
    TypefaceButton saveButton;
    TypefaceButton cancelButton;

    TextView timeValueText;
    TextView customColorText;

    RelativeLayout startAlarmLayout;

    int minute;
    BeaconConfig editedSchedule;
    /**
     * Index into the device's timer list, or -1 when the intent carried no "rowNumber", which
     * marks a new entry.
     */
    int rowIndex;
    ScrollView scrollView;

    int selectedPanel;
    int hour;

    TouchDelegateGroup touchDelegateGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        // Unlike the meter screens, which set ownsConnection to true in onResume, this screen sets
        // it to false as it is created.
        ownsConnection = false;

        // Default for a new entry; it is replaced by the stored entry when a valid row is edited.
        editedSchedule = new BeaconConfig();
        editedSchedule.byteE = 1;

        setContentView(R.layout.lede_scheduler_add_activity);
        rowIndex = getIntent().getIntExtra("rowNumber", -1);
        scrollView = (ScrollView)findViewById(R.id.scrollView);

        timeValueText = (TextView)findViewById(R.id.lede_time_value);
        timeValueText.setOnClickListener(new LedeAlarmAddExpandListener(this));

        customColorText = (TextView)findViewById(R.id.custom_color_text_view);

        timePicker = (MyTimePicker)findViewById(R.id.lede_picker_schedule);
        timePicker.setListener(new LedeAlarmAddTimeChangeListener(this));

        // Starts hidden; nothing in onCreate makes it visible.
        timePicker.setVisibility(View.INVISIBLE);

        customColorButton = (TypefaceButton) findViewById(R.id.custom_color_button);
        customColorButton.setOnTouchListener(new LedeAlarmAddOpenSettingsListener(this));

        cancelButton = (TypefaceButton)findViewById(R.id.lede_schedule_cancel_action);
        cancelButton.setOnTouchListener(new LedeAlarmAddCloseListener(this));

        saveButton = (TypefaceButton) findViewById(R.id.lede_schedule_save_action);
        saveButton.setOnTouchListener(new LedeAlarmAddSaveListener(this));

        // Two levels up from the cancel button. post queues the runnable to run on the UI thread
        // after the current message, by which time the layout has been measured.
        final View parent = (View)cancelButton.getParent().getParent();
        parent.post(new LedeAlarmAddTouchDelegateRunnable(this, parent));

        scheduleSwitch = (ToggleButton)findViewById(R.id.lede_scheduler_switch);
        scheduleSwitch.setOnClickListener(new LedeAlarmAddCheckListener(this));

        customColorSwitch = (ToggleButton)findViewById(R.id.custom_color_switch);
        customColorSwitch.setOnClickListener(new LedeAlarmAddModeClickListener(this));

        startAlarmLayout = (RelativeLayout) findViewById(R.id.schedule_start_alarm_schedule);
        startAlarmLayout.setOnClickListener(new LedeAlarmAddScrollListener(this));

        actionPicker = (NumberPicker)findViewById(R.id.lede_action_picker);
        // Values 0 and 1 map, in order, to the turn-on and turn-off labels set just below.
        actionPicker.setMinValue(0);
        actionPicker.setMaxValue(1);
        String[] displayedValues = {getString(R.string.schedule_turn_on_string), getString(R.string.schedule_turn_off_string)};
        actionPicker.setDisplayedValues(displayedValues);
        // Stops the picker's inner text field from taking focus, so values can be picked but not
        // typed.
        actionPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        actionPicker.setOnValueChangedListener(new LedeAlarmAddRepeatPickerListener(this));

        // Default for a new entry: custom color controls are dimmed to half alpha, disabled and
        // unchecked.
        updateCustomColorState(false, true);

        // Select OFF as default
        actionPicker.setValue(1);
        LampDevice device;
        // With no device found under beaconUuid, the defaults above stay.
        if ((device = (LampDevice)DeviceManager.getInstance().getDeviceByName(beaconUuid)) != null)
        {
            Vector<BeaconConfig> timers = device.getTimers();
            // A new entry (-1) or an index past the end of the list returns here and keeps the
            // defaults.
            if (rowIndex == -1 || rowIndex >= timers.size()) return;

            BeaconConfig config = timers.get(rowIndex);
            scheduleSwitch.setChecked(config.autoConnect);
            // byteE 1 selects the turn-off value. Any other value selects turn-on and enables the
            // color controls. For byteE 3 the switch is also checked; for any other value the
            // switch keeps the unchecked state set above.
            if (config.byteE == 1)
            {
                actionPicker.setValue(1);
            }
            else
            {
                actionPicker.setValue(0);
                if (config.byteE == 3)
                    updateCustomColorState(true, true);
                else
                    updateCustomColorState(true, false);
            }
            String time = SchedulesListActivity.formatScheduleTime(true, config);
            timeValueText.setText(time);
            // This is the same object held in the device's vector, so later edits to
            // editedSchedule change the stored entry.
            editedSchedule = config;
        }
    }

    /**
     * enable sets full alpha and enables the controls, while false sets half alpha and disables
     * them. The switch's checked state is changed only when setChecked is true, and then it is set
     * equal to enable.
     */
    public final void updateCustomColorState(boolean enable, boolean setChecked)
    {
        if (enable)
        {
            customColorSwitch.setEnabled(true);
            customColorButton.setAlpha(1.0f);
            customColorButton.setEnabled(true);
            customColorText.setAlpha(1.0f);
            customColorSwitch.setAlpha(1.0f);
            customColorSwitch.setEnabled(true);
        }
        else
        {
            customColorSwitch.setEnabled(false);
            customColorButton.setAlpha(0.5f);
            customColorButton.setEnabled(false);
            customColorText.setAlpha(0.5f);
            customColorSwitch.setAlpha(0.5f);
            customColorSwitch.setEnabled(false);
        }
        if (setChecked)
            customColorSwitch.setChecked(enable);
    }

    /**
     * Removes the stored entry at rowIndex from the device. It does nothing for a new entry, an
     * out-of-range index, a null slot or a missing device.
     */
    public final void refreshSchedule()
    {
        if (rowIndex != -1)
        {
            LampDevice device;
            if ((device = (LampDevice) DeviceManager.getInstance().getDeviceByName(beaconUuid)) != null)
            {
                Vector<BeaconConfig> timers = device.getTimers();
                if (rowIndex != -1 && rowIndex < timers.size())
                {
                    BeaconConfig config = timers.get(rowIndex);
                    if (config != null)
                        device.removeTimer(config);
                }
            }
        }
    }

    /**
     * Takes the current color, brightness, active and intensity values from the LedState singleton
     * and adds editedSchedule to the device. Both branches do this, whether or not rowIndex is
     * set. If refreshSchedule runs first, the old entry is removed and the edited instance is then
     * added back.
     */
    public final void saveSchedule()
    {
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (rowIndex != -1)
        {
            LampDevice device;
            if ((device = (LampDevice) deviceManager.getDeviceByName(beaconUuid)) != null)
            {
                LedState state = LedState.getInstance();
                editedSchedule.pageIndex = state.colorIndex;// color
                editedSchedule.timeoutA = state.brightness;
                editedSchedule.verbose = state.active;
                editedSchedule.timeoutB = state.intensity;
                device.addTimer(editedSchedule);
            }
        }
        else
        {
            LampDevice device;
            if ((device = (LampDevice) deviceManager.getDeviceByName(beaconUuid)) != null)
            {
                LedState state = LedState.getInstance();
                editedSchedule.pageIndex = state.colorIndex;// color
                editedSchedule.timeoutA = state.brightness;
                editedSchedule.verbose = state.active;
                editedSchedule.timeoutB = state.intensity;
                device.addTimer(editedSchedule);
            }
        }
    }
}
