package in.peltatia.ble;

/**
 * Mode constants for TemperatureDevice.mode: which service the temperature is read from.
 */
public final class DeviceMode {

    /**
     * MODE_IDLE is 0, so an int mode left at its default reads as idle.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_TEMPERATURE = 1;
    public static final int MODE_DATA = 2;

    protected DeviceMode() { }

}
