/*
 * Editor for a smart thermostat's heating periods, either the shared default schedule or a single
 * day's. onCreate finds the device from the id in the intent and reads the mode and day from
 * extras. It then wires up four range bars with their time labels, seven day buttons, and a popup
 * number picker limited to 1 through 4 periods. The periods vector is the working copy:
 * loadPeriods fills it from the profile and pushes it into the bars, resizePeriods pads or trims
 * it, updateMainRange mirrors the bars on a summary bar, and savePeriods writes it back when the
 * screen pauses. A static instance field holds the latest created activity so the static
 * formatTime can read the clock setting.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.peltatia.ble.DayOfWeek;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ScheduleEntry;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.UserProfile;
import in.peltatia.elements.SegmentedControlButton;
import in.peltatia.ui.custom.MyRangeSeekBar;
import in.peltatia.ui.custom.TypefaceButton;
import in.peltatia.ui.custom.TypefaceNumberPicker;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ThermostatPeriodsActivity extends DeviceActivityBle {

    /**
     * Set in onCreate to the most recently created activity and never cleared. formatTime and the
     * bar label setup read the 24-hour setting through it, so formatTime depends on an activity
     * having been created.
     */
    public static ThermostatPeriodsActivity instance;

    private MyRangeSeekBar mainRangeBar;
    MyRangeSeekBar  period1Bar;
    MyRangeSeekBar period2Bar;
    MyRangeSeekBar period3Bar;
    MyRangeSeekBar period4Bar;
    TextView periodTime1;
    TextView periodTime2;
    TextView periodTime3;
    TextView periodTime4;
    Button periodsNumberButton;

    private RelativeLayout rangeValue1;
    private RelativeLayout rangeValue2;
    private RelativeLayout rangeValue3;
    private RelativeLayout rangeValue4;
    private LinearLayout weekSegmentLayout;

    /**
     * Indexed alike: element i of rangeBars and timeLabels belong to period i. The index into
     * segmentButtons, Monday first, is the same index that dayFromIndex turns into a DayOfWeek.
     */
    ArrayList rangeBars;
    ArrayList timeLabels;
    ArrayList segmentButtons;

    private SegmentedControlButton monSegment;
    private SegmentedControlButton tueSegment;
    private SegmentedControlButton wedSegment;
    private SegmentedControlButton thuSegment;
    private SegmentedControlButton friSegment;
    private SegmentedControlButton saSegment;
    private SegmentedControlButton sunSegment;

    /**
     * Working list of ScheduleEntry items. loadPeriods and updateMainRange index rangeBars with
     * it, so it must hold no more than four entries.
     */
    Vector periods = new Vector<>();
    /**
     * 1 edits the default schedule and 2 edits one day's schedule; with any other value
     * savePeriods writes nothing.
     */
    private int heatingMode;

    SmartThermostat device;
    /**
     * Index of the day being edited in mode 2, used both for segmentButtons and for dayFromIndex.
     */
    int week;

    PopupWindow popupWindow;
    TypefaceButton popupSaveButton;
    ImageView popupBackButton;
    TypefaceNumberPicker periodsPicker;

    LinearLayout popupLayout;

    RelativeLayout periodsPickerR;
    RelativeLayout periodsPickerDayR;
    RelativeLayout periodsPickerMonthR;
    RelativeLayout periodsPickerYearR;
    RelativeLayout periodsPickerAmPmR;
    RelativeLayout periodsPickerMinutesR;
    LinearLayout pickerVerticalLine;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The thermostat screen below keeps the link; dropping it here would reload the profile
        // there and lose the periods saved in onPause.
        clearConnectingFlag();
        getBaseContext();

        // The popup is inflated from its own layout, so it can be built before setContentView.
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        popupLayout = (LinearLayout) layoutInflater.inflate(R.layout.thermostat_popup_picker_number, null,true);
        popupWindow = new PopupWindow(popupLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setContentView(popupLayout);

        pickerVerticalLine = (LinearLayout)popupLayout.findViewById(R.id.heatingPeriodPickerVerticalLine);

        periodsPickerR = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerR);
        periodsPickerDayR = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerDayR);
        periodsPickerMonthR = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerMonthR);
        periodsPickerYearR = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerYearR);
        periodsPickerAmPmR = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerAMPMR);
        periodsPickerMinutesR = (RelativeLayout) popupLayout.findViewById(R.id.heatingPeriodsPickerMinutesR);

        // The shared picker layout also has day, month, year, AM/PM and minute columns; only the
        // periods column stays visible here.
        pickerVerticalLine.setVisibility(View.GONE);
        periodsPickerDayR.setVisibility(View.GONE);
        periodsPickerMonthR.setVisibility(View.GONE);
        periodsPickerYearR.setVisibility(View.GONE);
        periodsPickerAmPmR.setVisibility(View.GONE);
        periodsPickerMinutesR.setVisibility(View.GONE);


        popupSaveButton = (TypefaceButton) popupLayout.findViewById(R.id.popup_btn_save);
        popupBackButton = (ImageView) popupLayout.findViewById(R.id.popup_btn_back);
        periodsPicker = (TypefaceNumberPicker) popupLayout.findViewById(R.id.heatingPeriodsPicker);

        // The range 1 to 4 matches the four period bars that setVisiblePeriods can show.
        periodsPicker.setMinValue(1);
        periodsPicker.setMaxValue(4);
        periodsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        popupSaveButton.setOnClickListener(new ThermostatPeriodsOkClickListener(this));
        popupBackButton.setOnClickListener(new ThermostatPeriodsDismissClickListener(this));

        // Set before any call below that reads the 24-hour setting through instance.
        instance = this;
        setContentView(R.layout.thermostat_periods_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent myIntent = getIntent(); // gets the previously created intent
        beaconUuid = myIntent.getStringExtra("beacon_uuid");
        // device is null when no device matches the id, and the cast assumes a SmartThermostat.
        device = (SmartThermostat)DeviceManager.getInstance().getDeviceByName(beaconUuid);

        // Both extras are -1 when missing. With week -1 and heatingMode not 1, dayFromIndex(-1)
        // throws below.
        week = myIntent.getIntExtra("intentWeek", -1);
        heatingMode = myIntent.getIntExtra("intentHeatingMode", -1);

        periodsNumberButton = (Button) findViewById(R.id.preiodsNumber);

        periodsNumberButton.setOnTouchListener(new ThermostatPeriodsTouchListener(this));

        mainRangeBar = (MyRangeSeekBar) findViewById(R.id.rangeMainPeriod);
        period1Bar = (MyRangeSeekBar) findViewById(R.id.rangePeriod1);
        period2Bar = (MyRangeSeekBar) findViewById(R.id.rangePeriod2);
        period3Bar = (MyRangeSeekBar) findViewById(R.id.rangePeriod3);
        period4Bar = (MyRangeSeekBar) findViewById(R.id.rangePeriod4);

        monSegment = (SegmentedControlButton) findViewById(R.id.monS);
        thuSegment = (SegmentedControlButton) findViewById(R.id.thuS);
        wedSegment = (SegmentedControlButton) findViewById(R.id.wedS);
        tueSegment = (SegmentedControlButton) findViewById(R.id.tueS);
        friSegment = (SegmentedControlButton) findViewById(R.id.friS);
        saSegment = (SegmentedControlButton) findViewById(R.id.saS);
        sunSegment = (SegmentedControlButton) findViewById(R.id.suS);

        ThermostatPeriodsRangeListener listener = new ThermostatPeriodsRangeListener(this);
        period1Bar.setOnRangeSeekBarChangeListener(listener);
        // Each bar is told whether the device uses a 24-hour clock.
        period1Bar.setRawLabels(DateFormat.is24HourFormat(instance));
        period2Bar.setOnRangeSeekBarChangeListener(listener);
        period2Bar.setRawLabels(DateFormat.is24HourFormat(instance));
        period3Bar.setOnRangeSeekBarChangeListener(listener);
        period3Bar.setRawLabels(DateFormat.is24HourFormat(instance));
        period4Bar.setOnRangeSeekBarChangeListener(listener);
        period4Bar.setRawLabels(DateFormat.is24HourFormat(instance));

        periodTime1 = (TextView) findViewById(R.id.periodTime1);
        periodTime2 = (TextView) findViewById(R.id.periodTime2);
        periodTime3 = (TextView) findViewById(R.id.periodTime3);
        periodTime4 = (TextView) findViewById(R.id.periodTime4);

        rangeValue1 = (RelativeLayout) findViewById(R.id.rangePeriodValue1);
        rangeValue2 = (RelativeLayout) findViewById(R.id.rangePeriodValue2);
        rangeValue3 = (RelativeLayout) findViewById(R.id.rangePeriodValue3);
        rangeValue4 = (RelativeLayout) findViewById(R.id.rangePeriodValue4);

        weekSegmentLayout = (LinearLayout) findViewById(R.id.weekSeg);

        rangeBars = new ArrayList();
        rangeBars.add(period1Bar);
        rangeBars.add(period2Bar);
        rangeBars.add(period3Bar);
        rangeBars.add(period4Bar);

        timeLabels = new ArrayList();
        timeLabels.add(periodTime1);
        timeLabels.add(periodTime2);
        timeLabels.add(periodTime3);
        timeLabels.add(periodTime4);

        segmentButtons = new ArrayList();
        segmentButtons.add(monSegment);
        segmentButtons.add(tueSegment);
        segmentButtons.add(wedSegment);
        segmentButtons.add(thuSegment);
        segmentButtons.add(friSegment);
        segmentButtons.add(saSegment);
        segmentButtons.add(sunSegment);

        int selectedWeek = week;

        if ( device != null )
        {
            // Mode 2 shows the day row and checks the chosen day. Mode 1 and any other mode hide
            // it with INVISIBLE, so the row keeps its space in the layout.
            if ( heatingMode == 2)
            {
                weekSegmentLayout.setVisibility(View.VISIBLE);
                // Skips -1, meaning no day was passed, and indexes past Sunday.
                if ( selectedWeek != -1 && selectedWeek < segmentButtons.size())
                {
                    ((SegmentedControlButton)segmentButtons.get(selectedWeek)).setChecked(true);
                }
            }
            else {
                weekSegmentLayout.setVisibility(View.INVISIBLE);
            }
        }

        // periods is still empty here, so this hides all four bars; loadPeriods then shows as many
        // as the profile holds.
        setVisiblePeriods(periods.size());
        loadPeriods(true);
        updateMainRange();

        if ( device == null ) {
            // No device was found for the id: there are no periods to show.
        }
        else if ( heatingMode == 1 ) {
            loadPeriods(true);
            updateMainRange();
            // Resizes to the size the profile reports for the default schedule; resizePeriods then
            // redraws the summary bar. This dereferences the profile without a null test.
            resizePeriods(device.getProfile().getDefaultSchedule().size());
        }
        else {
			resizePeriods(device.getProfile().getSchedulesForOrDefault(dayFromIndex(selectedWeek)).size());
        }

        initHeader();

        // Listeners are attached last, so checking the chosen day above does not fire them.
        for ( int i = 0 ; i < segmentButtons.size() ; ++i)
        {
            ((SegmentedControlButton)segmentButtons.get(i)).setOnCheckedChangeListener(new ThermostatPeriodsTabCheckListener(this));
        }

    }

    /**
     * Formats a time of day for the device's clock setting. In 12-hour mode hour 12 prints "12:00
     * PM", hour 0 and hour 24 print "12:00 AM"; 13:05 prints "1:05 PM".
     */
    public static String formatTime(int hour, int minutes)
    {
        String formattedTime;

        if ( DateFormat.is24HourFormat(instance))
        {
            formattedTime = String.format("%d:%02d", hour, minutes);
        }
        else
        {
            if(hour >= 12 && hour < 24)
            {
                formattedTime = String.format("%d:%02d PM", hour > 12 ? hour-12 : hour, minutes);
            }
            else
            {
                formattedTime = String.format("%d:%02d AM", hour % 12 == 0 ? 12 : hour % 12, minutes);
            }
        }

        return formattedTime;
    }

    /**
     * When fromProfile is true and a profile exists, periods is replaced by the profile's
     * schedule: the chosen day's in mode 2, the default one otherwise. Otherwise the current list
     * is kept. Entry i then goes into bar i, and the count button and visible bars are updated. An
     * empty list changes nothing on screen.
     */
    final void loadPeriods(boolean fromProfile) {

        if ( fromProfile ) {
            UserProfile profile = device != null ? device.getProfile() : null;

            if ( profile != null )
            {

                if ( heatingMode == 2 ) {
                    periods = profile.getSchedulesForOrDefault(dayFromIndex(week));
                }
                else {
                    periods = profile.getDefaultSchedule();
                }

            }
        }

        if ( periods != null && periods.size() > 0 )
        {
            Vector<ScheduleEntry> schedule = periods;
            for(int i=0 ; i < schedule.size() ; i++)
            {
                List ranges = new ArrayList();

                ScheduleEntry entry = schedule.elementAt(i);
                MyRangeSeekBar seekBar = (MyRangeSeekBar)rangeBars.get(i);

                // Bars count in 10-minute steps from midnight. For 8:30 this gives 30/10 + 8*60/10
                // = 3 + 48 = 51, and 14:00 gives 84. Minutes round down, so 8:05 also gives 48.
                int start = entry.startMinute/10 + entry.startHour*60/10;
                int end = entry.endMinute/10 + entry.endHour*60/10;

                ranges.add(new AbstractMap.SimpleEntry(start, end));

                // Max, min, max: each setter clamps against the other thumb's old position.
                seekBar.setSelectedMaxValue(end);
                seekBar.setSelectedMinValue(start);
                seekBar.setSelectedMaxValue(end);
                seekBar.notifyRangeChanged();
            }

            periodsNumberButton.setText(Integer.toString(schedule.size()));
            setVisiblePeriods(periods.size());
        }
    }

    /**
     * Copies each period bar's selected minimum and maximum, in the same 10-minute units, into
     * highlight ranges on the summary bar, which is then made click-only. It reads the bars, not
     * the entries, for the first periods.size() indexes.
     */
    final void updateMainRange()
    {

        List ranges = new ArrayList();

        for(int j=0 ; j < periods.size() ; ++j)
        {
            ranges.add(new AbstractMap.SimpleEntry(((MyRangeSeekBar)rangeBars.get(j)).getSelectedMinValue(), ((MyRangeSeekBar)rangeBars.get(j)).getSelectedMaxValue()));
        }

        mainRangeBar.setHighlightRanges(ranges);
        mainRangeBar.setClickOnlyMode();
        mainRangeBar.setRawLabels(DateFormat.is24HourFormat(instance)); 
    }



    /**
     * Shows the first number bars and their value rows and hides the rest, calling
     * notifyRangeChanged on each bar it makes visible. Counts outside 0 to 4 leave every view as
     * it was.
     */
    private void setVisiblePeriods(int number)
    {
        switch(number)
        {
            case 0:
                rangeValue1.setVisibility(View.INVISIBLE);
                rangeValue2.setVisibility(View.INVISIBLE);
                rangeValue3.setVisibility(View.INVISIBLE);
                rangeValue4.setVisibility(View.INVISIBLE);

                period1Bar.setVisibility(View.INVISIBLE);
                period2Bar.setVisibility(View.INVISIBLE);
                period3Bar.setVisibility(View.INVISIBLE);
                period4Bar.setVisibility(View.INVISIBLE);
                break;
            case 1:
                rangeValue1.setVisibility(View.VISIBLE);
                rangeValue2.setVisibility(View.INVISIBLE);
                rangeValue3.setVisibility(View.INVISIBLE);
                rangeValue4.setVisibility(View.INVISIBLE);

                period1Bar.setVisibility(View.VISIBLE);
                period1Bar.notifyRangeChanged();
                period2Bar.setVisibility(View.INVISIBLE);
                period3Bar.setVisibility(View.INVISIBLE);
                period4Bar.setVisibility(View.INVISIBLE);
                break;
            case 2:
                rangeValue1.setVisibility(View.VISIBLE);
                rangeValue2.setVisibility(View.VISIBLE);
                rangeValue3.setVisibility(View.INVISIBLE);
                rangeValue4.setVisibility(View.INVISIBLE);

                period1Bar.setVisibility(View.VISIBLE);
                period1Bar.notifyRangeChanged();
                period2Bar.setVisibility(View.VISIBLE);
                period2Bar.notifyRangeChanged();
                period3Bar.setVisibility(View.INVISIBLE);
                period4Bar.setVisibility(View.INVISIBLE);
                break;
            case 3:
                rangeValue1.setVisibility(View.VISIBLE);
                rangeValue2.setVisibility(View.VISIBLE);
                rangeValue3.setVisibility(View.VISIBLE);
                rangeValue4.setVisibility(View.INVISIBLE);

                period1Bar.setVisibility(View.VISIBLE);
                period1Bar.notifyRangeChanged();
                period2Bar.setVisibility(View.VISIBLE);
                period2Bar.notifyRangeChanged();
                period3Bar.setVisibility(View.VISIBLE);
                period3Bar.notifyRangeChanged();
                period4Bar.setVisibility(View.INVISIBLE);
                break;
            case 4:
                rangeValue1.setVisibility(View.VISIBLE);
                rangeValue2.setVisibility(View.VISIBLE);
                rangeValue3.setVisibility(View.VISIBLE);
                rangeValue4.setVisibility(View.VISIBLE);

                period1Bar.setVisibility(View.VISIBLE);
                period1Bar.notifyRangeChanged();
                period2Bar.setVisibility(View.VISIBLE);
                period2Bar.notifyRangeChanged();
                period3Bar.setVisibility(View.VISIBLE);
                period3Bar.notifyRangeChanged();
                period4Bar.setVisibility(View.VISIBLE);
                period4Bar.notifyRangeChanged();
                break;
            default: break;
        }
    }

    /**
     * Returns false when there is no device or profile, or the mode is neither 1 nor 2.
     */
    final Boolean savePeriods()
    {
        UserProfile profile = device != null ? device.getProfile() : null;
        if ( profile == null ) return false;
        else if( heatingMode == 1) return profile.setDefaultSchedule(periods);
        else if ( heatingMode == 2) {
			return profile.setSchedulesFor(periods, dayFromIndex(week));
		}
        else return false;
    }

    /**
     * Appends 8:00 to 14:00 entries until newSize is reached, or removes entries from the end.
     * Example: going from 1 to 3 appends two entries, and going from 4 to 2 drops the last two.
     * New entries carry DOW_MAX in mode 1 and the edited day otherwise. The summary bar is redrawn
     * from the period bars, so the new entries' times show there only once their bars hold them.
     */
    final void resizePeriods(int newSize)
    {
        if(periods.size() < newSize)
        {
            for(int i=periods.size() ; i < newSize ; i++)
            {
                ScheduleEntry entry = new ScheduleEntry();
                entry.startHour = 8;
                entry.startMinute = 0;
                entry.endHour = 14;
                entry.endMinute = 0;
                if (heatingMode == 1) {
                    entry.day = DayOfWeek.DOW_MAX;
                }
                else {
					entry.day = dayFromIndex(week);
				}

                periods.add(entry);
            }
        }
        else if (periods.size() > newSize)
        {
            // Runs periods.size() - newSize times, removing the last element each pass.
            for(int j = periods.size()-newSize ; j > 0 ; --j)
            {
                periods.remove(periods.size()-1);
            }
        }

        updateMainRange();
    }

    /**
     * Shows the device name in the action bar title.
     */
    private void initHeader() {
        setActionBarTitle(getTitleText());
        updateTitlePadding();
    }

    /**
     * Returns the DayOfWeek constant whose ordinal is index; an index outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    static DayOfWeek dayFromIndex(int index)
    {
        return DayOfWeek.values()[index];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);

        super.onCreateOptionsMenu(menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // ownsConnection is cleared before the settings screen opens. The case falls through
            // to default, so super.onOptionsItemSelected also runs.
            case R.id.action_settings:
                ownsConnection = false;

                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("beacon_uuid", beaconUuid);
                startActivity(intent);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Writes the edited periods into the profile each time the screen pauses, whether it is
        // closing or only covered; the result is ignored.
        savePeriods();
    }

    @Override
    protected final String getTitleText() {
        return (beacon != null) ? beacon.getLabel() : "";
    }

    /**
     * Only the title is refreshed; the flag is not used, and the bars are not reloaded.
     */
    @Override
    public final void onVisibilityChanged(boolean refresh) {
        if (beacon != null) {
            setActionBarTitle(beacon.getLabel());
        }
    }
}
