/*
 * Worker-thread task that sets the controller's current beacon to the requested on or off state.
 */
package in.peltatia.b;

final class SetBeaconStateTask implements Runnable {
	final DeviceController controller;
	final Boolean state;
	
	SetBeaconStateTask(DeviceController c, Boolean s){
		controller = c;
		state = s;
	}
	@Override
	public final void run() {
		controller.beacon.setActive(state);
		controller.beacon.setActive(state);
	}

}
