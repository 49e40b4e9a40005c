/*
 * Delayed check that runs the controller's finishConnection, which acts only once the state flips
 * or it gives up.
 */
package in.peltatia.oort;

final class CheckStateRunnable implements Runnable {
    final DeviceController controller;

    CheckStateRunnable(DeviceController deviceController) {
        controller = deviceController;
    }

    @Override
    public final void run() {
        controller.finishConnection();
    }
}
