/*
 * Drives one on/off toggle of a BLE device from a grid tile. onClick saves the device's presence
 * in initialState, asks DeviceManager.updateBeacon to connect with this object as callback,
 * disables the grid and starts a background HandlerThread. A payload in onDeviceUpdated queues a
 * SetOnOffRunnable there to write the opposite state, and CheckStateRunnable later calls
 * finishConnection on the main handler. Removal reports reach onDeviceAdded, which reconnects
 * within time and count limits. finishConnection restores the tile and grid once the state flips
 * or giveUp is set.
 */
package in.peltatia.oort;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

import in.peltatia.c.BeaconItem;
import in.peltatia.c.DeviceGridAdapter;
import in.peltatia.c.GridViewHolder;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceCallback;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.PresenceState;

public class DeviceController implements View.OnClickListener, DeviceCallback {

    static final String TAG = DeviceController.class.getSimpleName();

    private final Fragment fragment;
    Activity activity;
    /**
     * Reconnects tried since the last onClick; onDeviceAdded gives up once it exceeds 5.
     */
    private int retryCount;
    BeaconItem switchControl;
    HandlerThread backgroundThread;
    Handler mainHandler;
    DeviceGridAdapter listAdapter;
    Runnable checkRunnable;
    private Handler backgroundHandler;
    private long connectStartTime;
    BleDevice beacon;
    /**
     * Presence at tap time; the attempt succeeds when isPresent() becomes the opposite of this.
     */
    boolean initialState;
    boolean giveUp = false;
    /**
     * Set when finishConnection has restored the UI, so repeated calls from checks and callbacks
     * do nothing until the next onClick.
     */
    boolean finished = false;
    GridViewHolder views;

    public DeviceController(GridViewHolder views, Activity activity, Fragment frag, DeviceGridAdapter list, final BeaconItem beaconItem) {
        this.views = views;
        fragment = frag;
        this.activity = activity;
        listAdapter = list;
        switchControl = beaconItem;
        retryCount = 0;
        mainHandler = new Handler();
        checkRunnable = new CheckStateRunnable(this);
    }

    @Override
    public final void onVerifyingDevice() {
        Log.i(TAG, "DeviceController: beaconDidConnect haa");
    }

