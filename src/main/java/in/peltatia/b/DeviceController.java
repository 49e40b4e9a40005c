/*
 * Drives one pass over the group list for each toggle click. onClick resets the pass state, starts
 * a fresh worker HandlerThread and schedules PollDevicesTask on the main looper, which walks the
 * rows by deviceIndex. For each device that needs switching, DeviceManager.updateBeacon is started
 * with this object as the callback. The callbacks then post SetBeaconStateTask to the worker,
 * retry the connection or call finishPass. The package-private fields are the state shared with
 * PollDevicesTask, FinishTask and SetBeaconStateTask.
 */
package in.peltatia.b;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceCallback;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.PresenceState;
import in.peltatia.c.BeaconItem;
import in.peltatia.c.DeviceGridAdapter;
import in.peltatia.c.GridViewHolder;
import in.peltatia.oort.GroupsListFragment;
import in.peltatia.oort.R;

import java.util.Random;

/**
 * Switches every beacon of the grid to the state of the clicked toggle,
 * one device after another.
 */
public class DeviceController implements View.OnClickListener, DeviceCallback {

	static final String TAG = DeviceController.class.getSimpleName();

	BeaconItem gridCell;
	BleDevice beacon;
	DeviceGridAdapter adapter;
	GroupsListFragment fragment;
	Activity activity;
	/**
	 * reconnects counts retries of the current device; deviceIndex is the next row to visit out of
	 * deviceCount; attempts counts poll ticks while a device is in progress.
	 */
	int reconnects, deviceCount, deviceIndex, attempts;
	long connectTime;
	/**
	 * finished stops finishPass from running twice for one device. abandoned marks a device as
	 * given up, which lets finishPass end it without the target state. scanPending tells the poll
	 * task to move to the next row.
	 */
	boolean checked, scanPending, finished = false, abandoned = false;
	Handler mainHandler;
	DeviceController self;
	GridViewHolder viewHolder;
	HandlerThread workerThread;
	private Handler workerHandler;
	
	private final Runnable finishTask;
	private final Runnable pollTask = new PollDevicesTask(this);
	public DeviceController(GroupsListFragment f, Activity a) {
		this.fragment = f;
		this.activity = a;
		this.reconnects = 0;
		this.mainHandler = new Handler(Looper.getMainLooper());
		self = this;

		finishTask = new FinishTask(this);
	}

