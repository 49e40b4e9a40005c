/*
 * Base activity that puts a custom title view and action button into the support action bar and
 * watches the Bluetooth adapter state. onCreate registers a state-change receiver, builds a dialog
 * asking to turn Bluetooth on, and creates a runnable that scheduleBluetoothCheck posts to the
 * main-thread handler. onResume queues that check when the adapter is off, and onPause cancels the
 * dialog and any queued check. Subclasses supply the title through getTitleText.
 */
package in.peltatia.ui.custom;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.peltatia.ble.DeviceManager;
import in.peltatia.oort.R;

public abstract class CustomActionBarActivity extends ActionBarActivity {
	
	protected TextView titleView;
	protected Button actionButton;
	
	DeviceManager bluetoothManager;
	boolean retryPending = false;
	AlertDialog bluetoothOffDialog = null;
	Runnable bluetoothRetryTask;
	Handler mainHandler = null;
	/**
	 * True between onResume and onPause.
	 */
	boolean isResumed = false;
	/**
	 * Set once onPrepareOptionsMenu finds the settings item; this class never clears it.
	 */
	protected boolean hasSettingsItem = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onResume and scheduleBluetoothCheck post to this handler, and onPause removes from it.
		mainHandler = new Handler(Looper.getMainLooper());
		
		f_();
		bluetoothManager = DeviceManager.getInstance();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar();
		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(
			R.color.actionbar_background)));

		IntentFilter bluetoothStateFilter = new IntentFilter(
			BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered here and unregistered in onDestroy; the receiver field is already set,
		// because field initializers run before onCreate.
		registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);

		// Gravity 0 for the layout params of the custom view.
		ActionBar.LayoutParams defaultParams = new ActionBar.LayoutParams(
			0);
		// A NullPointerException from this call is only printed.
		try {getSupportActionBar().setDisplayShowCustomEnabled(true);}
		catch (NullPointerException e) {e.printStackTrace();}

		final View v = getLayoutInflater().inflate(R.layout.action_bar_title, null);

		// The title view, action button, Bluetooth dialog and retry task are created only in this
		// branch, and the methods that use them assume it ran.
		if (v != null) {
			actionButton = (Button) v
				.findViewById(R.id.ab_title_2);
			actionButton.setText(getString(R.string.action_bar_button));
			titleView = (TextView) v.findViewById(R.id.actionbarTitle);
			titleView.setOnClickListener(new DrawerToggleListener(this));
			getSupportActionBar().setCustomView(v, defaultParams);
			// getTitleText runs inside super.onCreate of a subclass, so it cannot rely on state
			// the subclass sets after that call.
			setActionBarTitle(getTitleText());
			updateTitlePadding();
			// One listener serves both dialog buttons.
			DialogButtonListener dialogBtnListener = new DialogButtonListener(this);
			bluetoothOffDialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.bt_alert_isoff))
				.setPositiveButton(
					getString(R.string.bt_alert_isoff_positive_Btn),
					dialogBtnListener)
				.setNegativeButton(
					getString(R.string.bt_alert_isoff_negative_btt),
					dialogBtnListener).create();
			bluetoothRetryTask = new ShowDialogRunnable(this);
		}
	}

	/**
	 * A null title shows as empty text; the whole title gets the regular custom typeface and the
	 * title color.
	 */
	public final void setActionBarTitle(final String title) {
		final SpannableString spannabaleTitle = new SpannableString((title!=null) ? title : "");
		final CustomTypefaceSpan customSpan = new CustomTypefaceSpan(this,
			getString(R.string.font_regural_name));
		spannabaleTitle.setSpan(customSpan, 0, spannabaleTitle.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(spannabaleTitle);
		titleView.setTextColor(getResources().getColor(
			R.color.activity_bar_title_txt_color));
	}
	
	
	protected abstract String getTitleText();

	public final void setActionButtonListener(final View.OnClickListener onClickListener) {
		actionButton.setOnClickListener(onClickListener);
	}

	public final void showActionButton() {actionButton.setVisibility(View.VISIBLE);}
	public final void hideActionButton() {actionButton.setVisibility(View.GONE);}
	
	/**
	 * Shifts the title left by the width of the back icon and pulls it back by the width of the
	 * settings icon when that item exists. With both icons 48 px wide, the padding is -48 without
	 * settings and 0 with it.
	 */
	public final void updateTitlePadding() {
		Resources resources = getResources();
		int padding = -resources.getDrawable(R.drawable.btn_back_black).getIntrinsicWidth();
		if (hasSettingsItem) {
			padding = padding + resources.getDrawable(R.drawable.btn_settings_black).getIntrinsicWidth();
		}
		titleView.setPadding(padding, 0, 0, 0);
	}
	
	private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bluetoothStateReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		// A fresh resume drops any pending retry flag before checking again.
		retryPending = false;
		int status = bluetoothManager.getBluetoothState();
		// Only a fully off adapter queues the check; the turning-on and turning-off states do not.
		if (status == BluetoothAdapter.STATE_OFF) {
			scheduleBluetoothCheck();
		}
	}
	
	/**
	 * Queues the retry 1500 ms later only when the manager is missing or not resetting, on mainHandler,
	 * where onPause and the Bluetooth-on broadcast remove it.
	 */
	public final void scheduleBluetoothCheck() {
		if (this.bluetoothManager == null || !this.bluetoothManager.isResetting()) {
			mainHandler.postDelayed(this.bluetoothRetryTask, 1500);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs on each menu preparation; finding the settings item recomputes the title padding,
		// and returning true keeps the menu shown.
		if (menu.findItem(R.id.action_settings) != null) {
			hasSettingsItem  = true;
			updateTitlePadding();
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		// Dismisses the Bluetooth prompt and drops queued checks, so neither appears while the
		// activity is paused.
		if (bluetoothOffDialog != null) {
			bluetoothOffDialog.cancel();
		}
		if (bluetoothRetryTask != null && mainHandler != null) {
			mainHandler.removeCallbacks(bluetoothRetryTask);
		}
	}
	
	/** Positive button of the Bluetooth-off dialog: switches Bluetooth on. */
	final void onDialogPositiveClick() {
		bluetoothManager.getService().enableBluetooth();
	}

	/**
	 * Reapplies the title text and padding.
	 */
	public final void resetActionBar() {
		setActionBarTitle(getTitleText());
		updateTitlePadding();
	}

	/**
	 * The single button of the dialog has no listener, so tapping it only dismisses the dialog.
	 */
	public final void showRestartDialog() {
		// The restart prompt is skipped when the manager switches Bluetooth on.
		if (!bluetoothManager.enableBluetooth()) {
			new AlertDialog.Builder(this).setMessage(
				getString(R.string.bt_error_restart_device))
				.setPositiveButton(
					getString(R.string.restart_bt_positive_button),
					null).show();
		}
	}
}
