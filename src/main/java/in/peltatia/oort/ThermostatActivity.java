/*
 * Screen for a smart thermostat that switches between four schedule views (single, dual, week and
 * vacations) through a row of segment buttons, each backed by a fragment holding the activity's
 * device. selectMode checks one segment, unchecks the others and swaps its fragment in, while
 * setModeChecked only updates the buttons silently when a refresh reports the profile's schedule
 * type. onVisibilityChanged shows the current temperature, can align the buttons with the profile,
 * and refreshes the visible fragment. saveSettings writes the on-screen mode into the profile and
 * uploads it. The saving flag links these steps, so a vacations save is not undone by the refresh
 * that follows it.
 */
package in.peltatia.oort;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DayOfWeek;
import in.peltatia.ble.HeatingMode;
import in.peltatia.ble.PresenceState;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.TempUnit;
import in.peltatia.ble.Temperature;
import in.peltatia.ble.UserProfile;
import in.peltatia.elements.SegmentedControlButton;
import in.peltatia.oort.thermostat.SingleThermostatFragment;
import in.peltatia.oort.thermostat.ThermostatDualFragment;
import in.peltatia.oort.thermostat.VacationsFragment;
import in.peltatia.oort.thermostat.WeekScheduleFragment;
import in.peltatia.ui.custom.TypefaceButton;
import in.peltatia.ui.custom.TypefaceTextView;

import java.util.Vector;

public class ThermostatActivity extends DeviceActivityBle {

	private TypefaceButton saveButton;
	private ImageView batteryImage;
	private TypefaceTextView batteryLevelText;
	private TypefaceTextView currentTempText;

	/**
	 * Set by saveSettings and cleared by the next selectMode call or mode-updating refresh, so a
	 * refresh that follows a save does not navigate away from the vacations view.
	 */
	boolean saving = false;

	/**
	 * Mode whose fragment is on screen. Only selectMode sets it, and saveSettings reads it to
	 * decide what to write.
	 */
	private int currentMode;
	/**
	 * Mode the buttons show. selectMode and setModeChecked both set it, so after a profile refresh
	 * it can run ahead of currentMode until onVisibilityChanged passes it to selectMode.
	 */
	private int selectedMode;

	private SegmentedControlButton singleSegment;
	private SegmentedControlButton dualSegment;
	private SegmentedControlButton weekSegment;
	private SegmentedControlButton vacationsSegment;

	private SingleThermostatFragment singleFragment;
	private ThermostatDualFragment dualFragment;
	private WeekScheduleFragment weekFragment;
	private VacationsFragment vacationsFragment;

	private FragmentManager fragmentManager;

	/**
	 * Gives code outside the class a way to reach the private selectMode.
	 */
	static void selectMode(ThermostatActivity activity, int mode) {
		activity.selectMode(mode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermostat_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		saveButton = (TypefaceButton) findViewById(R.id.thermo_save_bttn_main);
		saveButton.setOnTouchListener(new ThermostatTouchListener(this));
		batteryImage = (ImageView) findViewById(R.id.bateryLevelImage);
		batteryLevelText = (TypefaceTextView) findViewById(R.id.batteryLevelText);
		currentTempText = (TypefaceTextView) findViewById(R.id.currentTempVal);

		// Shows a full battery until onProgress reports a level.
		batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_battery_100));

		singleSegment = (SegmentedControlButton) findViewById(R.id.singleSegment);
		dualSegment = (SegmentedControlButton) findViewById(R.id.dualSegment);
		weekSegment = (SegmentedControlButton) findViewById(R.id.weekSegment);
		vacationsSegment = (SegmentedControlButton) findViewById(R.id.vacationsSegment);

		singleSegment.setOnCheckedChangeListener(new ThermostatSingleCheckListener(this));
		dualSegment.setOnCheckedChangeListener(new ThermostatDualCheckListener(this));
		weekSegment.setOnCheckedChangeListener(new ThermostatWeekCheckListener(this));
		vacationsSegment.setOnCheckedChangeListener(new ThermostatVacationsCheckListener(this));

		singleFragment = new SingleThermostatFragment();
		// Every fragment is handed the same device instance; the cast assumes beacon is a
		// SmartThermostat and leaves null in place if beacon is null.
		singleFragment.controller = (SmartThermostat)beacon;
		dualFragment = new ThermostatDualFragment();
		dualFragment.device = (SmartThermostat)beacon;
		vacationsFragment = new VacationsFragment();
		vacationsFragment.controller = (SmartThermostat)beacon;
		weekFragment = new WeekScheduleFragment();
		weekFragment.device = (SmartThermostat)beacon;