	@Override
	public final void onVerifyingDevice() {
		Log.i(TAG, "DeviceController: beaconDidConnect haa");
	}
	@Override
	public final void onDeviceAdded(BleDevice b) {
		Log.i(TAG, "DeviceController: did beaconDidDisconnect");
		// Acts only while the device still differs from the target and has not been given up; a
		// beacon not in the PRESENT state is abandoned at once.
		if (b.isPresent() != this.checked && !this.abandoned) {
			if (this.beacon.presence == PresenceState.PRESENT) {
				// Retries are allowed only within 65 seconds of connectTime and while reconnects
				// is 0 to 5, which gives six tries; past either limit the device is abandoned.
				if (System.currentTimeMillis() / 1000 - this.connectTime < 65) {
					if (this.reconnects > 5) {
						Log.i(TAG, " DeviceController: connection limit acheved");
						this.abandoned = true;
						this.finishPass();
					} else {
						Log.i(TAG, "DeviceController: Device Disconnected, willattempt reconnect");
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!DeviceManager.getInstance().updateBeacon(this.beacon, b.listener)) {
							this.abandoned = true;
							this.finishPass();
						}
						this.reconnects++;
					}
				} else {
					Log.i(TAG, " DeviceController: time limit for beacon reconect acheved");
					this.abandoned = true;
					this.finishPass();
				}
			} else {
				Log.i(TAG, "DeviceController: !!!!!!!!!! device not present");
				this.abandoned = true;
				this.finishPass();
			}
		}
	}
	
	@Override
	public final void onDeviceUpdated(BleDevice b) {
		Log.i(TAG, "DeviceController: Device DidDiscover");
		if (b.hasPayload()) {
			// Once the device reports a payload, the state write goes to the front of the worker
			// queue, and finishTask is a 600 ms fallback that ends the device if no later callback
			// does.
			workerHandler.postAtFrontOfQueue(new SetBeaconStateTask(this, this.checked));
			this.mainHandler.postDelayed(this.finishTask,600);
		}
	}
	
	@Override
	public final void onDeviceLost(BleDevice b) {
		Log.i(TAG, "DeviceController: beaconDidUpdateState");
		// The device now matches the requested state, so it is closed and the pass for it ends.
		if (b.isPresent() == this.checked) {
			b.close();
			this.finishPass();
		}
	}

	@Override
	public final void onDeviceRemoved(BleDevice b) {
		this.finishPass();
	}

	@Override
	public final void onDisconnected() {
	}
	
	@Override
	public final void onRangeChanged(int l, int u) {
	}
	
	@Override
	public final void onConnected() {
		// Shows the bad password toast and gives up on the device: reconnects is pushed past the
		// retry limit and finishPass runs with abandoned set.
		if (fragment != null)
			Toast.makeText(fragment.getActivity(), R.string.bad_password_toast, Toast.LENGTH_SHORT).show();
			
		this.reconnects = 6; // above the reconnect limit
        this.abandoned = true;
        this.finishPass();
	}
	
	@Override
	public final void onProgress(int p) {
	}
	
	@Override
	public final void onInitCompleted() {
	}

	@Override
	public void onClick(View v) {
		DeviceManager.getInstance();
		
		Log.i(TAG, "DeviceController: OnCick in main view");
		this.checked = ((ToggleButton) v).isChecked();
		this.deviceIndex = 0;
		fragment.deviceSwitch.setEnabled(false);
		this.scanPending = true;
		this.beacon = null;
		this.viewHolder = null;		
		this.attempts = 0;
		this.adapter = fragment.getAdapter();
		this.deviceCount = this.adapter.getGroupCount();
		// Each pass gets its own worker, since the previous pass quit its looper.
		// The random number keeps worker thread names apart between controllers.
		Random r = new Random();
		int randomId = r.nextInt(1000);

		workerThread = new HandlerThread("GMy-Background-Handler" + String.valueOf(randomId));
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
		// Polling starts 10 ms later on the main looper; all rows stay disabled until the poll
		// task reaches the end of the list.
		mainHandler.postDelayed(this.pollTask, 10);
		adapter.setAllEnabled(false);

		String countMessage = "count of devices " + String.valueOf(adapter.getCount());
		Log.i(TAG, countMessage);
	}
	
	public final void finishPass(){
		// only finish once the device reached the requested state or was given up
		if (this.beacon.isPresent() == this.checked || this.abandoned) {
			// A second call for the same device, from finishTask and from a callback, returns
			// here; PollDevicesTask clears finished before the next device.
			if (this.finished == true)
				return;
           	this.finished = true;
           	this.abandoned = true;
           	// Cancels the pending 600 ms fallback so it cannot run finishPass again.
           	this.mainHandler.removeCallbacks(this.finishTask);
			Log.i(TAG, "After Conection ");
			if (beacon != null) beacon.close();
			
			// deviceIndex is already moved past the device, so its holder is the previous row's.
			this.viewHolder = adapter.getViewHolder(this.deviceIndex - 1);
			if (this.viewHolder != null) {
				this.viewHolder.toggle.setEnabled(true);
				if (beacon.isPresent()) {
					this.viewHolder.valueView.setText("on");
				} else {
					this.viewHolder.valueView.setText("off");
				}
				
				this.viewHolder.progressBar.setVisibility(View.INVISIBLE);
				this.viewHolder.progressBar.stop();
				this.viewHolder.toggle.setChecked(beacon.isPresent());
			}
			if (this.gridCell != null)
				this.gridCell.setSelected(false);

			// Lets the next poll tick move on to the next row.
			this.scanPending = true;
			adapter.notifyDataSetChanged();
			this.reconnects = 0;
		}
	}

}
