/*
 * Moves thermostat schedules in either direction, chosen by the "Export" intent extra. A value of
 * 0, or no extra, shows the saved profile names in a list; tapping one loads that profile file and
 * uploads it to the device found by the "beacon_uuid" extra. Any other value hides the list and
 * shows a name field with a save button handled by ScheduleSaveListener. The device is looked up
 * once in onCreate and is then used by the item click.
 */
package in.peltatia.oort.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import in.peltatia.ble.BeaconStorage;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.ble.UserProfile;
import in.peltatia.ble.DeviceManager;
import in.peltatia.oort.CommonActivity;
import in.peltatia.oort.R;
import in.peltatia.ui.custom.TypefaceButton;
import in.peltatia.ui.custom.TypefaceEditText;
import in.peltatia.ui.custom.TypefaceTextView;

import java.io.File;
import java.util.List;

public class ExportImportThermoSchedule extends CommonActivity implements
		AdapterView.OnItemClickListener {

	TypefaceButton saveButton;
	TypefaceEditText exportNameEdit;
	TypefaceTextView scheduleNameText;
	SmartThermostat device;
	ListView profileListView;
	ThermoImportAdapter profileAdapter;
	List profiles;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.thermo_export_import_thermo_schedule_activity);
		saveButton = (TypefaceButton) findViewById(R.id.thermoExportSave);
		scheduleNameText = (TypefaceTextView) findViewById(R.id.setScheduleNameTxt);
		exportNameEdit = (TypefaceEditText) findViewById(R.id.exportNameEditText);
		profileListView = (ListView) findViewById(R.id.listViewThermoImportSettings);
		saveButton.setOnClickListener(new ScheduleSaveListener(this));

		Intent callingIntentObj = getIntent();
		String deviceCode = callingIntentObj.getStringExtra("beacon_uuid");
		device = (SmartThermostat) DeviceManager.getInstance().getDeviceByName(deviceCode);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only 0, which is also the default when the extra is absent, means import;
		// ImportClickListener sends 0 and ExportClickListener sends 1.
		int exportOrImport = callingIntentObj.getIntExtra("Export", 0);
		if (exportOrImport == 0) {
			setActionBarTitle(getString(R.string.thermo_bar_header_import));
			saveButton.setVisibility(View.GONE);
			exportNameEdit.setVisibility(View.GONE);
			scheduleNameText.setVisibility(View.GONE);
			loadProfiles();
			profileListView.setOnItemClickListener(this);
		} else {
			setActionBarTitle(getString(R.string.thermo_bar_header_export));
			profileListView.setVisibility(View.GONE);
			exportNameEdit.setFocusable(true);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		// The long-click listener is attached in both modes, though in export mode the list is
		// gone.
		this.profileListView
				.setOnItemLongClickListener(new ScheduleLongClickListener(this));
	}

	@Override
	protected final String getTitleText() {
		return "";
	}

	@Override
	public void onItemClick(AdapterView av, View v, int pos, long id) {
		// pos indexes the list loaded by loadProfiles, which is also the adapter's data, so the
		// tapped row and the name match.
		String profileName = (String) profiles.get(pos);
		UserProfile profile = null;

		// With a null or empty name nothing is loaded or uploaded, yet the toast still shows and
		// the screen still closes.
		if (profileName != null && profileName.length() != 0) {
			BeaconStorage mgr = DeviceManager.getInstance();
			// profile files are stored under the Base64 of their name, '/' kept as '_'
			String encoded = Base64.encodeToString(profileName.getBytes(), Base64.DEFAULT).replace('/', '_');
			// The file sits in the storage object's "ThermoProfiles" cache directory, so saving
			// and loading must use the same name encoding for load to find it.
			File dir = mgr.getCacheFile("ThermoProfiles");
			File file = new File(dir, encoded);
			profile = UserProfile.load(file);
			device.uploadProfile(profile);

		}
		Toast.makeText(
				this,
				getString(R.string.thermo_settings_profile_selected_v1)
						+ profileName
						+ getString(R.string.thermo_settings_profile_selected_v2),
				Toast.LENGTH_SHORT).show();
		this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
		}
		return true;
	}

	/**
	 * Replaces the adapter with a new one over the current SmartThermostat.getProfileNames list
	 * and attaches it to the list view.
	 */
	public final void loadProfiles() {
		if (this.profileAdapter != null) {
			this.profileAdapter = null;
		}
		this.profiles = SmartThermostat.getProfileNames();
		this.profileAdapter = new ThermoImportAdapter(getBaseContext(),
				this.profiles);
		this.profileAdapter.notifyDataSetChanged();
		this.profileListView.setAdapter(this.profileAdapter);
	}
}