		fragmentManager =  this.getFragmentManager();
		// Must run after fragmentManager is set, because selectMode commits a fragment transaction
		// through it.
		selectMode(ThermostatMode.SINGLE);

	}

	private void showFragment(Fragment fragment)
	{
		FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
		fragTransaction.replace(R.id.layoutFragmentThermo, fragment);
		// Allows the commit even after the activity's state has been saved, for example when a
		// refresh arrives while paused; a change committed this way can be lost if the activity is
		// restored.
		fragTransaction.commitAllowingStateLoss();
	}

	private void selectMode(int segment) {

		// Right after a save while vacations is checked, the call only clears the flag and changes
		// nothing on screen. Every other call also clears saving.
		if( !(saving && vacationsSegment.isChecked()) )
		{
			selectedMode = segment;

			saving = false;
			if ( segment == ThermostatMode.SINGLE )
			{
				// Unlike setModeChecked, these calls use setChecked, not setCheckedSilently. The
				// chosen button is checked only if it is not already checked.
				dualSegment.setChecked(false);
				weekSegment.setChecked(false);
				vacationsSegment.setChecked(false);

				if(!singleSegment.isChecked())
				{
					singleSegment.setChecked(true);
				}

				showFragment(singleFragment);
			}
			else if ( segment == ThermostatMode.DUAL)
			{
				singleSegment.setChecked(false);
				weekSegment.setChecked(false);
				vacationsSegment.setChecked(false);

				if(!dualSegment.isChecked())
				{
					dualSegment.setChecked(true);
				}

				showFragment(dualFragment);
			}

			else if ( segment == ThermostatMode.WEEK)
			{
				dualSegment.setChecked(false);
				singleSegment.setChecked(false);
				vacationsSegment.setChecked(false);

				if(!weekSegment.isChecked())
				{
					weekSegment.setChecked(true);
				}

				showFragment(weekFragment);
			}

			else if ( segment == ThermostatMode.VACATIONS)
			{
				dualSegment.setChecked(false);
				weekSegment.setChecked(false);
				singleSegment.setChecked(false);

				if(!vacationsSegment.isChecked())
				{
					vacationsSegment.setChecked(true);
				}

				showFragment(vacationsFragment);
			}
			// currentMode changes only here, after the fragment has been swapped. A value matching
			// none of the four modes is still stored, with no fragment change.
			currentMode = segment;
		}
		else
		{
			saving = false;
		}
	}

	/**
	 * Changes only the buttons, through setCheckedSilently, and selectedMode. Fragments,
	 * currentMode and saving are left alone. A value other than the four modes unchecks nothing
	 * but is still stored in selectedMode.
	 */
	private void setModeChecked(int checkedButton) {
		if ( checkedButton == ThermostatMode.SINGLE ) {
			dualSegment.setCheckedSilently(false);
			weekSegment.setCheckedSilently(false);
			vacationsSegment.setCheckedSilently(false);
			singleSegment.setCheckedSilently(true);
		}
		else if ( checkedButton == ThermostatMode.DUAL ) {
			singleSegment.setCheckedSilently(false);
			weekSegment.setCheckedSilently(false);
			vacationsSegment.setCheckedSilently(false);
			dualSegment.setCheckedSilently(true);
		}
		else if ( checkedButton == ThermostatMode.WEEK ) {
			dualSegment.setCheckedSilently(false);
			singleSegment.setCheckedSilently(false);
			vacationsSegment.setCheckedSilently(false);
			weekSegment.setCheckedSilently(true);
		}

		else if ( checkedButton == ThermostatMode.VACATIONS ) {
			dualSegment.setCheckedSilently(false);
			weekSegment.setCheckedSilently(false);
			singleSegment.setCheckedSilently(false);
			vacationsSegment.setCheckedSilently(true);
		}

		selectedMode = checkedButton;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the temperature and title without reading the profile's mode, then sets
		// ownsConnection.
		onVisibilityChanged(false);
		ownsConnection = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		case R.id.action_settings:
			// ownsConnection is cleared before the settings screen opens. This case has no return
			// or break, so it falls through to default and the call also reaches
			// super.onOptionsItemSelected.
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
	protected final String getTitleText() {
		// Returns an empty title while no device is known.
		return ( beacon != null ) ? beacon.getLabel() : "";
	}

	@Override
	public final void onVisibilityChanged(boolean updateMode) {
		if (beacon != null) {
			if (beacon.presence == PresenceState.CONNECTED)
			{
				try {
					// Any exception from the cast, the reading or the formatting is swallowed, and
					// the previous text stays.
					Temperature readings = ((SmartThermostat)beacon).getCurrentTemperature();
					currentTempText.setText(readings.formatAs(TempUnit.DEFAULT));
				} catch (Exception e) {
				}
				setActionBarTitle(beacon.getLabel());

				// Skipped while no profile is loaded, as in saveSettings.
				if(updateMode && ((SmartThermostat)beacon).getProfile() != null)
				{
					int mode = ((SmartThermostat)beacon).getProfile().scheduleType;

					// The first refresh after a vacations save keeps the vacations view, as the
					// guard in selectMode does, and clears the flag.
					if ( saving && vacationsSegment.isChecked() )
						saving = false;
					else if ( mode == HeatingMode.SINGLE)
						setModeChecked(ThermostatMode.SINGLE);
					else if ( mode == HeatingMode.DUAL)
						setModeChecked(ThermostatMode.DUAL);
					else if ( mode == HeatingMode.WEEK)
						setModeChecked(ThermostatMode.WEEK);
				}

				// Vacations has no branch, so a refresh leaves that view untouched. For the other
				// three, the fragment redraws first, then selectMode shows the fragment for
				// selectedMode. That fragment may differ from currentMode after setModeChecked has
				// run.
				if ( selectedMode == ThermostatMode.SINGLE)
				{
					singleFragment.refreshPicker();
					selectMode(selectedMode);
				}
				else if ( selectedMode == ThermostatMode.WEEK)
				{
					weekFragment.refreshUi();
					selectMode(selectedMode);
				}

				else if ( selectedMode == ThermostatMode.DUAL)
				{
					dualFragment.refreshView();
					selectMode(selectedMode);
				}

			}		
		}
	}

	@Override
	public final void onDeviceLost(BleDevice device) {
		// Hides any connecting dialog and refreshes with updateMode true, so the buttons follow
		// the profile's schedule type again.
		dismissConnectingDialog();
		onVisibilityChanged(true);
	}

	/**
	 * Writes the mode shown on screen into the profile and sends it. With a null device or profile
	 * the method does nothing, but saving stays true until the next selectMode call or
	 * mode-updating refresh.
	 */
	public final void saveSettings() {

		saving = true;

		// The cast assumes the beacon is a SmartThermostat; a null beacon stays null and the
		// method stops at the next test.
		SmartThermostat thermo = (SmartThermostat)beacon;

		if ( thermo != null )
		{
			UserProfile profile = thermo.getProfile();

			if(profile != null )
			{
				// The mode comes from currentMode, the fragment actually on screen, not from
				// selectedMode.
				if ( currentMode == ThermostatMode.SINGLE)
				{
					profile.scheduleType = HeatingMode.SINGLE;
				}
				else if ( currentMode == ThermostatMode.DUAL)
				{
					profile.scheduleType = HeatingMode.DUAL;
					profile.setDefaultSchedule(profile.getDefaultSchedule());
				}
				else if ( currentMode == ThermostatMode.WEEK)
				{
					profile.scheduleType = HeatingMode.WEEK;
					// Runs from DOW_MON's ordinal to the last DayOfWeek constant, and for each day
					// passes that day's schedule, or the default one, back to setSchedulesFor.
					for (int i=DayOfWeek.DOW_MON.ordinal(); i < DayOfWeek.values().length ; ++i)
						profile.setSchedulesFor(profile.getSchedulesForOrDefault(DayOfWeek.values()[i]), DayOfWeek.values()[i]);
				}
				else if ( currentMode == ThermostatMode.VACATIONS )
				{
					// The fragment's periods are copied into a new Vector before they reach the
					// profile.
					profile.setProfiles(new Vector(vacationsFragment.periods));
				}

				thermo.uploadProfile(profile);
				// The connecting dialog is shown only after the upload call has been made.
				showConnectingDialog(this);
			}
		}
	}

	@Override
	public final void onProgress(int levelValue) {

		// Example: 80 shows the full icon, 75 the 75 icon and 26 the 50 icon. 25 and anything
		// lower, negatives included, show the 25 icon.
		if ( levelValue > 75)
			batteryImage.setImageResource(R.drawable.icon_battery_100);
		else if ( levelValue > 50 )
			batteryImage.setImageResource(R.drawable.icon_battery_075);
		else if ( levelValue > 25 )
			batteryImage.setImageResource(R.drawable.icon_battery_050);
		else
			batteryImage.setImageResource(R.drawable.icon_battery_025);

	}
}
