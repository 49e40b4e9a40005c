/*
 * Builds an edit screen for one BLE device, looked up from the "beacon_uuid" intent extra. The
 * screen has a name field, a read-only group field, an optional password row, a thermostat
 * fragment for smart thermostats and, for proximity devices, a separation-alert toggle with three
 * range checkboxes. The activity is also the device callback and alert listener, so device events
 * drive the flow. onDeviceAdded retries the connection inside a time window. onConnected opens the
 * password prompt, and onInitCompleted writes the proximity settings and label and then closes the
 * screen. Helper listener classes get this activity passed in and share its view fields and its
 * pendingAction, settingsChanged and passwordChanged flags.
 */
package in.peltatia.oort;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.b.AlertListener;
import in.peltatia.b.AppPrefs;
import in.peltatia.b.GroupItem;
import in.peltatia.b.GroupStore;
import in.peltatia.b.SettingsStore;
import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.b.Tooltip;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceCallback;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.ble.PresenceState;
import in.peltatia.ble.ProximityRange;
import in.peltatia.ble.SmartThermostat;
import in.peltatia.oort.thermostat.DeviceSettingsFragment;
import in.peltatia.ui.custom.TypefaceButton;
import in.peltatia.ui.custom.TypefaceTextView;

import java.util.ArrayList;

