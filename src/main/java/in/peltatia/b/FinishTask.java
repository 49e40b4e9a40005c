/*
 * Runnable that ends the controller's current device through finishPass.
 */
package in.peltatia.b;

final class FinishTask implements Runnable {
	final DeviceController controller;
	
	FinishTask(DeviceController c){
		controller = c;
		
	}
	@Override
	public final void run() {
		controller.finishPass();
	}	
}
