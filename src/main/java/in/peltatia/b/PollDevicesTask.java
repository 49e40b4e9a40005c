/*
 * Main-looper loop that walks the group list one row at a time for a DeviceController pass. When
 * scanPending is set it takes the row at deviceIndex. Non-beacon rows are skipped, as are devices
 * that are absent, not ready or already in the target state. Otherwise updateBeacon starts the
 * switch with the controller as callback. The task reposts itself every 400 ms, or after 100 or
 * 200 ms following a skip or a failed start. When deviceIndex reaches deviceCount it re-enables
 * the UI and quits the worker looper.
 */
package in.peltatia.b;

import android.util.Log;
import android.view.View;

import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.PresenceState;
import in.peltatia.c.BeaconItem;
import in.peltatia.c.ListItem;

final class PollDevicesTask implements Runnable {
	final DeviceController controller;
	
	PollDevicesTask(DeviceController c){
		controller = c;		
	}
	
	@Override
	public final void run() {
		if (controller.scanPending) {
			controller.attempts = 0;
			controller.scanPending = false;
			// Unhooks the previous device from the controller before moving on.
			if (controller.beacon != null)
				controller.beacon.listener = null;

			if (controller.deviceIndex >= controller.deviceCount) {
   			    // every row has been handled
				controller.fragment.deviceSwitch.setEnabled(true);
				controller.adapter.setAllEnabled(true);
				Log.i(DeviceController.TAG, "Processed all devices");
				try {
					// The pass is over: its worker looper stops (the next click starts another).
					controller.workerThread.getLooper().quit();
				}catch(Exception e){}
   			    return;
			} 
			
			controller.viewHolder = controller.adapter.getViewHolder(controller.deviceIndex);

			ListItem row = controller.adapter.getRow(controller.deviceIndex);
			if (!(row instanceof BeaconItem)) {
   				// not a beacon row, go to the next one
				controller.deviceIndex++;
   			    controller.scanPending = true;
				controller.mainHandler.postDelayed(this, 100);
   			    return;
			} 

			controller.gridCell = (BeaconItem) row;
			controller.beacon = controller.gridCell.getBeacon();

			// Stops the loop here without reposting.
			if (controller.beacon == null) {
				Log.i(DeviceController.TAG, "We seem to have reached either end of grid list," +
						" or some inconsistency, exiting anyway");
   				return;
			}
			
			if (controller.beacon.presence == PresenceState.ABSENT
					|| !controller.beacon.isReady() || controller.beacon.isPresent() == controller.checked) {
   				// nothing to switch for this device
				controller.scanPending = true;
				Log.i(DeviceController.TAG, "No device like " + controller.beacon.getLabel());
			} else {
				Log.i(DeviceController.TAG, "Will switch device " + controller.beacon.getLabel());
				DeviceManager manager = DeviceManager.getInstance();

				if (controller.viewHolder != null) {
					controller.viewHolder.progressBar.setVisibility(View.VISIBLE);
					controller.viewHolder.progressBar.start();
					controller.viewHolder.toggle.setEnabled(false);
					controller.adapter.notifyDataSetChanged();
				}
				
    			// the state does not match
				controller.gridCell.setSelected(true);
				
    			// reset the reconnect state for this device
				controller.reconnects = 0;
				controller.abandoned = false;
				controller.finished = false;
				
				Log.i(DeviceController.TAG, "Will tryToConnect device " + controller.beacon.getLabel());
				controller.beacon.listener = controller.self;
				boolean result = manager.updateBeacon(controller.beacon, controller.self);
				if (!result) {
					Log.i(DeviceController.TAG, "tryToReconnect FAILED");
					// When the start fails, the index moves on and the device is closed out as
					// abandoned at once.
					controller.deviceIndex++;
					controller.abandoned = true;
					controller.scanPending = true;
					// The index is already moved on; finishPass takes the holder of the row before it.
					controller.finishPass();
					controller.mainHandler.postDelayed(this, 200);
					return;
				}
				
				// Start time in seconds, which onDeviceAdded compares against its 65-second retry
				// window.
				controller.connectTime = System.currentTimeMillis() / 1000;
			}
			controller.deviceIndex++;
			
		}
		
		// While a device is in progress, attempts grows once per tick; past 100 ticks of 400 ms,
		// roughly 40 seconds, the device is abandoned.
		if (controller.attempts++ > 100) {
           	controller.abandoned = true;
           	controller.scanPending = true;
           	controller.finishPass();
		}
		Log.i(DeviceController.TAG, "Respawn next: " + String.valueOf(controller.deviceIndex));

		controller.mainHandler.postDelayed(this, 400);
		
	}
}
