/*
 * Serializable thermostat settings: five setpoints, profile entries, and a flat list of day-tagged
 * schedule entries in which DOW_MAX tags the default schedule. The schedule getters hand back
 * copies and every setter stores copies. save and load write and read the whole object with Java
 * serialization. updateScheduleType inspects the weekday schedules to pick DEFAULT_SCHEDULE,
 * UNIFORM or CUSTOM, and for UNIFORM rewrites the list as Monday's entries tagged DOW_MAX.
 */
package in.peltatia.ble;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

public final class UserProfile implements Serializable {

    private static final String TAG
            = GattDevice.class.getSimpleName();

    /**
     * Holds a HeatingMode value, set by updateScheduleType.
     */
    public int scheduleType;

    /* Temperature setpoints */
    public Temperature setpointOne;
    public Temperature setpointTwo;
    public Temperature setpointThree;
    public Temperature setpointFour;
    public Temperature setpointFive;

    /* Schedule entries */
    public Vector schedules;

    /* Profile entries */
    public Vector profiles;

    public UserProfile() {
        super();
        profiles = new Vector<ProfileEntry>();
        schedules = new Vector<ScheduleEntry>();

        // All five setpoints start at 21.0 °C as separate objects, so changing one leaves the
        // others alone.
        setpointOne = new Temperature();
        setpointOne.setCelsius(21.0f);
        setpointTwo = new Temperature(setpointOne);
        setpointThree = new Temperature(setpointOne);
        setpointFour = new Temperature(setpointOne);
        setpointFive = new Temperature(setpointOne);
    }

    public UserProfile(UserProfile existing) {
        super();
        scheduleType = existing.scheduleType;

        setpointOne = new Temperature(existing.setpointOne);
        setpointTwo = new Temperature(existing.setpointTwo);
        setpointThree = new Temperature(existing.setpointThree);
        setpointFour = new Temperature(existing.setpointFour);
        setpointFive = new Temperature(existing.setpointFive);

        schedules = new Vector<ScheduleEntry>();
        // Every entry is copied, so the new profile shares no schedule or profile entry with
        // existing.
        for (Object o : existing.schedules) {
            final ScheduleEntry e = (ScheduleEntry) o;
            schedules.add(new ScheduleEntry(e));
        }
        profiles = new Vector<ProfileEntry>();
        for (Object o : existing.profiles) {
            final ProfileEntry e = (ProfileEntry) o;
            profiles.add(new ProfileEntry(e));
        }
    }

    /**
     * Returns copies of the schedule entries for the given day.
     * @param day
     * @return
     */
    public final Vector getSchedulesFor(DayOfWeek day) {
        Vector schedules = new Vector();
        for (Object o : this.schedules) {
            ScheduleEntry entry = (ScheduleEntry) o;
            // Matching is by enum identity, so a null day returns the entries whose day is null.
            if (entry.day == day) {
                schedules.add(new ScheduleEntry(entry));
            }
        }
        return schedules;
    }

    /**
     * Removes all schedule entries for the given day.
     * @param day
     */
    private void removeSchedules(DayOfWeek day) {
        // Matches are gathered first and removed afterwards, since removing from schedules while
        // iterating it would throw ConcurrentModificationException.
        Vector toRemove = new Vector();
        for (Object o : schedules) {
            final ScheduleEntry entry = (ScheduleEntry) o;
            if (entry.day == day) {
                toRemove.add(entry);
            }
        }
        for (Object o : toRemove) {
            final ScheduleEntry ps = (ScheduleEntry) o;
            schedules.remove(ps);
        }
    }

    /**
     * Returns the default schedule, or a single default entry if none is set.
     * @return
     */
    public final Vector getDefaultSchedule() {
        Vector defaults = getSchedulesFor(DayOfWeek.DOW_MAX);
        // When no default entry exists, a 07:00 to 22:00 entry tagged DOW_MAX is returned, but it
        // is not stored in the profile.
        if (defaults.size() <= 0) {
            ScheduleEntry entry = ScheduleEntry.createDefault();
            entry.day = DayOfWeek.DOW_MAX;
            defaults.add(entry);
        }
        return defaults;
    }
    /**
     * setDefaultSchedule
     *
     * @return
     *
     */
    public final boolean setDefaultSchedule(Vector newEntries) {
        // The new entries keep their own day values and are not retagged to DOW_MAX, so they must
        // already carry that day.
        removeSchedules(DayOfWeek.DOW_MAX);
        for (Object o : newEntries) {
            final ScheduleEntry entry = (ScheduleEntry) o;
            schedules.add(new ScheduleEntry(entry));
        }
        return true;
    }

