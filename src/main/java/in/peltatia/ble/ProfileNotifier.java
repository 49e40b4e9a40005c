package in.peltatia.ble;

/**
 * Runs on a handler with a new temperature of a SmartThermostat and hands it to the data sink.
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
        if (owner.temperatureSink != null) {
            owner.temperatureSink.newTemperatureAvailable(owner, config);
        }
    }

}
