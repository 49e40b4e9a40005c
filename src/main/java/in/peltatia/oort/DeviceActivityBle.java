/*
 * Manages the connection to one BLE device, named by the "beacon_uuid" extra and looked up in
 * DeviceManager. onResume makes this activity the device's callback and, unless the device is
 * already connected or connecting or is a ScaleDevice, starts a connect through updateBeacon
 * behind a progress dialog. Later callbacks change the dialog's message, retry within 65 seconds
 * of the last stamped attempt, schedule a rediscovery after a removal, and ask for a numeric
 * password once connected. onPause (when ownsConnection is set) and onStop (when there is no
 * session) detach the callback, cancel any pending retry and close an active or pending link.
 */
package in.peltatia.oort;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.Menu;
import android.widget.EditText;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.BleService;
import in.peltatia.ble.DeviceCallback;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.PresenceState;
import in.peltatia.ble.ScaleDevice;

public class DeviceActivityBle extends CommonActivity implements DeviceCallback {
		private static final String TAG = DeviceActivityBle.class.getSimpleName();
	protected BleDevice beacon;
	/**
	 * Set once onCreate finds the device; after clearConnectingFlag resets it, onPause leaves the
	 * listener and the link alone.
	 */
	protected boolean ownsConnection;
	protected String beaconUuid;
	/**
	 * Gates showConnectingDialog so the dialog is shown only while the activity is in front.
	 */
	protected boolean resumed;
	/**
	 * When true, the next onDeviceUpdated stops polling once before flushing.
	 */
	protected boolean needsReset;
	boolean exiting;
	BleService bleService;

	private final ServiceConnection serviceConnection = new DeviceServiceConnection(this);
	
	/**
	 * Whole seconds since the epoch, stamped when a connect starts; onDeviceAdded measures its
	 * 65-second retry window from here.
	 */
	private long lastConnectAttempt;
	/**
	 * Reset to 0 on each resume and raised by one for each retry in onDeviceAdded.
	 */
	int reconnectAttempts;
	private Handler reconnectHandler;
	private Runnable reconnectRunnable;

	/**
	 * Only one error dialog is kept, and any previous one is cancelled before it is replaced.
	 */
	AlertDialog deviceErrorDialog;
	AlertDialog outOfRangeDialog;
	AlertDialog passwordDialog;
	final DeviceActivityBle self = this;
	ProgressDialog progressDialog;

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
    	updateTitlePadding();
    	return true;
  	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beaconUuid = getIntent().getStringExtra("beacon_uuid");
		DeviceManager beaconsManager = DeviceManager.getInstance();
		// Without the extra, beacon stays null, so onResume, onPause and onStop skip all device
		// work.
		if (beaconUuid == null)
			return;
		beacon = beaconsManager.getDeviceByName(beaconUuid);
        // Closes the screen when the name is unknown or the entry has no underlying device.
        if(beacon == null){
            finish();
        }else if(beacon.device == null){
            finish();
        }else{
		    needsReset = false;
		    ownsConnection = true;
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.resumed = true;
		if (this.beacon != null) {
			this.beacon.listener = this;
			DeviceManager beaconsManager = DeviceManager.getInstance();
			reconnectAttempts = 0;
			// If the device is already connecting, only the dialog is shown; if it is already
			// connected, nothing starts and the state is logged.
			if ((this.beacon.presence == PresenceState.CONNECTED)
					|| (this.beacon.presence == PresenceState.CONNECTING)) {
				if (this.beacon.presence == PresenceState.CONNECTING) {
					this.showConnectingDialog(self);
				}else{
					Log.e(TAG, "Not connecting cause: "+ this.beacon.presence.toString());
				}
			}else{
				Log.e(TAG, "Will attempt connection: "+this.beacon.tag.toString() + " <"+this.beacon.getLabel()+">");
				// A ScaleDevice gets neither a connect attempt nor the dialog here.
				if (!(this.beacon instanceof ScaleDevice)) {
					this.showConnectingDialog(self);
					// Opens a fresh retry window before the connect begins.
					lastConnectAttempt = System.currentTimeMillis() / 1000L;
					beaconsManager.updateBeacon(this.beacon, self);
				}
			}
			this.setActionBarTitle(this.beacon.getLabel());
		}
		updateTitlePadding();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.resumed = false;
		if ((this.beacon != null) && (this.ownsConnection)) {
			this.beacon.listener = null;
			cancelReconnect();
			// Only an active or pending link is closed.
			if ((this.beacon.presence == PresenceState.CONNECTED)
					|| (this.beacon.presence == PresenceState.CONNECTING))
				this.beacon.close();
		}
		dismissConnectingDialog();
		progressDialog = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs only when hasSession() is false, and then it detaches and closes a connected or
		// connecting device whatever ownsConnection says.
		if (!hasSession())
			if (this.beacon != null)
				if ((this.beacon.presence == PresenceState.CONNECTED)
						|| (this.beacon.presence == PresenceState.CONNECTING)) {
					cancelReconnect();
					this.beacon.listener = null;
					this.beacon.close();
				}
	}

