package in.peltatia.ble;

/**
 * Lamp kind constants for LampDevice.lampType; UNKNOWN until the advert or the services tell.
 */
public final class LampType {

    /**
     * UNKNOWN is 0, so an int lampType left at its default reads as unknown.
     */
    public static final int UNKNOWN = 0;
    public static final int BULB = 1;
    public static final int LEDE = 2;
    public static final int PLUG = 3;

    protected LampType() { }

}
