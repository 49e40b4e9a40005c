package in.peltatia.ble;

final class ServiceDelayTask implements Runnable {
	final BleService service;

	ServiceDelayTask(BleService service) {
		this.service = service;
	}

	/**
	 * Runs the service's delayed step when posted.
	 */
	@Override
	public final void run() {
		BleService.finishConnect(service);
	}
}