    @Override
    public final void onDeviceAdded(BleDevice beacon) {
        // Acts only while the device still shows initialState (isPresent() != !initialState is the
        // same as isPresent() == initialState) and the attempt has not been abandoned.
        if (beacon.isPresent() != !initialState && !giveUp) {

            if (this.beacon.presence == PresenceState.PRESENT) {
                // Example: started at 1000 s and called at 1066 s gives 66, past the 65 s limit,
                // so the else branch below gives up.
                final long timeout = 65; //Seconds
                long connectTime = System.currentTimeMillis() / 1000 - connectStartTime;
                if (connectTime < timeout) {
                    // retryCount rises by one per reconnect, so up to six reconnects (counts 0 to
                    // 5) are made; the next call sees 6 and gives up.
                    if (retryCount > 5) {
                        giveUp = true;
                        Log.i(TAG, " DeviceController: connection limit acheved");
                        finishConnection();

                    } else {  // device is there... but disconnected...
                        Log.i(TAG, "DeviceController: Device Disconnected, willattempt reconnect");
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!DeviceManager.getInstance().updateBeacon(this.beacon, this)) {
                            giveUp = true;
                            finishConnection();
                        }
                        retryCount++;
                    }
                } else {
                    Log.i(TAG, " DeviceController: time limit acheved");
                    giveUp = true;
                    finishConnection();
                }
            } else {
                Log.i(TAG, " DeviceController: !!!!!!!!!!AFTER BERDS OUT OF RANGE " + this.beacon.presence);
                giveUp = true;
                finishConnection();
            }
        }
    }

    @Override
    public final void onInitCompleted() {

    }

    @Override
    public final void onDeviceUpdated(BleDevice beacon) {
        Log.i(TAG, "DeviceController: Device DidDiscover");
        if (beacon.hasPayload()) {
            // Requests the opposite of the presence seen at tap time; posting at the front of the
            // background queue makes this write run before anything else waiting there.
            Boolean nextState = !initialState;
            backgroundHandler.postAtFrontOfQueue(new SetOnOffRunnable(this, nextState));
            // A check also goes out 700 ms from now; SetOnOffRunnable posts another after its
            // write, and finishConnection ignores any that arrive before the state flips.
            mainHandler.postDelayed(checkRunnable, 700);
        }
    }

    @Override
    public final void onDeviceRemoved(BleDevice beacon) {
        // The new Handler uses the calling thread's Looper, so the removal reaches onDeviceAdded
        // on that same thread after 150 ms.
        new Handler().postDelayed(new ControllerDiscoverRunnable(this, beacon), 150);

    }

    @Override
    public final void onDeviceLost(BleDevice beacon) {
        Log.i(TAG, "beaconDidUpdateState " + beacon.isPresent() + " ?= " + (initialState));

        if (beacon.isPresent() == !initialState) {
            Log.i(TAG, "beaconDidUpdateState will disconnect");
            beacon.close();
            finishConnection();
        } else {
            Log.e(TAG, "beaconDidUpdateState will NOT disconnect");
        }
    }

    @Override
    public final void onConnected() {
        if (fragment != null) {
            Toast.makeText(fragment.getActivity(), "Bad Password for beacon", Toast.LENGTH_SHORT).show();
        }
        // Pushing retryCount past the limit and setting giveUp ends the attempt regardless of
        // device state and stops any further reconnects.
        retryCount = 6;
        giveUp = true;
        finishConnection();
    }

    @Override
    public final void onDisconnected() {

    }

    @Override
    public final void onProgress(int percent) {

    }

    @Override
    public final void onRangeChanged(int quality, int rssi) {
    }

    @Override
    public void onClick(View v) {

        final DeviceManager manager = DeviceManager.getInstance();
        this.switchControl.setSelected(true);
        beacon = this.views.beacon;


        if (manager.updateBeacon(beacon, this)) {

            listAdapter.setAllEnabled(false);

            connectStartTime = System.currentTimeMillis() / 1000;

            initialState = beacon.isPresent();
            if (fragment instanceof GroupsListFragment) {
                ((GroupsListFragment) fragment).deviceSwitch.setEnabled(false);
            }
            Log.i(TAG, "DeviceController: OnCick in main view");

            finished = false;

            Random r = new Random();

            final int suffix = r.nextInt(1000);
            backgroundThread = new HandlerThread("My-Background-Handler" + suffix);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
            views.rowView.setEnabled(false);
            giveUp = false;
            this.retryCount = 0;
            this.views.progressBar.setVisibility(View.VISIBLE);
            views.progressBar.start();
            views.toggle.setEnabled(false);
        } else {
            // Refused request: ends at once, and giveUp lets finishConnection run although the
            // state never changed.
            giveUp = true;
            this.switchControl.setSelected(false);
            finishConnection();
        }

    }

    public final void finishConnection() {
        // Proceeds only when presence is now the opposite of initialState or the attempt was
        // abandoned, so an early check does nothing.
        if ((beacon.isPresent() == !(initialState)) || giveUp) {
            if (!finished) {
                finished = true;
                mainHandler.removeCallbacks(checkRunnable);
                giveUp = true;
                beacon.close();
                switchControl = (BeaconItem) listAdapter.getRow(this.switchControl.holder.rowIndex);
                Log.i(TAG, "DeviceController: After connection");
                if (fragment instanceof GroupsListFragment) {
                    ((GroupsListFragment) fragment).updateSwitchState();
                    ((GroupsListFragment) fragment).deviceSwitch.setEnabled(true);
                }
                if (giveUp)
                    beacon.close();
                listAdapter.setAllEnabled(true);
                switchControl.setSelected(false);
                // The tile shows on or off by the device's presence at this moment, not by the
                // state that was requested.
                if (beacon.isPresent()) {
                    views.rowView.setEnabled(true);
                    views.toggle.setEnabled(true);
                    views.progressBar.setVisibility(View.INVISIBLE);
                    views.valueView.setText(activity.getString(R.string.tile_text_on));
                    views.progressBar.stop();
                    views.toggle.setChecked(true);
                } else {
                    views.rowView.setEnabled(true);
                    views.toggle.setEnabled(true);
                    views.progressBar.setVisibility(View.INVISIBLE);
                    views.valueView.setText(activity.getString(R.string.tile_text_off));
                    views.progressBar.stop();
                    views.toggle.setChecked(false);
                }

                backgroundHandler = null;
                this.listAdapter.notifyDataSetChanged();
                try {
                    // quit() discards any messages still queued on the background thread and ends
                    // the thread started in onClick.
                    backgroundThread.getLooper().quit();
                } catch (Exception e) {
                }  // the background thread is not created when the connection never started
            }
        }

    }

}
