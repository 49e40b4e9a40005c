/*
 * Lists a device's timers or schedules as rows and offers static hooks that row views and dialogs
 * call to toggle, edit, add or remove entries. onCreate reads the view type from the intent,
 * stores itself in the static instance and builds the rows through refresh. refresh looks up the
 * device by beaconUuid in DeviceManager; view type 0 shows LampDevice timers, and view type 1
 * shows SocketDevice schedules plus countdown, overload and standby rows. The static methods rely
 * on instance, viewType and beaconUuid having been set by onCreate. While resumed, the activity is
 * the power meter device's listener2, so countdown ticks update the countdown row in place.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.ListView;

import in.peltatia.c.AlarmHeaderRow;
import in.peltatia.c.AlarmRow;
import in.peltatia.c.ListRow;
import in.peltatia.c.OnOffThreeTextRow;
import in.peltatia.c.OnOffTwoTextAltRow;
import in.peltatia.c.OnOffTwoTextRow;
import in.peltatia.c.ScheduleHeaderRow;
import in.peltatia.c.ScheduleListAdapter;
import in.peltatia.c.TitleButtonRow;
import in.peltatia.ble.AlarmFlags;
import in.peltatia.ble.BeaconConfig;
import in.peltatia.ble.ByteSettings;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.FlagState;
import in.peltatia.ble.LampDevice;
import in.peltatia.ble.SocketDevice;
import in.peltatia.ble.SocketListener;
import in.peltatia.ble.TimerSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SchedulesListActivity extends DeviceActivityBle implements SocketListener {


	/**
	 * Set in onCreate; every static helper below dereferences it, so they can only run after an
	 * instance has been created.
	 */
	public static SchedulesListActivity instance;
	private ListView listView;
	private List items;
	/**
	 * 0 selects the lamp timer list and 1 the power meter schedule list; read from the "view_type"
	 * extra and passed on to the add activities by openAddActivity and openNewActivity.
	 */
	public static int viewType = 0;
	/**
	 * Static copy of the inherited beaconUuid, so the static methods can look up the same device
	 * as the instance.
	 */
	static String beaconUuid = null;
	private LampDevice powerTimerDevice = null;
	private SocketDevice powerMeterDevice = null;
	/**
	 * Index in items of the countdown row, recorded by refresh so onTimerSeconds can patch that
	 * row without rebuilding the list; it stays 0 in view type 0.
	 */
	private int countdownRow = 0;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ownsConnection = false;

		viewType = getIntent().getIntExtra("view_type", 0);
		
		setContentView(R.layout.schedules_list_activity);
		listView 	= (ListView) findViewById(R.id.add_power_meter_action);
		instance    = this;
		items 		= new ArrayList();
		// refresh reads super.beaconUuid directly, so it can run before the static copy below is
		// assigned.
		refresh();
		
		
		listView.setDivider(new ColorDrawable(Color.WHITE));
		listView.setDividerHeight(1);
		
		
		beaconUuid = super.beaconUuid;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		
	}
	
	
	
	protected void onPause() {
		// Detaching listener2 stops countdown callbacks from touching this list while it is off
		// screen; onResume attaches it again.
		super.onPause();
		if (powerMeterDevice != null) {
			powerMeterDevice.listener2 = null;
		}
	}
	
	
	protected void onResume() {
		// Rebuilding first shows changes made in the add and edit activities and re-fetches
		// powerMeterDevice before the listener is attached to it.
		refresh();
		if (powerMeterDevice != null) {
			powerMeterDevice.listener2 = this;
		}
		
		super.onResume();
		if (viewType ==1){
			setActionBarTitle(this.getString(R.string.schedule_actionbar_title_advance_setings));
		}else{
			setActionBarTitle(this.getString(R.string.schedule_actionbar_title_alarms));
		}
	}
	
	/**
	 * Rebuilds items from scratch. Row 0 is always the add-timer button and row 1 a header: in
	 * view 0 only when the lamp is found, in view 1 always. One row per timer or schedule follows,
	 * each carrying its list index i, so toggles map back to that stored entry. A new adapter is
	 * set on every call.
	 */
	public final void refresh() {
		
		items.clear();
		items.add(new TitleButtonRow(this.getString(R.string.schedule_item_add_timer)));
		
		DeviceManager beaconsMan = DeviceManager.getInstance();
		
		if (viewType == 0) {
			 
			powerTimerDevice = (LampDevice) beaconsMan.getDeviceByName(super.beaconUuid);
			if (null != powerTimerDevice) {
				// Lamps that are not in mode one show single-time alarm rows; mode-one lamps show
				// start and stop times.
				if (!powerTimerDevice.isModeOne()) {
					items.add(new AlarmHeaderRow(this.getString(R.string.schedule_heder_action), this.getString(R.string.time_alarm), this.getString(R.string.schedule_heder_status)));
				} else {
					items.add(new ScheduleHeaderRow(this.getString(R.string.schedule_heder_action), this.getString(R.string.schedule_heder_stop), this.getString(R.string.schedule_heder_start), this.getString(R.string.schedule_heder_status)));
				}
				
				Vector currentTimes = powerTimerDevice.getTimers();
			    
				for(int i = 0; i < currentTimes.size(); ++i) {
					BeaconConfig conf = (BeaconConfig) currentTimes.get(i);
					String start_time = formatScheduleTime(true, conf);
					String end_time = formatScheduleTime(false, conf);
					
					String action = this.getString(R.string.schedule_turn_on_string);
					// A byteE of 1 marks a turn-off action; any other value is shown as turn on.
					if (conf.byteE == 1) {
						action = this.getString(R.string.schedule_turn_off_string);
					}
					
					if (!powerTimerDevice.isModeOne()) {
						items.add(new AlarmRow(start_time, action, conf.autoConnect, i));						
					} else {
						items.add(new OnOffThreeTextRow(start_time, end_time, action, conf.autoConnect, i));
					}
					
				}
			}
		} else if (viewType == 1) {
			items.add(new ScheduleHeaderRow(this.getString(R.string.schedule_heder_action), this.getString(R.string.schedule_heder_stop), this.getString(R.string.schedule_heder_start), this.getString(R.string.schedule_heder_status)));

			powerMeterDevice = (SocketDevice) beaconsMan.getDeviceByName(super.beaconUuid);
			
			if (null != powerMeterDevice) {
				
				int schedulesCount = powerMeterDevice.getScheduleCount();
				if (schedulesCount > 0) {
					for (int i = 0; i < schedulesCount; i++) {
						ByteSettings sch = powerMeterDevice.getSchedule(i);
						String start_time = formatPowerMeterTime(true, sch);
						String end_time = formatPowerMeterTime(false, sch);
						String action = this.getString(R.string.schedule_turn_on_string);
						// A slotC of 1 marks a turn-off schedule; any other value is shown as turn
						// on.
						if (sch.slotC == 1) {
							action = this.getString(R.string.schedule_turn_off_string);
						}
						items.add(new OnOffThreeTextRow(start_time, end_time, action, sch.flag, i));		
					}
				}
			}
		}
		
		// The countdown, overload and standby rows are shown only for a device found under
		// beaconUuid.
		if (viewType == 1 && null != powerMeterDevice) {
			TimerSetting mTimer;
			mTimer = powerMeterDevice.getTimer();
			
			if (mTimer != null) {
				// The row key is the ActionType constant minus 1, the same value that
				// setRowEnabled and openEditActivity compare against.
				items.add(new OnOffTwoTextRow(formatDuration(mTimer.seconds), this.getString(R.string.schedule_cuntdown_timer), ActionType.COUNTDOWN_TIMER - 1, mTimer.enabled));								
			} else {
				// Without a stored timer the row shows a zero duration and is switched off.
				items.add(new OnOffTwoTextRow("00:00:00", this.getString(R.string.schedule_cuntdown_timer), ActionType.COUNTDOWN_TIMER - 1, false));								
			}
			// The countdown row is the last one added so far; with two schedules, items holds the
			// add button, the header, two schedule rows and the countdown, giving index 4.
			countdownRow = items.size() - 1;

			AlarmFlags overload;
			overload = powerMeterDevice.getOverload();

			if (overload != null) {
				String overloadString = String.format("%d W", overload.level);			
				items.add(new OnOffTwoTextAltRow(overloadString, this.getString(R.string.schedule_overload_protection_txt), ActionType.OVERLOAD_PROTECTION - 1, overload.enabled));			
			} else {
				items.add(new OnOffTwoTextAltRow("0 W", this.getString(R.string.schedule_overload_protection_txt), ActionType.OVERLOAD_PROTECTION - 1, false));			
			}
			

			FlagState standby;
			standby = powerMeterDevice.getStandby();
			if (standby != null) {
				// The count is divided by 1000 and shown with one decimal: a count of 2500 becomes
				// "2.5 W".
				String standbyLevel = String.format("%.1f W", standby.count / 1000f);			
				items.add(new OnOffTwoTextAltRow(standbyLevel, this.getString(R.string.schedule_lower_power_standbay_txt), ActionType.LOW_POWER_STANDBY - 1, standby.active));
			} else {
				items.add(new OnOffTwoTextAltRow("0 W", this.getString(R.string.schedule_lower_power_standbay_txt), ActionType.LOW_POWER_STANDBY - 1, false));
			}
			
		}
		ScheduleListAdapter adapter = new ScheduleListAdapter(this, items);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Handles the on/off switch of the countdown, overload and standby rows of the socket device.
	 * It sets the flag on the stored setting, clears the setting on the device when off or writes
	 * it back when on, then rebuilds the list. A row with no stored setting object is left
	 * unchanged, and nothing is rebuilt when the device is not found.
	 */
	public static void setRowEnabled(int rowNumber, boolean value) {
		
    	DeviceManager beaconsMan = DeviceManager.getInstance();
		SocketDevice btDevice = (SocketDevice) beaconsMan.getDeviceByName(beaconUuid);
		if (null != btDevice) {								
			
			if (rowNumber == ActionType.OVERLOAD_PROTECTION - 1) {
				AlarmFlags overload = btDevice.getOverload();
				if (overload != null) {
					overload.enabled = value;
					if (!overload.enabled) {
						btDevice.clearOverload();
					} else {
						btDevice.setOverload(overload);
					}					
				}
			} else if (rowNumber == ActionType.LOW_POWER_STANDBY - 1) {
				FlagState standby;
				standby = btDevice.getStandby();
				if (standby != null) {
					standby.active = value;
					if (!standby.active) {
						btDevice.clearStandby();
					} else {
						btDevice.setStandby(standby);
					}	
				}
			} else if (rowNumber == ActionType.COUNTDOWN_TIMER - 1) {
				TimerSetting mTimer = btDevice.getTimer();
				if (mTimer != null) {
					mTimer.enabled = value;
					if (!mTimer.enabled) {
						btDevice.clearTimer();
					} else {
						btDevice.setTimer(mTimer);	
					}
				} 
			}
			instance.refresh();
		}
	}
	
	/**
	 * rowNumber is the list index i given to the row in refresh, not the adapter position. Indexes
	 * at or beyond the stored count are ignored, and no rebuild follows.
	 */
	public static void setRowValue(int rowNumber, boolean value) {
		
		DeviceManager beaconsMan = DeviceManager.getInstance();		
		if (viewType == 0) {
			Vector currentTimes;
			
			LampDevice btDevice = (LampDevice) beaconsMan.getDeviceByName(beaconUuid);
			if (null != btDevice) {
				currentTimes  = btDevice.getTimers();
				if (rowNumber < currentTimes.size()) {
			    	
			    	BeaconConfig conf = (BeaconConfig) currentTimes.get(rowNumber);
			    	// The timer is removed, changed and added again instead of being edited in
			    	// place.
			    	btDevice.removeTimer(conf);
					conf.autoConnect = value;
					btDevice.addTimer(conf);
				}
			}
		} 
		if (viewType == 1) {
			SocketDevice btDevice = (SocketDevice) beaconsMan.getDeviceByName(beaconUuid);
			if (null != btDevice) {								
				int schedulesCount = btDevice.getScheduleCount();
				if (schedulesCount != 0) {
					if (rowNumber < schedulesCount) {
						ByteSettings settings = btDevice.getSchedule(rowNumber);
				    	// The changed schedule is written back to the device at the same index.
				    	settings.flag = value;
				    	btDevice.setSchedule(settings, rowNumber);
					}
				}
			}
		}	
	}
	
	/**
	 * Maps the three setting rows to the same key in the "viewType" extra; any other row starts
	 * the edit screen without that extra.
	 */
	public static void openEditActivity(int rowNumber) {
		Intent intent = new Intent(instance, EditPowerMeterActionActivity.class);
		
		if (rowNumber  == ActionType.OVERLOAD_PROTECTION - 1) {
			intent.putExtra("viewType", ActionType.OVERLOAD_PROTECTION - 1);
		} else if (rowNumber == ActionType.LOW_POWER_STANDBY - 1) {
			intent.putExtra("viewType", ActionType.LOW_POWER_STANDBY - 1);
		} else if (rowNumber == ActionType.COUNTDOWN_TIMER - 1) {
			intent.putExtra("viewType", ActionType.COUNTDOWN_TIMER - 1);
		}
		
		intent.putExtra("beacon_uuid", beaconUuid);
		instance.startActivity(intent);			
	}
	
	public static void openAddActivity(int rowNumber) {

    	Intent intent;
    	// powerTimerDevice is only set by a view type 0 refresh, so view type 1 always opens
    	// ScheduleAddActivity.
    	if (instance.powerTimerDevice != null && !instance.powerTimerDevice.isModeOne()) {
    	    intent = new Intent(instance, LedeAlarmAddActivity.class);    		
    	} else {
    	    intent = new Intent(instance, ScheduleAddActivity.class);
    	}
    	
    	intent.putExtra("rowNumber", rowNumber);
    	intent.putExtra("beacon_uuid", beaconUuid);
	    intent.putExtra("view_type", viewType);

		instance.startActivity(intent);
	}
	
    /**
     * Start times come from slotD and slotE, end times from slotF and slotG, as hour and minute.
     */
    public static String formatPowerMeterTime(boolean start, ByteSettings conf) {
    	int hour_i = conf.slotD;
    	int minute_i = conf.slotE; 
    	
    	if (!start) {
    		hour_i = conf.slotF;
    		minute_i = conf.slotG;   		
    	}
    	
    	return formatClock(hour_i, minute_i);
    }
    
    /**
     * Start times come from byteF and byteG, end times from byteH and byteI, as hour and minute.
     */
    public static String formatScheduleTime(boolean start, BeaconConfig conf) {

    	int hour_i = conf.byteF;
    	int minute_i = conf.byteG; 
    	
    	if (!start) {
    		hour_i = conf.byteH;
    		minute_i = conf.byteI;   		
    	}
    	
    	return formatClock(hour_i, minute_i);
    }
    
    /**
     * Pads the minute to two digits but not the hour, and follows the system 12/24-hour setting
     * read through instance. Examples: (0, 5) gives "12:05 AM", (13, 30) gives "1:30 PM", and with
     * a 24-hour clock (13, 30) gives "13:30".
     */
    public static String formatClock(int hour, int minuteInt) {
    	
    	String minute = Integer.toString(minuteInt);
    	if (minuteInt < 10) {
    		minute = "0" + Integer.toString(minuteInt);
    	}
    	
    	String res = "";
    	
    	if (!DateFormat.is24HourFormat(instance)) {
    		// 12-hour clock: noon is 12 PM, midnight is 12 AM
    		if (hour >= 12) {
    	    	res = String.format("%d:%s PM", hour > 12 ? hour - 12 : hour, minute);
        	} else {
        		res = String.format("%d:%s AM", hour == 0 ? 12 : hour, minute);
        	}
    	} else {
    		res = String.format("%d:%s", hour, minute);
    	}
    	return res;
    }
    
    /**
     * The positive button hands the row to SchedulesListDeleteListener; the negative one only
     * cancels.
     */
    public static void confirmRemove(int row) {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle(instance.getString(R.string.schedule_alert_remove_title));
        builder.setNegativeButton(instance.getString(R.string.schedule_alert_remove_neg_button), new DialogCancelListener());
        builder.setPositiveButton(instance.getString(R.string.schedule_alert_remove_pos_button), new SchedulesListDeleteListener(row));
        builder.show(); 
    }
	
    /**
     * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives 1 hour, (3725 - 3600)
     * / 60 = 2 minutes and 3725 - 120 - 3600 = 5 seconds, so "01:02:05". Hours of 100 or more
     * print with more than two digits.
     */
    public static String formatDuration(int secondsAll) {
    	
    	int hours = secondsAll / 60 / 60;
    	int minutes = (secondsAll - hours * 3600) / 60;
    	int seconds = secondsAll - minutes * 60 - hours * 3600;
    	
    	return  String.format("%s:%s:%s", String.format("%02d", hours), String.format("%02d", minutes), String.format("%02d", seconds));    		 		
    }
    
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Home closes the screen; every item is reported as handled.
    	super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                break;
            default:

                break;
         }

       return true;
    }
    
	/**
	 * Runs on each countdown tick and changes only the text of the row at countdownRow. The bounds
	 * and type checks keep it from touching another row, such as the add button at index 0 when
	 * the list has no countdown row.
	 */
	@Override
	public final void onTimerSeconds(Integer seconds) {
		
		ScheduleListAdapter adapter = (ScheduleListAdapter) listView.getAdapter();
		if (countdownRow < adapter.getCount()) {
			ListRow row = (ListRow) adapter.getItem(countdownRow);
			if (row instanceof OnOffTwoTextRow) {
				((OnOffTwoTextRow) row).primaryText = formatDuration(seconds);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Nothing is done when the device reports ready.
	 */
	@Override
	public final void onReady() {
	}

    /**
     * Same choice of add screen as openAddActivity, but without a rowNumber extra.
     */
    public static void openNewActivity() {

    	Intent intent;
		if (instance.powerTimerDevice != null && !instance.powerTimerDevice.isModeOne()) {
    	    intent = new Intent(instance, LedeAlarmAddActivity.class);    		
    	} else {
    	    intent = new Intent(instance, ScheduleAddActivity.class);
		}
    	intent.putExtra("beacon_uuid", beaconUuid);
	    	intent.putExtra("view_type", viewType);

		instance.startActivity(intent);
	}    
    
}
