/*
 * Static lookup tables that turn a DayOfWeek or a heating-mode number into a small case number.
 * DAY_CASES is indexed by enum ordinal and gives 1 to 8 in declaration order. HEATING_MODE_CASES
 * is indexed by mode minus one and gives 1 for CUSTOM, 2 for UNIFORM and 3 for DEFAULT_SCHEDULE.
 */
package in.peltatia.ble;

/**
 * Case index tables for days of the week and heating modes.
 */
final class DayOfWeekMaps {

    static final int[] DAY_CASES = new int[DayOfWeek.values().length];
    static final int[] HEATING_MODE_CASES;

    static {
        // Each store sits in its own try, so a NoSuchFieldError for one constant leaves the other
        // entries set; an entry that is never set stays 0.
        try {
            DAY_CASES[DayOfWeek.DOW_MON.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            DAY_CASES[DayOfWeek.DOW_TUE.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            DAY_CASES[DayOfWeek.DOW_WED.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            DAY_CASES[DayOfWeek.DOW_THU.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }
        try {
            DAY_CASES[DayOfWeek.DOW_FRI.ordinal()] = 5;
        } catch (NoSuchFieldError e) { }
        try {
            DAY_CASES[DayOfWeek.DOW_SAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) { }
        try {
            DAY_CASES[DayOfWeek.DOW_SUN.ordinal()] = 7;
        } catch (NoSuchFieldError e) { }
        try {
            DAY_CASES[DayOfWeek.DOW_MAX.ordinal()] = 8;
        } catch (NoSuchFieldError e) { }
        HEATING_MODE_CASES = new int[HeatingMode.values().length];
        try {
            HEATING_MODE_CASES[HeatingMode.CUSTOM - 1] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            HEATING_MODE_CASES[HeatingMode.UNIFORM - 1] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            HEATING_MODE_CASES[HeatingMode.DEFAULT_SCHEDULE - 1] = 3;
        } catch (NoSuchFieldError e) { }
    }
}
