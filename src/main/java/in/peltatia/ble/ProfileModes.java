package in.peltatia.ble;

/**
 * SmartThermostat.state constants: INITIAL after a copy, SERVICE_FOUND once the thermostat service
 * is seen.
 */
public final class ProfileModes {

    public static final int INITIAL = 0x01;
    public static final int SERVICE_FOUND = 0x02;

    private static final int[] VALUES = new int[] {
            INITIAL,
            SERVICE_FOUND};
    protected ProfileModes() { }

}
