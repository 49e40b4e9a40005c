package in.peltatia.ble;

/**
 * Ordinals 0 to 6 index the week in UserProfile; DOW_MAX is stored as the default schedule's day.
 */
public enum DayOfWeek {

    DOW_MON, //0x00
    DOW_TUE,
    DOW_WED,
    DOW_THU,
    DOW_FRI,
    DOW_SAT,
    DOW_SUN,
    DOW_MAX // 0x07 - May hold default program
}
