package in.peltatia.ble;

final class ScanStopper implements Runnable {

    final BleService service;

    ScanStopper(BleService service) {
        super();
        this.service = service;
    }
    @Override
    public final void run() {
        // Clearing the flag first lets scheduleStopScan see no scan pending.
        service.scanPending = false;
        if (service.locationManager != null) {
            // Stop the requests
            service.locationManager.removeUpdates(service.locationListener);
        }
        service.scheduleStopScan();
    }

}