    /**
     * Returns the schedule entries for the given day, or a single default entry if none is set.
     * @param day
     * @return
     */
    public final Vector getSchedulesForOrDefault(DayOfWeek day) {
        Vector result = getSchedulesFor(day);
        if (result.size() <= 0) {
            ScheduleEntry entry = ScheduleEntry.createDefault();
            entry.day = day;
            result.add(entry);
        }
        return result;
    }
    /**
     * setSchedulesFor
     *
     * @param schedules
     * @param day
     * @return
     *
     */
    public final boolean setSchedulesFor(Vector schedules, DayOfWeek day) {
        // Entries are added with their own day, not the day argument; the result is always true.
        removeSchedules(day);
        for (Object o : schedules) {
            final ScheduleEntry e = (ScheduleEntry) o;
            this.schedules.add(new ScheduleEntry(e));
        }
        return true;
    }
    /**
     * setProfiles
     *
     * @param newProfiles
     * @return
     *
     */
    public final boolean setProfiles(Vector newProfiles) {
        // Replaces the list with copies; a vector a caller obtained earlier from profiles keeps
        // the old entries.
        Vector incoming = new Vector();
        for (Object o : newProfiles) {
            final ProfileEntry e = (ProfileEntry) o;
            incoming.add(new ProfileEntry(e));
        }
        this.profiles = incoming;
        return true;
    }

    /**
     * load
     *
     * Loads a UserProfile object from local storage
     * @param file
     * @return
     *
     */
    public static UserProfile load(File file) {
        FileInputStream fis;
        try {
            // Any failure, such as an absent file or a class mismatch, is logged and gives null.
            fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            UserProfile object = (UserProfile) ois.readObject();
            ois.close();

            Log.e(TAG, "Loaded profile from file" + file.toString());
            return object;
        } catch (Exception e) {
            Log.e(TAG, "Failed to load profile file from " + file.toString());
        }
        return null;
    }
    /**
     * save
     *
     * @param file
     * @return
     *
     */
    public final boolean save(File file) {
        try {
            // Writes this profile and everything it references; any exception is logged and yields
            // false.
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this);
            oos.close();

            Log.i(TAG, "Saved profile file for " + this.getClass().toString() + " to " + file.toString());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to save profile file for " + this.getClass().toString() + " to " + file.toString());
        }
        return false;
    }

    public final void updateScheduleType() {
        // each entry is packed as start hour, start minute, end hour, end minute
        int[] dimensions = {7, 4};
        // A 7 by 4 grid of packed entries, one row per weekday from Monday to Sunday, each row
        // holding up to four entries in schedule order.
        long[][] segments = (long[][]) Array.newInstance(long.class, dimensions);
        for (long[] row : segments) {
            Arrays.fill(row, 0L);
        }
        Vector e = null;
        int maxIdx = 0;
        for (DayOfWeek day : DayOfWeek.values()) {
            if (day != DayOfWeek.DOW_MAX) {
                e = getSchedulesFor(day);
                int i;
                for (i = 0; i < e.size(); i++) {
                    ScheduleEntry t = (ScheduleEntry) e.get(i);
                    long[] row = segments[day.ordinal()];
                    // Packs start hour, start minute, end hour and end minute into bytes from high
                    // to low: 07:00 to 22:00 gives 7 << 24 | 22 << 8 = 117446144.
                    int packed = t.startHour << 24 | t.startMinute << 16 | t.endHour << 8;
                    row[i] = t.endMinute | packed;
                }
                if (i > maxIdx) {
                    maxIdx = i; // max is the maximum number of schedules any one day has
                }
            }
        }
        // The default case needs at most one entry on every weekday, with each first slot equal to
        // 24 << 8 = 6144, that is 00:00 to 24:00. A day with no entries holds 0 and fails the
        // check.
        if (maxIdx == 1) {
            boolean defaultSchedule = true;
            for (int j = 0; j < DayOfWeek.DOW_MAX.ordinal(); j++) {
                // 00:00 to 24:00
                if (segments[j][0] != 6144L)
                {
                    defaultSchedule = false;
                }
            }
            if (defaultSchedule) {
                scheduleType = HeatingMode.DEFAULT_SCHEDULE;
                return;
            }
        }

        boolean all_equal = true;
        // Compares slot i of Monday with the same slot of Tuesday to Sunday for every slot up to
        // maxIdx. Unused slots are 0, so a day with fewer entries differs.
        for (int i = 0; i < maxIdx; i++) {
            long slot = segments[DayOfWeek.DOW_MON.ordinal()][i];
            for (int j = 1; j < DayOfWeek.DOW_MAX.ordinal(); j++) {
                if (slot != segments[j][i]) {
                    all_equal = false;
                    break;
                }
            }
            if (!all_equal) {
                break;
            }
        }
        if (all_equal) {
            // Monday's copies are retagged DOW_MAX and replace the whole list, earlier default
            // entries included. With no weekday entries at all, maxIdx is 0, no slot is compared,
            // and the list ends up empty with type UNIFORM.
            e = getSchedulesFor(DayOfWeek.DOW_MON);
            schedules.removeAllElements();
            for (Object o : e) {
                ScheduleEntry cur = (ScheduleEntry) o;
                cur.day = DayOfWeek.DOW_MAX;
                schedules.add(cur);
            }
            scheduleType = HeatingMode.UNIFORM;
        } else {
            scheduleType = HeatingMode.CUSTOM;
        }

    }

}
