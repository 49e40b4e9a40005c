package in.peltatia.ble;

/**
 * Proximity tag range constants; CLOSE is LOW and FAR is HIGH.
 */
public final class ProximityRange {

    /**
     * The values run 1 to 3 from CLOSE to FAR, and the aliases add no new values.
     */
    public static final int LOW = 1;
    public static final int MEDIUM = 2;
    public static final int HIGH = 3;
    public static final int CLOSE = LOW;
    public static final int FAR = HIGH;

    protected ProximityRange() { }

}
