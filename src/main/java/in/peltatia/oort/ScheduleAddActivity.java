/*
 * Lets the user create or edit one on/off schedule for either a lamp (view_type 0) or a socket
 * (view_type 1). The "rowNumber" intent extra picks an existing entry, or -1 for a new one.
 * onCreate wires the time picker, the day buttons, the switches and the action buttons to listener
 * objects that get this activity. When it edits, it loads the stored schedule into the widgets.
 * Lamp schedules are kept as BeaconConfig objects in alarmSchedule, and socket schedules as
 * ByteSettings in timerSchedule. saveSchedule and deleteSchedule write these back through the
 * device that DeviceManager finds under beaconUuid.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.b.LedState;
import in.peltatia.b.ThemeColors;
import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.ble.BeaconConfig;
import in.peltatia.ble.ByteSettings;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.LampDevice;
import in.peltatia.ble.SocketDevice;
import in.peltatia.elements.SegmentedControlButton;
import in.peltatia.ui.custom.MyTimePicker;
import in.peltatia.ui.custom.TypefaceButton;

import java.util.Vector;

public class ScheduleAddActivity extends DeviceActivityBle {

	/**
	 * Socket schedule being edited. Its fields are copied in one by one from the stored entry, so
	 * it is a separate object.
	 */
	ByteSettings timerSchedule;
	/**
	 * Lamp schedule being edited. When editing, this becomes the very object taken from the lamp's
	 * timer list.
	 */
	BeaconConfig alarmSchedule;
	int startHour;
	int stopHour;
	int startMinute;
	int stopMinute;
	TextView startHourText;
	TextView stopHourText;
	SegmentedControlButton mondayButton;
	SegmentedControlButton tuesdayButton;
	SegmentedControlButton wednesdayButton;
	SegmentedControlButton thursdayButton;
	SegmentedControlButton fridayButton;
	SegmentedControlButton saturdayButton;
	SegmentedControlButton sundayButton;	
	ToggleButton enabledSwitch;
	ToggleButton actionSwitch;
	RelativeLayout startAlarmLayout;
	RelativeLayout stopAlarmLayout;
	TypefaceButton cancelButton;
	TypefaceButton saveButton;
	TypefaceButton removeButton;
	TextView titleLabel;
	TouchDelegateGroup touchDelegates;
	MyTimePicker timePicker;
	/**
	 * 0 selects the lamp alarm mode and 1 selects the socket timer mode. Most branches below test
	 * only these two values.
	 */
	int viewType;
	/**
	 * Index of the entry being edited, or -1 when a new schedule is being created.
	 */
	int rowNumber;
	int pendingIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

	   	getSupportActionBar().hide();
 
	   	ownsConnection = false;
	   
	   	alarmSchedule = new BeaconConfig();
	   	timerSchedule = new ByteSettings();
	   	
		setContentView(R.layout.scheduler_add_activity);	
			
    	Intent intent = getIntent();    	
    	
    	rowNumber = intent.getIntExtra("rowNumber", -1);
    	viewType = intent.getIntExtra("view_type",0);   	
		titleLabel = (TextView) findViewById(R.id.pm_shcheduler_label);
		
		if (viewType == 1) {
			titleLabel.setText(getString(R.string.schedule_label_timer));
		} else {
			titleLabel.setText(getString(R.string.schedule_label_alarm_led));
		}		
		
		stopHourText= (TextView) findViewById(R.id.scheduleStopHour);
		stopHourText.setOnClickListener(new ScheduleAddSecondTimeTabListener(this));

		startHourText = (TextView) findViewById(R.id.scheduleStartHour);
		startHourText.setOnClickListener(new ScheduleAddFirstTimeTabClickListener(this));

		timePicker = (MyTimePicker) findViewById(R.id.timePickerSchedule);
		timePicker.setListener(new ScheduleAddTimePickedListener(this));	 	
		
		// The picker stays hidden until one of the time tab listeners shows it.
		timePicker.setVisibility(View.INVISIBLE);
		
		cancelButton = (TypefaceButton) findViewById(R.id.pm_schedule_cancel_action);
		cancelButton.setOnTouchListener(new ScheduleAddFinishTouchListener(this));
		
		saveButton = (TypefaceButton) findViewById(R.id.pm_schedule_save_action);
		saveButton.setOnTouchListener(new ScheduleAddSaveTouchListener(this));
		
		removeButton = (TypefaceButton) findViewById(R.id.pm_schedule_remove_action);
		removeButton.setOnTouchListener(new ScheduleAddLampSettingsTouchListener(this));
		
		// The posted runnable runs after the current layout pass, so the touch delegates can use
		// the buttons' measured bounds.
		View parent = (View) cancelButton.getParent().getParent();
		parent.post( new ScheduleAddTouchDelegateRunnable(this, parent));		

		// The third button deletes the schedule in socket mode and picks a color in lamp mode.
		if (viewType == 1) {
			removeButton.setText(getString(R.string.schedule_label_remove_btn));
			removeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_trash_black, 0, 0, 0);
		} else {
			removeButton.setText(getString(R.string.schedule_label_pick_color_btn));
			removeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_pick_black, 0, 0, 0);
		}
		
		enabledSwitch = (ToggleButton) findViewById(R.id.pm_scheduler_switch);		
		enabledSwitch.setOnClickListener(new ScheduleAddEnabledToggleListener(this)); 
				
		actionSwitch = (ToggleButton) findViewById(R.id.pm_scheduler_action_switch);
		
		// Lamp alarms always use the checked action, so the switch is locked. A loaded schedule
		// may still set its state below.
		if (viewType == 0) {
			actionSwitch.setChecked(true);
			actionSwitch.setEnabled(false);
		}
		
		actionSwitch.setOnClickListener(new ScheduleAddRepeatModeListener(this)); 
		
		mondayButton = (SegmentedControlButton) findViewById(R.id.checkBoxMon);
		mondayButton.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);		
		mondayButton.setOnCheckedChangeListener( new ScheduleAddMondayListener(this)); 
		
		tuesdayButton = (SegmentedControlButton) findViewById(R.id.CheckBoxTue);
		tuesdayButton.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);		
		tuesdayButton.setOnCheckedChangeListener( new ScheduleAddTuesdayListener(this)); 
		
		wednesdayButton = (SegmentedControlButton) findViewById(R.id.CheckBoxWed);
		wednesdayButton.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);		
		wednesdayButton.setOnCheckedChangeListener( new ScheduleAddWednesdayListener(this)); 
		
		thursdayButton = (SegmentedControlButton) findViewById(R.id.CheckBoxThu);
		thursdayButton.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);		
		thursdayButton.setOnCheckedChangeListener( new ScheduleAddThursdayListener(this)); 
		
		fridayButton = (SegmentedControlButton) findViewById(R.id.CheckBoxFri);
		fridayButton.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);		
		fridayButton.setOnCheckedChangeListener( new ScheduleAddFridayListener(this)); 
		
		saturdayButton = (SegmentedControlButton) findViewById(R.id.CheckBoxSat);
		saturdayButton.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);		
		saturdayButton.setOnCheckedChangeListener( new ScheduleAddSaturdayListener(this)); 
		
		sundayButton = (SegmentedControlButton) findViewById(R.id.CheckBoxSun);
		sundayButton.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);		
		sundayButton.setOnCheckedChangeListener( new ScheduleAddSundayListener(this)); 

		startAlarmLayout = (RelativeLayout) findViewById(R.id.schedule_start_alarm_schedule);
		startAlarmLayout.setOnClickListener(new ScheduleAddFirstTimeTabListener(this));

		stopAlarmLayout = (RelativeLayout) findViewById(R.id.schedule_stop_alarm_schedule);
		stopAlarmLayout.setOnClickListener(new ScheduleAddSecondTimeTabClickListener(this));
		
		DeviceManager deviceManager = DeviceManager.getInstance();

		if (viewType == 0) {

			LampDevice lightDevice = (LampDevice) deviceManager.getDeviceByName(beaconUuid);

			if (lightDevice != null) {
				Vector alarmsList = lightDevice.getTimers();
				
				// Edit mode needs a row that is not -1 and lies inside the timer list. Otherwise
				// the widgets keep their defaults and a new entry is created.
				if (rowNumber != -1 && rowNumber < alarmsList.size()) {
		
					BeaconConfig schedule = (BeaconConfig) alarmsList.get(rowNumber);
					
					enabledSwitch.setChecked(schedule.autoConnect);						
					// An action value of 1 shows as unchecked, and any other value shows as
					// checked. The socket branch below uses slotC the same way.
					actionSwitch.setChecked(schedule.byteE != 1);						
					
					String startString = SchedulesListActivity.formatScheduleTime(true, schedule);
					String stopString = SchedulesListActivity.formatScheduleTime(false, schedule);
					
					stopHourText.setText(stopString);
					startHourText.setText(startString);	

					setDayChecks(schedule.byteD);
					// From here on, edits go to the list's own object, not to the new BeaconConfig
					// made earlier.
					alarmSchedule = schedule;								
				}
			}							 			


		} else if (viewType == 1) {
			SocketDevice deviceEntry = (SocketDevice) deviceManager.getDeviceByName(beaconUuid);
			if (deviceEntry != null) {
				// For sockets, the value returned by getScheduleCount is used as the number of
				// stored schedules, so it bounds rowNumber.
				if (rowNumber != -1 && rowNumber < deviceEntry.getScheduleCount().intValue()) {
					ByteSettings alarmSettings = deviceEntry.getSchedule( Integer.valueOf(rowNumber));
					
					// start values
					enabledSwitch.setChecked(alarmSettings.flag);						
					actionSwitch.setChecked(alarmSettings.slotC != 1);	
					
					String startString = SchedulesListActivity.formatPowerMeterTime(true, alarmSettings);
					String stopString = SchedulesListActivity.formatPowerMeterTime(false, alarmSettings);
					
					stopHourText.setText(stopString);
					startHourText.setText(startString);
	
					setDayChecks(alarmSettings.slotB);
					
					// Every field that saveSchedule later writes back is copied, so the edited
					// entry keeps its times, days, flag and action until the user changes them.
					timerSchedule.slotE = alarmSettings.slotE;
					timerSchedule.slotD = alarmSettings.slotD;
					timerSchedule.slotG = alarmSettings.slotG;
					timerSchedule.slotF = alarmSettings.slotF;
					timerSchedule.flag = alarmSettings.flag;
					timerSchedule.slotH = alarmSettings.slotH;
					timerSchedule.slotB = alarmSettings.slotB;
					timerSchedule.slotC = alarmSettings.slotC;		
				}
			}
		}
	}
	/**
	 * Day bits are laid out differently by device. For sockets, bit 1 (value 1) is Sunday and
	 * values 2 to 64 are Monday to Saturday. For lamps, values 1 to 64 are Monday to Sunday. For
	 * example, flags 3 checks Sunday and Monday for a socket, but Monday and Tuesday for a lamp.
	 * The method only checks buttons and never unchecks them.
	 */
	private void setDayChecks(byte flags) {
		if (viewType == 1) {
			if ((flags & 2) == 2) {
				mondayButton.setChecked(true);
			}
	
			if ((flags & 4) == 4) {
				tuesdayButton.setChecked(true);
			}
	
			if ((flags & 8) == 8) {
				wednesdayButton.setChecked(true);
			}
	
			if ((flags & 16) == 16) {
				thursdayButton.setChecked(true);
			}
	
			if ((flags & 32) == 32) {
				fridayButton.setChecked(true);
			}
	
			if ((flags & 64) == 64) {
				saturdayButton.setChecked(true);
			}			
	
			if ((flags & 1) == 1) {
				sundayButton.setChecked(true);
			}
		} else if (viewType == 0) {
			if ((flags & 1) == 1) {
				mondayButton.setChecked(true);
			}
	
			if ((flags & 2) == 2) {
				tuesdayButton.setChecked(true);
			}
	
			if ((flags & 4) == 4) {
				wednesdayButton.setChecked(true);
			}
	
			if ((flags & 8) == 8) {
				thursdayButton.setChecked(true);
			}
	
			if ((flags & 16) == 16) {
				fridayButton.setChecked(true);
			}
	
			if ((flags & 32) == 32) {
				saturdayButton.setChecked(true);
			}			
	
			if ((flags & 64) == 64) {
				sundayButton.setChecked(true);
			}
		}
	}

	/**
	 * Does nothing for a new schedule (rowNumber -1). Each device type checks the row against its
	 * own stored count before it removes the entry.
	 */
	public final void deleteSchedule() {
		
		if (rowNumber != -1 ) {
			
			if (viewType == 0) {
				LampDevice lightDevice = (LampDevice) DeviceManager.getInstance().getDeviceByName(beaconUuid);
				if (lightDevice != null) {
					Vector alarms = lightDevice.getTimers();
					
					// The lamp entry is removed by object through removeTimer, while the socket
					// entry is removed by index.
					if (rowNumber != -1 && rowNumber < alarms.size()) {
					
						BeaconConfig schedule = (BeaconConfig) alarms.get(rowNumber);
					
						if (schedule != null) {							
							lightDevice.removeTimer(schedule);
						}
					}
				}
			} else if (viewType == 1) {
				SocketDevice deviceEntry = (SocketDevice) DeviceManager.getInstance().getDeviceByName(beaconUuid);
				if (deviceEntry != null) {
					if (rowNumber != -1 && deviceEntry.getScheduleCount().intValue() > rowNumber) {
						deviceEntry.deleteSchedule(Integer.valueOf(rowNumber));
					}
				}
			}
		}
	}	
	
	/**
	 * Both lamp branches stamp the current LedState color, brightness, active flag and intensity
	 * onto the alarm before they pass it to addTimer, for edits and new entries alike. For
	 * sockets, an edit overwrites its own row, and a new schedule goes into the next free slot.
	 */
	public final void saveSchedule() {

		DeviceManager deviceManager = DeviceManager.getInstance();

		if (rowNumber != -1) {
			if (viewType == 0) {
				LampDevice lightDevice = (LampDevice) deviceManager.getDeviceByName(beaconUuid);
				if (lightDevice != null) {
					// The returned list is not used.
					lightDevice.getTimers();

					LedState state = LedState.getInstance();
					
					alarmSchedule.pageIndex = state.colorIndex;
					alarmSchedule.timeoutA = state.brightness;
					alarmSchedule.verbose = state.active;
					alarmSchedule.timeoutB = state.intensity;
					
					lightDevice.addTimer(alarmSchedule);
				}							
			} else if (viewType == 1) {
				SocketDevice deviceEntry = (SocketDevice) deviceManager.getDeviceByName(beaconUuid);
				if (deviceEntry != null) {
					// Writes timerSchedule over the existing socket slot at rowNumber.
					deviceEntry.setSchedule( timerSchedule, Integer.valueOf(rowNumber));
				}
			}
		} else {
			if (viewType == 0) {
				LampDevice lightDevice = (LampDevice) deviceManager.getDeviceByName(beaconUuid);
				if (lightDevice != null) {
					LedState state = LedState.getInstance();
					
					alarmSchedule.pageIndex = state.colorIndex;
					alarmSchedule.timeoutA = state.brightness;
					alarmSchedule.verbose = state.active;
					alarmSchedule.timeoutB = state.intensity;
					
					lightDevice.addTimer(alarmSchedule);
				}							
			} else if (viewType == 1) {
				SocketDevice deviceEntry = (SocketDevice) deviceManager.getDeviceByName(beaconUuid);
				if (deviceEntry != null) {
					// The current count is used as the new slot index. For example, with 3 stored
					// schedules the new one goes to index 3.
					int rowIndex = deviceEntry.getScheduleCount().intValue();

					// Caps sockets at ten schedules. When the count is already 10, nothing is
					// saved.
					boolean serialValid = rowIndex != -1 && rowIndex < 10;
					
					if (serialValid) {
						
						if (timerSchedule.slotC == 0) { // an unset action defaults to 1
							timerSchedule.slotC = 1;
						}

						deviceEntry.setSchedule(timerSchedule, Integer.valueOf(rowIndex));
					}					
				}
			}
		}
	}

}
