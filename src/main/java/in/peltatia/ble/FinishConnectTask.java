package in.peltatia.ble;

final class FinishConnectTask implements Runnable {
	final BleService service;

	FinishConnectTask(BleService service) {
		this.service = service;
	}

	/**
	 * Runs the service's finishConnect when posted.
	 */
	@Override
	public final void run() {
		// The task holds no state but the service, which it hands to the static finishConnect.
		BleService.finishConnect(service);
	}
}