public class DeviceSettingsActivity extends CommonActivity implements
        OnItemSelectedListener, AlertListener, DeviceCallback {
	
	private static final String TAG = DeviceSettingsActivity.class.getSimpleName();
	
	/**
	 * Assigned only as the last step of a successful onCreate, so it is left untouched when the
	 * device lookup fails and the activity finishes early.
	 */
	static DeviceSettingsActivity activeInstance;
	
	/**
	 * viewType values read from the VIEW_TYPE_EXTRA intent key. A missing extra gives
	 * VIEW_TYPE_DEFAULT.
	 */
	public static int VIEW_TYPE_DEFAULT = 0;
	public static int VIEW_TYPE_PASSWORD_SET = 1;
	public static String VIEW_TYPE_EXTRA = "edit_device_view_type";

	TypefaceTextView labelTextView;
	CheckBox closeCheckBox, mediumCheckBox, farCheckBox;
	DeviceSettingsFragment thermostatFragment;
	public int viewType;
	protected boolean resumed;
	AlertDialog confirmDialog;
	AlertDialog passwordDialog;
	private FragmentManager fragmentManager;
	ToggleButton alertToggle;
	/**
	 * Incremented once for each updateBeacon call made from onDeviceAdded, and reset to 0 in
	 * onCreate.
	 */
	private int connectAttempts;
	/**
	 * Wall-clock seconds captured near the end of onCreate. onDeviceAdded measures its 65-second
	 * reconnect window from here.
	 */
	private long startTimeSeconds;
	TouchDelegateGroup touchDelegateGroup;
	Spinner spinner;
	TypefaceButton saveButton;
	TypefaceButton cancelButton;
	String groupName;
	String selectedGroup;
	EditText nameEdit, groupEdit;
	TextView changePassLabel;
	EditText passwordEdit;
	RelativeLayout passwordLayout;
	/**
	 * Group names copied from GroupStore in store order to back the spinner adapter.
	 */
	ArrayList groupNames = new ArrayList();
	BleDevice beacon;
	ProgressDialog progressDialog;
	AlertDialog errorDialog = null;
	/**
	 * Dirty flags reset to false in onCreate. saveProximitySettings clears settingsChanged and
	 * savePassword clears passwordChanged once their values are sent.
	 */
	boolean pendingAction;
	boolean settingsChanged;
	boolean passwordChanged;
	RelativeLayout separationLayout;
	RelativeLayout alertTextLayout, alertRangeLayout;
	LinearLayout alertSegmentLayout;

	RelativeLayout alertTextSecondLayout;
	TypefaceTextView alertText, alertTextSecond;
	RadioGroup rangeGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_settings_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		String uuid = intent.getStringExtra("beacon_uuid");
		DeviceManager deviceManager = DeviceManager.getInstance();
		viewType = intent.getIntExtra(VIEW_TYPE_EXTRA, VIEW_TYPE_DEFAULT);

		// Looks in the device manager's own list first and falls back to getDeviceByName only when
		// that gives null.
		beacon = deviceManager.getDeviceByAddress(uuid);
		if (beacon == null) {
			beacon = deviceManager.getDeviceByName(uuid);
		}
		// Everything after this point assumes beacon is non-null. The early return stops any views
		// from being bound for an unknown device.
		if (beacon == null) {
			String errMessage = String.format("%s UUID: %s ",
					"DeviceSettingsActivity beacon is null", uuid);
			Log.i(TAG, errMessage);
			finish();
			return;
		}
		GroupStore store = GroupStore.getInstance(this);
		for (int i = 0; i < store.items.size(); i++) {
			GroupItem item = (GroupItem) store.items.get(i);
			groupNames.add(item.getName());
		}
		groupName = AppPrefs.getInstance().getName();
		fragmentManager = this.getFragmentManager();
		// The thermostat fragment is added only in the default view, never in the password-set
		// view. commit only schedules the transaction, so the device field is assigned before the
		// fragment's lifecycle runs.
		if ((beacon instanceof in.peltatia.ble.SmartThermostat)
				&& (viewType == VIEW_TYPE_DEFAULT)) {
			thermostatFragment = new DeviceSettingsFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.layoutFragmentDeviceSettings, thermostatFragment);
			transaction.commit();
			thermostatFragment.device = (SmartThermostat) beacon;
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spiner_item_layout, groupNames);
		arrayAdapter
				.setDropDownViewResource(R.layout.spiner_item_drop_down_xml);

		separationLayout = (RelativeLayout) findViewById(R.id.separationAlertLayout);
		alertTextLayout = (RelativeLayout) findViewById(R.id.separationAlertTextLayout);
		alertSegmentLayout = (LinearLayout) findViewById(R.id.alertLayoutSegment);
		// The segment, range and second-text layouts start hidden for every device type. The
		// proximity branch below does not show them again.
		alertSegmentLayout.setVisibility(View.GONE);
		alertRangeLayout = (RelativeLayout) findViewById(R.id.separationAlertRangeLayout);
		alertRangeLayout.setVisibility(View.GONE);
		alertTextSecondLayout = (RelativeLayout) findViewById(R.id.separationAlertTextLayout2);
		alertTextSecondLayout.setVisibility(View.GONE);
		alertText = (TypefaceTextView) findViewById(R.id.alert_text);
		alertTextSecond = (TypefaceTextView) findViewById(R.id.alert_text_2);
		rangeGroup = (RadioGroup) findViewById(R.id.group1);
		labelTextView = (TypefaceTextView) findViewById(R.id.textView6);

		changePassLabel = (TextView) findViewById(R.id.changePassText);
		passwordEdit = (EditText) findViewById(R.id.changePassEdit);
		passwordLayout = (RelativeLayout) findViewById(R.id.relSetPAss);
		// The password row appears only while isConnecting() is true. Its label is set_password
		// for VIEW_TYPE_PASSWORD_SET and change_password for any other view type.
		if (beacon.isConnecting()) {
			passwordLayout.setVisibility(View.VISIBLE);
			if (viewType == VIEW_TYPE_PASSWORD_SET) {
				changePassLabel.setText(getString(R.string.set_password));
			} else {
				changePassLabel.setText(getString(R.string.change_password));
			}
		} else
			passwordLayout.setVisibility(View.GONE);

		// Stays null for non-proximity devices, which skips the three checkbox presets below.
		ObeaconDevice proximityDevice = null;
		if (beacon.type == in.peltatia.ble.DeviceType.PROXIMITY) {
			proximityDevice = (ObeaconDevice) beacon;
		}
		closeCheckBox = (CheckBox) findViewById(R.id.closeSegment);
		if (proximityDevice != null) {
			// Each preset compares stopDiscoveryWatchdog() with one range, so at most one box
			// starts checked. Each listener is attached after setChecked, so the preset does not
			// fire it.
			if (proximityDevice.stopDiscoveryWatchdog() == ProximityRange.CLOSE) {
				closeCheckBox.setChecked(true);
			}
		}
		closeCheckBox.setOnCheckedChangeListener(new SettingsCheckedListener(
				this));
		mediumCheckBox = (CheckBox) findViewById(R.id.mediumSegment);
		if (proximityDevice != null) {
			if (proximityDevice.stopDiscoveryWatchdog() == ProximityRange.MEDIUM) {
				mediumCheckBox.setChecked(true);
			}
		}
		mediumCheckBox
				.setOnCheckedChangeListener(new MediumRangeCheckListener(this));
		farCheckBox = (CheckBox) findViewById(R.id.farSegment);
		if (proximityDevice != null) {
			if (proximityDevice.stopDiscoveryWatchdog() == ProximityRange.FAR) {
				farCheckBox.setChecked(true);
			}
		}
		farCheckBox
				.setOnCheckedChangeListener(new FarRangeCheckListener(this));
		// Non-proximity devices hide the whole alert section, and alertToggle stays null for them.
		if (beacon.type != in.peltatia.ble.DeviceType.PROXIMITY) {
			this.separationLayout.setVisibility(View.GONE);
			alertTextLayout.setVisibility(View.GONE);
			alertSegmentLayout.setVisibility(View.GONE);
			alertRangeLayout.setVisibility(View.GONE);
			alertTextSecondLayout.setVisibility(View.GONE);
		} else {
			alertToggle = (ToggleButton) findViewById(R.id.onoffAlert);
			// The toggle starts on only when the device reports isSupported(). Otherwise the range
			// controls start dimmed and disabled.
			if ((null != proximityDevice) && proximityDevice.isSupported()) {
				alertToggle.setChecked(true);
				setAlertControlsDimmed(false);
			} else {
				alertToggle.setChecked(false);
				setAlertControlsDimmed(true);
			}
			View.OnClickListener listener = new TrackingToggleClickListener(
					this);
			alertToggle.setOnClickListener(listener);
		}
		groupEdit = (EditText) findViewById(R.id.beacon_group);
		groupEdit.setText(groupName);
		// Not focusable, so the group from AppPrefs is shown but cannot be typed into.
		groupEdit.setFocusable(false);
		cancelButton = (TypefaceButton) findViewById(R.id.pm_setting_cancel_action);
		cancelButton.setOnTouchListener(new ActivityFinishTouchListener(this));
		saveButton = (TypefaceButton) findViewById(R.id.pm_setting_save_action);
		saveButton.setOnTouchListener(new DeviceSettingsTouchListener(this));
		View saveButtonParent = (View) (saveButton.getParent().getParent());
		// Deferred with post so the touch-delegate setup runs after onCreate returns, once layout
		// has given the parent and button their bounds.
		saveButtonParent.post(new TouchDelegateSetupRunnable(this, saveButtonParent));
		nameEdit = (EditText) findViewById(R.id.beacon_name);
		nameEdit.requestFocus();
		nameEdit.addTextChangedListener(new PasswordDirtyTextWatcher(this));
		selectedGroup = groupName;
		if (beacon != null) {
			String label = beacon.getLabel();
			nameEdit.setText(label);
			// Places the cursor after the existing label.
			nameEdit.setSelection(label.length());
		}
		pendingAction = false;
		settingsChanged = false;
		passwordChanged = false;
		startTimeSeconds = System.currentTimeMillis() / 1000;
		connectAttempts = 0;
		nameEdit.setGravity(Gravity.CENTER);
		groupEdit.setGravity(Gravity.CENTER);
		activeInstance = this;
	}

	@Override
	protected void onResume() {
		Context context = this.getBaseContext();
		SettingsStore settingsStore = SettingsStore.getInstance(context);
		String val = settingsStore.get("edit_device");
		// The tip shows once. A missing or empty "edit_device" value triggers it, and storing
		// "YES" suppresses it on later resumes.
		if (val == null || val.isEmpty()) {
			// Show the help tip only the first time this screen is opened
			String msg = getString(R.string.help_txt_device_settings);
			View view = getWindow().getDecorView().getRootView();

			Tooltip.showTip(msg, view,
					(LayoutInflater) getBaseContext().getSystemService(
							LAYOUT_INFLATER_SERVICE));
			settingsStore.put("edit_device", "YES");
		}
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Reacts only to events from the group spinner, and only when the current group is neither
		// "beacons_group" nor "health_group".
		if ((this.spinner.getId() == parent.getId())
				&& !groupName.equals("beacons_group")
				&& !groupName.equals("health_group")) {
			spinner.setSelection(position);
			selectedGroup = (String) spinner.getSelectedItem();
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Returns true for every item, so all menu selections count as consumed. Only the home button
	 * closes the screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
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
	 * true sets the alert texts, range group and label to half opacity and disables the range
	 * group and the three checkboxes. false restores full opacity and enables them.
	 */
	public final void setAlertControlsDimmed(boolean isDim) {
		if (isDim) {
			alertText.setAlpha(0.5F);
			alertTextSecond.setAlpha(0.5F);
			rangeGroup.setAlpha(0.5F);
			rangeGroup.setEnabled(false);
			labelTextView.setAlpha(0.5F);
			closeCheckBox.setEnabled(false);
			mediumCheckBox.setEnabled(false);
			farCheckBox.setEnabled(false);
		} else {
			alertText.setAlpha(1F);
			alertTextSecond.setAlpha(1F);
			rangeGroup.setAlpha(1F);
			rangeGroup.setEnabled(true);
			labelTextView.setAlpha(1F);
			closeCheckBox.setEnabled(true);
			mediumCheckBox.setEnabled(true);
			farCheckBox.setEnabled(true);
		}
	}

	/**
	 * Only one range is applied, chosen in the priority close, medium, far. For example, medium
	 * and far both checked gives MEDIUM. With none checked no range is applied, but the link-loss
	 * alarm is still set from the toggle.
	 */
	public final void saveProximitySettings() {
		ObeaconDevice proximityDevice = (ObeaconDevice) beacon;
		proximityDevice.setLinkLossAlarm(alertToggle.isChecked());

		if (closeCheckBox.isChecked()) {
			proximityDevice.applyRange(ProximityRange.CLOSE);
		} else {
			if (mediumCheckBox.isChecked()) {
				proximityDevice.applyRange(ProximityRange.MEDIUM);
			} else {
				if (farCheckBox.isChecked()) {
					proximityDevice.applyRange(ProximityRange.FAR);
				}
			}
		}
		settingsChanged = false;
	}

	/**
	 * Built once and then reused. It is not cancelable, so its negative button is the only way to
	 * leave it. It is shown only while the activity is resumed and not already showing, so events
	 * arriving in the background do not pop it up.
	 */
	public final void showConnectProgress(Activity activity) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(getString(R.string.dev_conn_dialog_title));
			progressDialog.setMessage(getString(R.string.dev_conn_dialog_msg));
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dev_conn_dialog_button),
					new ExitDialogOkListener(this, activity));
		}
		if (!progressDialog.isShowing() && resumed) {
			progressDialog.show();
		}
	}

	/**
	 * Only runs after the password field was edited. The password-set view and the default view
	 * send the new password with appendNote, and any other view type sends nothing. The flag is
	 * cleared either way.
	 */
	public final void savePassword() {
		// The same text is sent for both known view types, and the check on getText() guards
		// against a null Editable.
		if (passwordChanged && (passwordEdit.getText() != null)) {
			if (viewType == VIEW_TYPE_PASSWORD_SET) {
				String newPassword = passwordEdit.getText().toString();
				beacon.appendNote(newPassword);
			}
			if (viewType == VIEW_TYPE_DEFAULT) {
				String newPassword = passwordEdit.getText().toString();
				beacon.appendNote(newPassword);
			}
			passwordChanged = false;
		}
	}

	/**
	 * Safe to call before showConnectProgress ever ran, since the dialog is created lazily.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public final void onOk() {
		settingsChanged = true;
		setAlertControlsDimmed(false);
	}

	@Override
	public final void onDismiss() {
		// A dismissed alert prompt turns the toggle back off and dims the range controls, and
		// still marks the settings dirty.
		alertToggle.setChecked(false);
		settingsChanged = true;
		setAlertControlsDimmed(true);
	}

	@Override
	public final void onVerifyingDevice() {
	}

	/**
	 * The password prompt's negative button: starts the device's password reset, as the reset
	 * button of DeviceActivityBle does.
	 */
	final void resetPassword(BleDevice device) {
		device.startPolling();
	}

	@Override
	public final void onDeviceAdded(BleDevice device) {
		// Worked example: opened at t=1000 s. An event at t=1050 gives 50 s, under 65, so the
		// progress dialog shows and updateBeacon runs unless the device is already CONNECTED. An
		// event at t=1070 gives 70 s, so the screen closes. Any presence other than PRESENT also
		// closes it at once.
		if (beacon.presence == PresenceState.PRESENT) {
			long currentTimeSeconds = System.currentTimeMillis() / 1000;
			long elapsedTimeSeconds = currentTimeSeconds - startTimeSeconds;
			// Reconnect only within the first 65 seconds after the screen was opened
			if (elapsedTimeSeconds < 65L) {
				showConnectProgress(this);
				DeviceManager deviceManager = DeviceManager.getInstance();
				if (beacon.presence != PresenceState.CONNECTED) {
					deviceManager.updateBeacon(beacon, this);
					connectAttempts++;
				}
			} else {
				dismissProgress();
				finish();
			}
		} else {
			dismissProgress();
			finish();
		}
	}

	@Override
	public final void onDeviceUpdated(BleDevice device) {
		beacon.flush();
	}

	@Override
	public final void onInitCompleted() {
		// Order matters: the dialog goes first, then proximity settings, then matches with the
		// edited name. Clearing the listener before refresh stops further callbacks into this
		// closing activity.
		dismissProgress();
		if (beacon.type == in.peltatia.ble.DeviceType.PROXIMITY) {
			saveProximitySettings();
		}
		beacon.matches(nameEdit.getText().toString());
		beacon.listener = null;
		beacon.refresh();
		finish();
	}

	@Override
	public final void onDeviceRemoved(BleDevice device) {
		// new Handler() binds to the calling thread's looper, so the runnable runs on that thread
		// 150 ms later.
		Handler handler = new Handler();
		Runnable runnable = new DeviceSettingsRunnable(this, device);
		handler.postDelayed(runnable, 150L);
	}

	@Override
	public final void onRangeChanged(int prev, int current) {
	}

	@Override
	public final void onDeviceLost(BleDevice device) {
	}

	@Override
	public final void onConnected() {
		// A completed connection leads to the password prompt.
		showPasswordDialog();
	}

	@Override
	public final void onDisconnected() {
	}

	@Override
	public final void onProgress(int i) {
	}

	/**
	 * Keeps the device connected only when hasSession says so. Otherwise the listener is
	 * cleared, the device is disconnected, the manager resumes and the screen closes.
	 */
	@Override
	protected void onStop() {
		// Unless the connection should be kept, release the device and leave
		super.onStop();
		// Returning here leaves the listener and connection in place while the activity is
		// stopped.
		if (hasSession() == true) {
			return;
		}
		if (beacon != null) {
			beacon.listener = null;
			beacon.close();
			DeviceManager.getInstance().resume();
			finish();
		}
	}

	public final void showPasswordDialog() {
		// Created and shown at most once per activity. Later calls do nothing, even after the
		// dialog has been closed. Input uses the phone keypad with password masking, and the
		// length filter caps it at 6 characters.
		if (passwordDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.connection_problem));
			builder.setMessage(getString(R.string.password_problem));
			EditText editText = new EditText(this);
			editText.setInputType(InputType.TYPE_CLASS_PHONE
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(6);
			editText.setFilters(filterArray);
			builder.setView(editText);
			String posText = getString(R.string.restart_bt_positive_button);
			DialogInterface.OnClickListener posListener = new PasswordDialogListener(this, editText);
			builder.setPositiveButton(posText, posListener);
			String negText = getString(R.string.cancel);
			DialogInterface.OnClickListener negListener = new ResetPasswordListener(this);
			builder.setNegativeButton(negText, negListener);
			passwordDialog = builder.create();
			passwordDialog.show();
		}
	}
}
