package in.peltatia.ble;

/**
 * Runs on a handler with a new temperature of a SmartThermostat and hands it to the data sink.
 */
final class ProfileNotifier implements Runnable {

    final SmartThermostat owner;
    final BleDevice session;
    final Temperature temperature;

    ProfileNotifier(SmartThermostat owner, BleDevice session, Temperature temperature) {
        super();
        this.owner = owner;
        this.session = session;
        this.temperature = temperature;
    }
    @Override
    public final void run() {
        if (owner.listener6 != null) {
            owner.listener6.newTemperatureAvailable(owner, temperature);
        }
    }

}
