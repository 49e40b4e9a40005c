package in.peltatia.ble;

/**
 * Thermostat schedule type constants, 1 to 3, kept in UserProfile.scheduleType: one schedule per
 * day (CUSTOM, shown as WEEK), one schedule for every day (UNIFORM, shown as DUAL), or the whole
 * day at setpoint one (DEFAULT_SCHEDULE, shown as SINGLE).
 */
public final class HeatingMode {

    public static final int CUSTOM = 1;
    public static final int UNIFORM = 2;
    public static final int DEFAULT_SCHEDULE = 3;
    /**
     * The aliases share values with the originals, so WEEK equals CUSTOM in any comparison, and a
     * switch cannot list both as cases.
     */
    public static final int WEEK = CUSTOM;
    public static final int DUAL = UNIFORM;
    public static final int SINGLE = DEFAULT_SCHEDULE;

    private static final int[] VALUES = new int[] {
            CUSTOM,
            UNIFORM,
            DEFAULT_SCHEDULE };
    protected HeatingMode() { }

    /**
     * Returns a copy in the order CUSTOM, UNIFORM, DEFAULT_SCHEDULE, so callers cannot change
     * VALUES.
     */
    public static int[] values() {
        return VALUES.clone();
    }

}
