package in.peltatia.oort;

/**
 * The socket's three special settings, 1-based. The schedules list and the power meter editor pass
 * and compare value - 1 (the "viewType" extra); each value is also known under a short name.
 */
public final class ActionType {
    /**
     * Screens pass value - 1, so COUNTDOWN_TIMER travels as 0 and LOW_POWER_STANDBY as 2.
     */
    public static final int COUNTDOWN_TIMER = 1, OVERLOAD_PROTECTION = 2, LOW_POWER_STANDBY = 3;
    public static final int TIMER = COUNTDOWN_TIMER, ALARM = OVERLOAD_PROTECTION, FLAG = LOW_POWER_STANDBY;
    protected ActionType() {
    }
}