	public void onVisibilityChanged(boolean isVisible) {
	}

	@Override
	protected String getTitleText() {
		if (this.beacon != null) {
			return this.beacon.getLabel();
		}
		// Empty title when there is no device.
		return "";
	}

	public final void clearConnectingFlag() {
		this.ownsConnection = false;
	}

	/**
	 * Starts a new connection attempt as onResume does: the progress dialog, a fresh 65-second
	 * retry window, then the connect.
	 */
	final void connectDevice(BleDevice device) {
		showConnectingDialog(self);
		lastConnectAttempt = System.currentTimeMillis() / 1000L;
		DeviceManager.getInstance().updateBeacon(device, self);
	}

	/**
	 * Releases the device before the screen closes: a pending retry, the connecting dialog, the
	 * listener and an open link.
	 */
	final void cleanUp() {
		cancelReconnect();
		dismissConnectingDialog();
		if (this.beacon != null) {
			this.beacon.listener = null;
			if ((this.beacon.presence == PresenceState.CONNECTED)
					|| (this.beacon.presence == PresenceState.CONNECTING))
				this.beacon.close();
		}
	}

	public final void showConnectingDialog(Activity activity) {
		// The dialog is built once and reused until dismissConnectingDialog nulls it.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(activity);
			this.progressDialog.setTitle(getString(R.string.dev_conn_dialog_title));
			this.progressDialog.setMessage(getString(R.string.dev_conn_dialog_msg));
			this.progressDialog.setCancelable(false);
			// The negative button gets both this activity and the caller's activity.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dev_conn_dialog_button),
					new FinishOnClickListener(self, activity));
		}
		// The dialog may be built while the activity is paused, but it is shown only while resumed
		// and not already visible.
		if ((this.resumed) && (!this.progressDialog.isShowing())) {
			this.progressDialog.show();
		}
	}

	@Override
	public void onProgress(int progressValue) {
	}

	@Override
	public void onRangeChanged(int rangeValue, int connectionDropCount) {
	}

	private void cancelReconnect() {
		// Cancels a pending rediscovery and clears both fields, so a repeated call does nothing.
		if ((this.reconnectHandler != null) && (this.reconnectRunnable != null)) {
			this.reconnectHandler.removeCallbacks(this.reconnectRunnable);
			this.reconnectHandler = null;
			this.reconnectRunnable = null;
		}
	}

	public final void dismissConnectingDialog() {
		if (this.progressDialog != null) {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			this.progressDialog = null;
		}
	}

	private void showConnectingMessage(Activity activity, String message) {
		// Makes sure the dialog exists before setting its text; while paused, the dialog is built
		// but stays hidden.
		if (this.progressDialog == null)
			showConnectingDialog(activity);
		this.progressDialog.setMessage(message);
	}

	public final void showPasswordDialog() {
		// A non-null passwordDialog blocks a second one from being built.
		if (this.passwordDialog == null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(self);
			alertDialogBuilder.setTitle(getString(R.string.connection_problem));
			alertDialogBuilder.setMessage(getString(R.string.password_problem));
			final EditText input = new EditText(self);
			// Input is limited to the digits 0-9 on a number keyboard, with at most 6 characters.
			KeyListener keyListener = DigitsKeyListener.getInstance("0123456789");
			input.setKeyListener(keyListener);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			int maxLength = 6;
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			input.setFilters(FilterArray);
			alertDialogBuilder.setView(input);
			// Only the positive button's listener is given the input field to read.
			alertDialogBuilder.setPositiveButton(getString(R.string.restart_bt_positive_button),
					new PasswordDialogListener2(self, input));
			alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
					new RetryConnectListener(self));
			alertDialogBuilder.setNeutralButton(getString(R.string.tutorial),
					new ResetPasswordTutorialListener(self));
			this.passwordDialog = alertDialogBuilder.create();
			this.passwordDialog.show();
		}
	}

	@Override
	public final void onVerifyingDevice() {
		showConnectingMessage(self, getString(R.string.dev_conn_dialog_mesage_verify));
		if(this.beacon != null){
			this.setActionBarTitle(this.beacon.getLabel());
		}

	}

	@Override
	public final void onInitCompleted() {
		// Initialization finished, so the dialog goes and the visibility hook runs.
		dismissConnectingDialog();
		onVisibilityChanged(true);
	}

	@Override
	public final void onDeviceRemoved(final BleDevice beaconsDevice) {
		Log.i(TAG, "DeviceController: Device Failed to connect, willattempt reconnect");
		// Each removal replaces any pending retry with a new ActivityDiscoverRunnable for the
		// removed device, posted 150 ms later on a Handler for the current thread.
		showConnectingDialog(self);
		cancelReconnect();
		reconnectHandler = new Handler();
		reconnectHandler.postDelayed(reconnectRunnable = new ActivityDiscoverRunnable(self,
				beaconsDevice), 150L);
	}

	@Override
	public final void onDeviceAdded(BleDevice beaconsDevice) {
		// Checks the presence of this screen's own device, not of the device passed in.
		if (beacon.presence == PresenceState.PRESENT) {
			// Retries do not restamp lastConnectAttempt. For example, with an attempt stamped at
			// 1000 s, a callback at 1064 s gives 64 and reconnects, while one at 1065 s gives 65
			// and shows the failure dialog.
			long noOfElapsedSecondsSinceLastConnectAttempt = System.currentTimeMillis() / 1000L
					- this.lastConnectAttempt;
			// keep retrying for a while after the first connect attempt before giving up
			if (noOfElapsedSecondsSinceLastConnectAttempt < 65L) {
				Log.i(TAG, "DeviceController: Device Disconnected, willattempt reconnect");
				showConnectingDialog(self);
				DeviceManager beaconsManager = DeviceManager.getInstance();
				// No new connect starts if the device has meanwhile connected.
				if (this.beacon.presence != PresenceState.CONNECTED) {
					beaconsManager.updateBeacon(this.beacon, self);
					this.reconnectAttempts++;
				}
			} else {
				dismissConnectingDialog();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(self);
				alertDialogBuilder.setMessage(getString(R.string.device_connection_failed));
				alertDialogBuilder.setNegativeButton(getString(R.string.message_box_cancel),
						new CancelAndExitListener(self));
				alertDialogBuilder.setPositiveButton(getString(R.string.message_box_ok),
						new ConnectOnClickListener(self));
				if (this.deviceErrorDialog != null)
					this.deviceErrorDialog.cancel();
				this.deviceErrorDialog = alertDialogBuilder.create();
				this.deviceErrorDialog.show();
			}
		} else {
			// Any presence other than PRESENT counts as out of range, and the dialog cannot be
			// dismissed without its button.
			dismissConnectingDialog();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(self);
			alertDialogBuilder.setMessage(getString(R.string.device_out_of_range)).setCancelable(false)
					.setPositiveButton(getString(R.string.edit_group_alert_group_exist_positive_button),
							new CancelAndFinishListener(self));
			if (this.deviceErrorDialog != null)
				this.deviceErrorDialog.cancel();
			this.deviceErrorDialog = alertDialogBuilder.create();
			this.deviceErrorDialog.show();
		}
	}

	@Override
	public final void onDeviceUpdated(BleDevice device) {
		showConnectingMessage(self, getString(R.string.dev_conn_dialog_init_dev));
		// The polling stop runs once, and flush follows on every update.
		if (this.needsReset) {
			device.stopPolling();
			this.needsReset = false;
		}
		device.flush();
	}

	@Override
	public void onDeviceLost(BleDevice device) {
	}

	@Override
	public final void onConnected() {
		// Each connect leads to the password prompt, unless one was already built.
		showPasswordDialog();
	}

	@Override
	public void onDisconnected() {
		dismissConnectingDialog();
	}

}
