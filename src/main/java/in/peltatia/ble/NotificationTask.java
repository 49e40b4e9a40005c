package in.peltatia.ble;

final class NotificationTask implements Runnable {
	final BleService service;
	final String name;

	NotificationTask(BleService service, String name) {
		this.service = service;
		this.name = name;
	}

	/**
	 * Shows the notification for the stored name when run.
	 */
	@Override
	public final void run() {
		// The name was fixed when the task was built, not when it runs.
		BleService.showNotification(service, name);
	}
}
