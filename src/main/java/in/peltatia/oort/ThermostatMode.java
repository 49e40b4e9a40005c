package in.peltatia.oort;

/**
 * The four views of ThermostatActivity, one per segment.
 */
public final class ThermostatMode {

    /**
     * Values run from 1 to 4; no mode uses 0.
     */
    public static final int SINGLE = 0x01;
    public static final int DUAL = 0x02;
    public static final int WEEK = 0x03;
    public static final int VACATIONS = 0x04;

    protected ThermostatMode() { }

}
