/*
 * Named thread whose body is BleService.runServiceThread, called with the service given at
 * construction.
 */
package in.peltatia.ble;

final class ServiceThread extends Thread {
	final BleService service;

	ServiceThread(final BleService service, final String name) {
		super(name);
		this.service = service;
	}

	@Override public final void run() {
		BleService.runServiceThread(service);
	}
}
