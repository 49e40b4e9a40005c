/*
 * Serializable, mutable time window on one day, given as start and end hour and minute bytes.
 * UserProfile uses day DOW_MAX for entries of the default schedule.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class ScheduleEntry implements Serializable {

    public byte startHour;
    public byte startMinute;
    public byte endHour;
    public byte endMinute;

    public DayOfWeek day;

    public ScheduleEntry() { }
    /**
     * Copies every field; day is an enum reference, so nothing mutable is shared.
     */
    public ScheduleEntry(ScheduleEntry e) {
        startHour = e.startHour;
        startMinute = e.startMinute;
        endHour = e.endHour;
        endMinute = e.endMinute;

        day = e.day;
    }

    /**
     * Creates a new default schedule entry from 0700 to 2200.
     * @return ScheduleEntry default schedule configuration
     */
    public static ScheduleEntry createDefault() {
        // day stays null here; callers such as getDefaultSchedule set it.
        ScheduleEntry e = new ScheduleEntry();
        e.startHour = (byte) 7;
        e.endHour = (byte) 22;
        e.endMinute = (byte) 0;
        e.startMinute = (byte) 0;
        return  e;
    }

}
