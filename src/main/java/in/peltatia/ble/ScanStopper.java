package in.peltatia.ble;

final class ScanStopper implements Runnable {

    final BleService service;

    ScanStopper(BleService service) {
        super();
        this.service = service;
    }
    @Override
    public final void run() {
        // Clearing the flag first marks that no scan is pending.
        service.scanPending = false;
        if (service.locationManager != null) {
            // Stop the requests
            service.locationManager.removeUpdates(service.locationListener);
        }
        BleService.stopScan(service);
    }

}
