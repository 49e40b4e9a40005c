package in.peltatia.ble;

final class ServiceNameTask implements Runnable {
	final BleService service;
	final String address;

	ServiceNameTask(BleService service, String address) {
		this.service = service;
		this.address = address;
	}

	/**
	 * Passes the stored address to the service when posted.
	 */
	@Override
	public final void run() {
		BleService.showNotification(service, address);
	}
}
