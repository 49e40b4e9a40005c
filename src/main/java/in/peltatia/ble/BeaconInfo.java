package in.peltatia.ble;

/**
 * Firmware layout constants for ObeaconDevice.state, 1 to count; OBEACON is the last.
 */
public final class BeaconInfo {

    /**
     * Values run from 1 to count with no gaps, so a new layout also needs count raised.
     */
    public static final int INITIAL = 1;
    public static final int FFF0_SERVICE = 2;
    public static final int PRIMARY_CHAR = 3;
    public static final int OBEACON = 4;

    /** Number of layouts */
    public static final int count = 4;

    protected BeaconInfo() { }

}
