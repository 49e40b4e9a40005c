package in.peltatia.ble;

/**
 * Runs on a handler with a profile for a SmartThermostat; reads the data sink but never calls it.
 */
final class ProfileNotifier implements Runnable {

    final SmartThermostat owner;
    final BleDevice session;
    final Temperature config;

    ProfileNotifier(SmartThermostat owner, BleDevice session, Temperature config) {
        super();
        this.owner = owner;
        this.session = session;
        this.config = config;
    }
    @Override
    public final void run() {
        if (owner.dataSink != null) {
            DataSink sink = owner.dataSink;
        }
    }

}
