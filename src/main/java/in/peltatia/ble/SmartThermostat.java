/*
 * Talks to a Bluetooth LE thermostat through one GATT service and mirrors its data into a
 * UserProfile, current temperature, battery level and manual flag. As discovery reports
 * characteristics, onServiceCharacteristic caches a handle for each known UUID and writes the PIN
 * to the id characteristic. The write result for that PIN decides connectedReady, and
 * connectedReady gates both flush and hasRefused; a flush requested too early is kept in
 * pendingSync and run once the PIN is accepted. flush writes the clock and requests reads, and
 * onCharacteristicValue parses each reply into the profile and posts listener callbacks to the
 * main looper. uploadProfile writes setpoints, seven day schedules and eight vacation slots, and
 * the upload counts as done when the write to vacation slot 7 succeeds. Static helpers keep saved
 * profiles as files named by Base64 in a cache directory.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

/**
 * Only state and the non-transient fields of the base class survive serialization, so every
 * handle, flag and the profile come back at their defaults and must be filled again by a new
 * discovery.
 */
public class SmartThermostat extends GattDevice implements Serializable {
    private static final String logTag = SmartThermostat.class.getSimpleName();
    /**
     * Set to INITIAL by initFrom and to SERVICE_FOUND by the first characteristic of the service;
     * onDisconnected leaves it unchanged.
     */
    int state = 0;
    /**
     * Raw byte 4 of the temperature record, stored without halving; setTargetTemp writes the same
     * byte.
     */
    transient int targetLevel;
    /**
     * Set from byte 0 of each temperature record and null until the first record arrives.
     */
    transient Temperature currentTemp;
    /**
     * Replaced by an empty profile in onPrepareDiscovery and by a new one in uploadProfile; the
     * parse methods add to it, so it must be set before any value arrives.
     */
    transient UserProfile profile;
    /**
     * Mirrors bit 0x80 of byte 0 of the flags record.
     */
    transient boolean manualMode;
    /**
     * Set when flush runs before the PIN is accepted; onCharacteristicResult clears it and runs
     * flush once the id write succeeds.
     */
    transient boolean pendingSync;
    /**
     * True from the start of uploadProfile until the successful write result for vacation slot 7.
     */
    transient boolean profileUploading;
    /**
     * True only after a successful write to the id characteristic; a failed id write or
     * onPrepareDiscovery sets it false.
     */
    transient boolean connectedReady;
    transient BluetoothGattCharacteristic clockCharacteristic;
    transient BluetoothGattCharacteristic monCharacteristic;
    transient BluetoothGattCharacteristic tueCharacteristic;
    transient BluetoothGattCharacteristic wedCharacteristic;
    transient BluetoothGattCharacteristic thuCharacteristic;
    transient BluetoothGattCharacteristic friCharacteristic;
    transient BluetoothGattCharacteristic satCharacteristic;
    transient BluetoothGattCharacteristic sunCharacteristic;
    transient BluetoothGattCharacteristic flagsCharacteristic;
    transient BluetoothGattCharacteristic tempCharacteristic;
    transient BluetoothGattCharacteristic batteryCharacteristic;
    transient BluetoothGattCharacteristic auxCharacteristic1;
    transient BluetoothGattCharacteristic auxCharacteristic2;
    transient BluetoothGattCharacteristic idCharacteristic;
    /**
     * Indexed by vacation slot 0 to 7 and rebuilt as eight nulls by reset.
     */
    transient BluetoothGattCharacteristic vacationCharacteristics[];
    /**
     * Only characteristics reported under this service are cached; all others are ignored.
     */
    private final static UUID serviceUuid = UUID.fromString("47e9EE00-47e9-11e4-8939-164230d1df67");
    // Fake digital only clock
    private final static UUID clockUuid = UUID.fromString("47e9EE01-47e9-11e4-8939-164230d1df67");
    // Heating periods for days of the week
    private final static UUID monUuid = UUID.fromString("47e9EE10-47e9-11e4-8939-164230d1df67");
    private final static UUID tueUuid = UUID.fromString("47e9EE11-47e9-11e4-8939-164230d1df67");
    private final static UUID wedUuid = UUID.fromString("47e9EE12-47e9-11e4-8939-164230d1df67");
    private final static UUID thuUuid = UUID.fromString("47e9EE13-47e9-11e4-8939-164230d1df67");
    private final static UUID friUuid = UUID.fromString("47e9EE14-47e9-11e4-8939-164230d1df67");
    private final static UUID satUuid = UUID.fromString("47e9EE15-47e9-11e4-8939-164230d1df67");
    private final static UUID sunUuid = UUID.fromString("47e9EE16-47e9-11e4-8939-164230d1df67");
    // Characteristics for holding vacation / holiday profile data
    private final static UUID vacation0Uuid = UUID.fromString("47e9EE20-47e9-11e4-8939-164230d1df67");
    private final static UUID vacation1Uuid = UUID.fromString("47e9EE21-47e9-11e4-8939-164230d1df67");
    private final static UUID vacation2Uuid = UUID.fromString("47e9EE22-47e9-11e4-8939-164230d1df67");
    private final static UUID vacation3Uuid = UUID.fromString("47e9EE23-47e9-11e4-8939-164230d1df67");
    private final static UUID vacation4Uuid = UUID.fromString("47e9EE24-47e9-11e4-8939-164230d1df67");
    private final static UUID vacation5Uuid = UUID.fromString("47e9EE25-47e9-11e4-8939-164230d1df67");
    private final static UUID vacation6Uuid = UUID.fromString("47e9EE26-47e9-11e4-8939-164230d1df67");
    private final static UUID vacation7Uuid = UUID.fromString("47e9EE27-47e9-11e4-8939-164230d1df67");

    /**
     * The lengths accepted in onCharacteristicValue are 3 bytes for flags, 7 for temperature and 1
     * for battery.
     */
    private final static UUID flagsUuid = UUID.fromString("47e9EE2A-47e9-11e4-8939-164230d1df67");
    private final static UUID tempUuid = UUID.fromString("47e9EE2B-47e9-11e4-8939-164230d1df67");
    private final static UUID batteryUuid = UUID.fromString("47e9EE2C-47e9-11e4-8939-164230d1df67");
    private final static UUID auxUuid1 = UUID.fromString("47e9EE2D-47e9-11e4-8939-164230d1df67");
    private final static UUID auxUuid2 = UUID.fromString("47e9EE2E-47e9-11e4-8939-164230d1df67");
    /**
     * The PIN is written here as soon as this characteristic is found, and the result of that
     * write sets connectedReady.
     */
    private final static UUID idUuid = UUID.fromString("47e9EE30-47e9-11e4-8939-164230d1df67");


    /**
     * Gets the current temperature on the main thread each time a temperature record is parsed,
     * unless hasRefused is true by then.
     */
    public transient DataSink listener6 = null;

    public SmartThermostat() {
        super();
        // reset must run here so the vacation array exists before any discovery or disconnect
        // touches it.
        reset();
    }

    @Override
    protected final void reset() {
        // Called from the constructor and from initFrom; a new vacation array drops any cached
        // slot handles.
        super.reset();
        vacationCharacteristics = new BluetoothGattCharacteristic[8];
        this.absentTimeout = 15000.0f;
        // Special long times for connect and discovery
        connectTimeout = 15000;
        discoveryTimeout = 20000;
    }

    @Override
    public final void flush() {
        // Three cases: before the PIN is accepted only pendingSync is set, once the service is
        // found the clock is written and every cached characteristic is read, and otherwise
        // listeners are just told data changed.
        if (!connectedReady) {
            // We are not connected and associated, mark the record dirty and write it later
            pendingSync = true;
        } else if (state == ProfileModes.SERVICE_FOUND) {
            // We are good to go, send record
            readIfPresent(clockCharacteristic);

            // Write time
            // Comet time format is mm:HH:DD:MM:YY
            Calendar calendar = Calendar.getInstance();
            // The year goes out as its offset from 2000 so it fits one byte, and Calendar months
            // start at 0, hence the plus one.
            int baseYear = 2000;
            int year = calendar.get(Calendar.YEAR);
            byte[] timeBlob = {(byte) calendar.get(Calendar.MINUTE),
                    (byte) calendar.get(Calendar.HOUR_OF_DAY),
                    (byte) calendar.get(Calendar.DAY_OF_MONTH),
                    (byte) (calendar.get(Calendar.MONTH) + 1),
                    (byte) (year - baseYear)
            };
            // The clock is read before it is written, and the reads below come after the write.
            writeBytes(timeBlob, clockCharacteristic);

            readIfPresent(monCharacteristic);
            readIfPresent(tueCharacteristic);
            readIfPresent(wedCharacteristic);
            readIfPresent(thuCharacteristic);
            readIfPresent(friCharacteristic);
            readIfPresent(satCharacteristic);
            readIfPresent(sunCharacteristic);

            // Walks all 8 vacation slots. Slots that were not discovered are skipped by
            // readIfPresent.
            for (int i = 0; i < 8; i++) {
                readIfPresent(vacationCharacteristics[i]);
            }

            readIfPresent(batteryCharacteristic);
            readIfPresent(flagsCharacteristic);
            readIfPresent(auxCharacteristic1);
            readIfPresent(auxCharacteristic2);
            readIfPresent(flagsCharacteristic);
            readIfPresent(tempCharacteristic);
        } else {
            notifyDataUpdated();
        }
    }

    /**
     * Handles stay null when discovery did not report them and after onDisconnected, so every read
     * goes through this guard.
     */
    private void readIfPresent(BluetoothGattCharacteristic cD) {
        if (cD != null) {
            readCharacteristic(cD);
        }
    }

    private void writeBytes(byte[] value, BluetoothGattCharacteristic cD) {
        // The payload is logged even when the handle is null and nothing is sent.
        logHexDump(value, "comet write: ");
        if (cD != null) {
            writeCharacteristic(value, cD);
        }
    }

    @Override
    public final BleDevice merge(BleDevice deviceRec) {
        // merge and copyFrom both reset this record through initFrom.
        return initFrom(deviceRec);
    }

    @Override
    public final GattDevice copyFrom(BleDevice deviceRec) {
        return initFrom(deviceRec);
    }

    private SmartThermostat initFrom(BleDevice deviceRec) {
        // Base fields are copied first; state and reset are applied after so the copy cannot bring
        // back a found-service state or old timeouts.
        super.copyFrom(deviceRec);
        this.state = ProfileModes.INITIAL;
        reset();
        return this;
    }

    @Override
    public final String summarize() {
        return "SmartThermostat";
    }

    @Override
    public final String describe() {
        return "element_thermo_black";
    }

    @Override
    public final boolean matches(String name) {
        // Delegates to authenticate, so every name matches and also becomes the display name.
        return authenticate(name);
    }

    @Override
    public final boolean authenticate(String authString) {
        // Any string is accepted; it becomes both the display name and the comment, and the result
        // is always true.
        displayName = authString;
        // Store the authcode as the comment as well
        this.comment = authString;
        return true;
    }

    @Override
    public final boolean isConnecting() {
        return false;
    }

    @Override
    public final void startPolling() {
    }

    @Override
    public final String getLabel() {
        // Falls back to a fixed label while no name has been set through authenticate.
        return (displayName == null) ? "SmartThermostat" : displayName;
    }

    @Override
    public final void rename(String newLabel) {
        // The new label becomes the PIN source: it is parsed as a number and written to the id
        // characteristic, and a non-numeric label sends 0.
        deviceLabel = newLabel;
        byte[] payload = getPinBytes();
        writeBytes(payload, idCharacteristic);
    }

    @Override
    public final void appendNote(String note) {
        // Same as rename, but the PIN bytes come from the note directly.
        deviceLabel = note;
        byte[] payload = pinToBytes(note);
        writeBytes(payload, idCharacteristic);
    }

    public static Temperature encodeTemp(float value) {
        // Rounded down to half degrees
        value = (float) Math.floor((value * 20 + 8.0f) * 2.0f) / 2.0f;
        Temperature tT = new Temperature();
        tT.setCelsius(value);
        return tT;
    }

    public static float decodeTemp(Temperature raw) {
        // Inverse of encodeTemp: 18.0 gives (18 − 8) / 20 = 0.5.
        return (raw.getCelsius() - 8.0f) / 20;
    }

    /**
     * Reads four start and end pairs from the 8-byte record checked by the caller and adds each
     * valid pair to profile.schedules without clearing earlier entries.
     */
    private void parseHeatingPeriods(byte[] value, DayOfWeek dow) {
        ScheduleEntry sEntry;
        for (int i = 0; i < 4; i++) {
            int start = value[i * 2] & 0xff;
            int end = value[(i * 2) + 1] & 0xff;
            final int UNDEF = 0xff;
            // 0xff marks an undefined period; values count ten minute steps
            if (start == end || start == UNDEF || end == UNDEF) {
                Log.e(logTag, "Got empty period for " + dow + "\n");
            } else {
                sEntry = new ScheduleEntry();
                // Step 45 gives hour 45 / 6 = 7 and minute (45 % 6) × 10 = 30, so 7:30.
                sEntry.startHour = (byte) (start / 6);
                sEntry.startMinute = (byte) ((start % 6) * 10);
                sEntry.endHour = (byte) (end / 6);
                sEntry.endMinute = (byte) ((end % 6) * 10);
                sEntry.day = dow;
                profile.schedules.add(sEntry);
                Log.e(logTag, "Added heating period for " + dow + " from " +
                        sEntry.startHour + ":" +
                        sEntry.startMinute + " to " +
                        sEntry.endHour + ":" +
                        sEntry.endMinute + "\n");
            }
        }
    }

    @Override
    public final boolean needsUpdate() {
        return true;
    }

    public static int getMaxCode() {
        return 21;
    }

    public final Temperature getCurrentTemperature() {
        // currentTemp is null until the first temperature record is parsed.
        return new Temperature(currentTemp);
    }

    public static Temperature rssiToLevel(int rawRssi) {
        Temperature temp = new Temperature();
        // Adds 8.0 to the raw value, so 12 gives 20.0.
        temp.setCelsius(8.0f + rawRssi);
        return temp;
    }

    public static int notifyConnectFailed() {
        return 9;
    }

    public final UserProfile getProfile() {
        return profile;
    }

    // Sends the setpoints, the weekly schedule and the vacation slots of the given profile
    public final void uploadProfile(UserProfile newProfile) {
        // Set before any write so the result handler can tell that a vacation slot 7 write ends an
        // upload.
        profileUploading = true;
        profile = new UserProfile(newProfile);
        int mode = profile.scheduleType;
        // Same 7-byte layout as the temperature record that onCharacteristicValue reads; any byte
        // not set below keeps the -128 fill that setTargetTemp also uses.
        byte[] tempBlob = new byte[7];
        // Setpoints go out in half degrees: 21.5 becomes 43. The byte cast wraps, so 64.0 or more
        // comes out negative.
        float target = (byte) (int) (profile.setpointThree.getCelsius() * 2.0f);
        // Calendar weeks start on Sunday, DayOfWeek starts on Monday
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday as 1 and Monday as 2, so Monday maps to 0, Saturday (7) to 5 and
        // Sunday to 6.
        int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayIndex == Calendar.SUNDAY) {
            dayIndex = 6;
        } else {
            dayIndex -= 2;
        }
        DayOfWeek today = DayOfWeek.values()[dayIndex];
        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) calendar.get(Calendar.MINUTE);
        // Minutes since midnight: 14:07 gives 847, compared below with each period's start and end
        // in the same unit.
        int nowMinutes = hour * 60 + minute;
        Arrays.fill(tempBlob, (byte) -128);
        // Mode values start at 1, so the lookup uses mode - 1; a profile whose type was never
        // worked out gets it from its schedules first.
        if (mode == 0) {
            profile.updateScheduleType();
            mode = profile.scheduleType;
        }
        // The table turns the mode into 1 for a schedule per day, 2 for one schedule under DOW_MAX
        // for all days, or 3 for one setpoint all day; any other value leaves target at
        // setpointThree and bytes 2 and 3 at -128.
        switch (DayOfWeekMaps.HEATING_MODE_CASES[mode - 1]) {
            case 1:
                for (Object scheduleEntry : profile.getSchedulesFor(today)) {
                    ScheduleEntry sEntry = (ScheduleEntry) scheduleEntry;
                    // Both ends are inclusive, so a period ending at 14:07 still covers 847.
                    if (sEntry.startHour * 60 + sEntry.startMinute <= nowMinutes
                            && sEntry.endHour * 60 + sEntry.endMinute >= nowMinutes) {
                        target = (byte) (int) (profile.setpointOne.getCelsius() * 2.0f);
                        // This break leaves only the for loop; the first covering period wins, and
                        // with none the target stays setpointThree.
                        break;
                    }
                }
                // Per-day mode sends setpointFour in byte 3 and setpointFive in byte 2.
                tempBlob[3] = (byte) (int) (profile.setpointFour.getCelsius() * 2.0f);
                tempBlob[2] = (byte) (int) (profile.setpointFive.getCelsius() * 2.0f);
                break;
            case 2:
                for (Object scheduleEntry : profile.getSchedulesFor(DayOfWeek.DOW_MAX)) {
                    ScheduleEntry sEntry = (ScheduleEntry) scheduleEntry;
                    if (sEntry.startHour * 60 + sEntry.startMinute <= nowMinutes
                            && sEntry.endHour * 60 + sEntry.endMinute >= nowMinutes) {
                        target = (byte) (int) (profile.setpointOne.getCelsius() * 2.0f);
                        break;
                    }
                }
                // Shared-schedule mode sends setpointTwo in byte 3 and setpointThree in byte 2.
                tempBlob[3] = (byte) (int) (profile.setpointTwo.getCelsius() * 2.0f);
                tempBlob[2] = (byte) (int) (profile.setpointThree.getCelsius() * 2.0f);
                break;
            case 3:
                // Constant mode uses setpointOne for the target and both other setpoints.
                target = (byte) (int) (profile.setpointOne.getCelsius() * 2.0f);
                tempBlob[3] = (byte) (int) (profile.setpointOne.getCelsius() * 2.0f);
                tempBlob[2] = (byte) (int) (profile.setpointOne.getCelsius() * 2.0f);
                break;
            default:
                break;
        }
        tempBlob[1] = (byte) (int) target;
        // The temperature record is written before any schedule or vacation slot.
        writeBytes(tempBlob, tempCharacteristic);
        switch (DayOfWeekMaps.HEATING_MODE_CASES[mode - 1]) {
            case 1:
                // DOW_MAX has no day characteristic, so it is skipped; sendDaySchedule would only
                // log it.
                for (DayOfWeek day : DayOfWeek.values()) {
                    if (day != DayOfWeek.DOW_MAX) {
                        sendDaySchedule(profile.getSchedulesFor(day), day);
                    }
                }
                break;
            case 2: {
                // The same schedule is used for every day
                Vector dailySchedule = profile.getSchedulesFor(DayOfWeek.DOW_MAX);
                for (DayOfWeek day : DayOfWeek.values()) {
                    if (day != DayOfWeek.DOW_MAX) {
                        // The shared entries are changed in place, so after the loop the profile's
                        // DOW_MAX entries all carry the last day sent.
                        Iterator iterator = dailySchedule.iterator();
                        while (iterator.hasNext()) {
                            ((ScheduleEntry) iterator.next()).day = day;
                        }
                        sendDaySchedule(dailySchedule, day);
                    }
                }
                break;
            }
            case 3: {
                // A single period covering the whole day
                ScheduleEntry sEntry = new ScheduleEntry();
                sEntry.endMinute = 0;
                sEntry.startMinute = 0;
                sEntry.startHour = 0;
                // Hour 24 encodes as 24 × 6 = 144 steps; parseHeatingPeriods masks with 0xff and
                // reads it back as 24:00.
                sEntry.endHour = 24;
                Vector allDay = new Vector<>();
                allDay.add(sEntry);
                for (DayOfWeek day : DayOfWeek.values()) {
                    if (day != DayOfWeek.DOW_MAX) {
                        // One entry object is reused; its day is set before each send.
                        sEntry.day = day;
                        sendDaySchedule(allDay, day);
                    }
                }
                break;
            }
            default:
                break;
        }
        // i is the vacation slot number; profile.profiles must hold at most eight entries, one per
        // slot in vacationCharacteristics.
        int i = 0;
        for (Object vacation : profile.profiles) {
            ProfileEntry vEntry = (ProfileEntry) vacation;
            // Nine bytes in the order parseVacationSlot reads them; slot and period go out as
            // their offset from 2000 and the temperature in half degrees, so 21.5 becomes 43.
            byte[] vacationBlob = {vEntry.hourOff, vEntry.minuteOff, vEntry.hourOn, (byte) (vEntry.slot - 2000),
                    vEntry.levelC, vEntry.levelB, vEntry.levelA, (byte) (vEntry.period - 2000),
                    (byte) (int) (vEntry.temperature.getCelsius() * 2.0f)};
            Log.e(logTag, String.format("Will set vacation slot number %d: %d:00 %d/%d/%d - %d:00 %d/%d/%d [%s]",
                    i,
                    vEntry.hourOff,
                    vEntry.minuteOff,
                    vEntry.hourOn,

                    vEntry.slot,
                    vEntry.levelC,
                    vEntry.levelB,
                    vEntry.levelA,
                    vEntry.period,

                    vEntry.temperature.formatAs(TempUnit.CELSIUS)));
            // Slot 7 is always the last write of an upload, either here or in the clearing loop,
            // and its result ends profileUploading.
            writeBytes(vacationBlob, vacationCharacteristics[i]);
            i++;
        }
        // Clear the remaining vacation slots
        for (; i < 8; i++) {
            byte[] vacationBlob = new byte[9];
            vacationBlob[0] = -128;
            vacationBlob[4] = -128;
            writeBytes(vacationBlob, vacationCharacteristics[i]);
        }
    }

    /**
     * File names are the Base64 of the profile name, with '/' (which a file name cannot hold) kept
     * as '_', so decoding each name gives the profile names back in UTF-8.
     */
    public static Vector getProfileNames() {
        BeaconStorage myStorage = DeviceManager.getInstance();
        Charset charset = Charset.forName("UTF-8");
        Vector<String> profiles = new Vector<String>();
        // Each profile file is named by the base64 encoding of the profile name
        File mD = myStorage.getCacheFile("ThermoProfiles");
        // A missing directory gives an empty vector rather than an error.
        if (mD.isDirectory()) {
            String[] profileNames = mD.list();
            for (String pName : profileNames) {
                // Android's Base64.decode throws IllegalArgumentException for a file name that is
                // not valid Base64.
                byte[] decoded = Base64.decode(pName.replace('_', '/'), Base64.DEFAULT);
                profiles.add(new String(decoded, charset));
            }
        }
        return profiles;
    }

    public static boolean removeProfile(String profileName) {
        // A null or empty name returns false before any file is touched.
        if (profileName == null || profileName.length() == 0) {
            return false;
        }
        BeaconStorage myStorage = DeviceManager.getInstance();
        // The name is encoded the same way deleteProfile builds its file name.
        String keyPath = Base64.encodeToString(profileName.getBytes(), Base64.DEFAULT).replace('/', '_');
        File mD = myStorage.getCacheFile("ThermoProfiles");
        String[] cachedFiles = mD.list();
        for (String fi : cachedFiles) {
            if (keyPath.equals(fi)) {
                File toDelete = new File(mD, fi);
                toDelete.delete();
                // Returns true once a matching file is found, whatever delete reports.
                return true;
            }
        }
        return false;
    }

    /**
     * Removes any file saved under this name and then saves the current profile under it, so the
     * result is the save result; profile must not be null.
     */
    public final boolean deleteProfile(String profileName) {
        boolean result = false;

        if (profileName == null || profileName.length() == 0) {
            return result;
        }

        BeaconStorage myStorage = DeviceManager.getInstance();
        String keyPath = Base64.encodeToString(profileName.getBytes(), Base64.DEFAULT).replace('/', '_');
        File mD = myStorage.getCacheFile("ThermoProfiles");

        String[] cachedFiles = mD.list();
        for (String fi : cachedFiles) {
            if (keyPath.equals(fi)) {
                File toDelete = new File(mD, fi);
                toDelete.delete();
                break;
            }
        }

        // Now save this profile under the specified name
        File targetFile = new File(mD, keyPath);
        // profile is set only by onPrepareDiscovery or uploadProfile, so one of them must have run
        // first.
        result = profile.save(targetFile);

        return result;
    }

    /**
     * Parses the text as a decimal int and packs it low byte first; text that is not a number, or
     * is out of int range, gives 0.
     */
    private static byte[] pinToBytes(String pText) {
        int p;
        try {
            p = Integer.parseInt(pText);
        } catch (NumberFormatException e) {
            p = 0;
        }
        byte[] payload = new byte[4];
        // Example: 123456 is 0x0001E240, giving 0x40, 0xE2, 0x01, 0x00.
        payload[0] = (byte) ((p >> (8 * 0)) & 0xff);
        payload[1] = (byte) ((p >> (8 * 1)) & 0xff);
        payload[2] = (byte) ((p >> (8 * 2)) & 0xff);
        payload[3] = (byte) ((p >> (8 * 3)) & 0xff);
        return payload;
    }

    private byte[] getPinBytes() {
        // A null label falls back to a text that parses to 0.
        String value = deviceLabel == null ? "000000" : deviceLabel;
        return pinToBytes(value);
    }

    public static Temperature tempFromCode(int value) {
        Temperature temp = new Temperature();
        // Subtracts 4.0, so 24 gives 20.0.
        temp.setCelsius(-4.0f + value);
        return temp;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onPrepareDiscovery() {
        // Clears all session flags and starts an empty profile, so values from a new discovery are
        // not added to data from an earlier session.
        profileUploading = false;
        pendingSync = false;
        connectedReady = false;
        profile = new UserProfile();
    }

    @Override
    public final void onDisconnected() {
        // Nulls every handle so later reads and writes are skipped by readIfPresent and
        // writeBytes; connectedReady, state and the profile are left as they are.
        clockCharacteristic = null;
        monCharacteristic = null;
        tueCharacteristic = null;
        wedCharacteristic = null;
        thuCharacteristic = null;
        friCharacteristic = null;
        satCharacteristic = null;
        sunCharacteristic = null;
        flagsCharacteristic = null;
        tempCharacteristic = null;
        batteryCharacteristic = null;
        auxCharacteristic1 = null;
        auxCharacteristic2 = null;
        idCharacteristic = null;
        for (int i = 0; i < 8; i++) {
            vacationCharacteristics[i] = null;
        }
    }

    /**
     * Of the vacation handles only slot 7 is checked, the slot whose write result ends an upload.
     */
    @Override
    public final boolean hasPayload() {
        // Wait until the key characteristics have all been discovered
        return idCharacteristic != null &&
                clockCharacteristic != null &&
                tempCharacteristic != null &&
                monCharacteristic != null &&
                vacationCharacteristics[7] != null;
    }

    private void parseVacationSlot(byte[] value, int slot) {
        // Bytes are signed here, so the empty marker -128 is 0x80 on the wire.
        if (value[0] == -128) {
            Log.e(logTag, String.format("Got empty vacation slot number %d", slot));
        } else {
            ProfileEntry vEntry = new ProfileEntry();
            vEntry.hourOff = value[0];
            vEntry.minuteOff = value[1];
            vEntry.hourOn = value[2];
            // Adds back the 2000 that uploadProfile subtracts; bytes above 127 read as negative
            // and land below 2000.
            vEntry.slot = value[3] + 2000;
            vEntry.levelC = value[4];
            vEntry.levelB = value[5];
            vEntry.levelA = value[6];
            vEntry.period = value[7] + 2000;
            // Temperature byte is in half degrees: 43 gives 21.5.
            vEntry.temperature.setCelsius(value[8] / 2.0f);
            profile.profiles.add(vEntry);
            Log.e(logTag, String.format("Got vacation slot number %d: %d:00 %d/%d/%d - %d:00 %d/%d/%d [%s]",
                    slot,
                    vEntry.hourOff,
                    vEntry.minuteOff,
                    vEntry.hourOn,

                    vEntry.slot,
                    vEntry.levelC,
                    vEntry.levelB,
                    vEntry.levelA,
                    vEntry.period,

                    vEntry.temperature.formatAs(TempUnit.CELSIUS)));
        }
    }

    /**
     * Packs up to four periods into 8 bytes in ten-minute steps; unused pairs keep 0xff, the
     * undefined marker parseHeatingPeriods skips, and more than four entries would run past the
     * array.
     */
    private void sendDaySchedule(Vector scheduleEntries, DayOfWeek dow) {
        ScheduleEntry sEntry;
        int i = 0;
        byte[] blob = new byte[8];
        Arrays.fill(blob, (byte) -1);
        for (Object scheduleEntry : scheduleEntries) {
            sEntry = (ScheduleEntry) scheduleEntry;
            // Minutes are truncated to ten-minute steps: 7:35 gives 7 × 6 + 3 = 45, read back as
            // 7:30.
            blob[i * 2] = (byte) ((sEntry.startHour * 6) + (sEntry.startMinute / 10));
            blob[(i * 2) + 1] = (byte) ((sEntry.endHour * 6) + (sEntry.endMinute / 10));
            i++;
        }
        // The written characteristic depends only on dow, not on the day stored in each entry.
        switch (dow) {
            case DOW_MON:
                writeBytes(blob, monCharacteristic);
                break;
            case DOW_TUE:
                writeBytes(blob, tueCharacteristic);
                break;
            case DOW_WED:
                writeBytes(blob, wedCharacteristic);
                break;
            case DOW_THU:
                writeBytes(blob, thuCharacteristic);
                break;
            case DOW_FRI:
                writeBytes(blob, friCharacteristic);
                break;
            case DOW_SAT:
                writeBytes(blob, satCharacteristic);
                break;
            case DOW_SUN:
                writeBytes(blob, sunCharacteristic);
                break;
            default:
                Log.e(logTag, String.format("Error: got unhandled dow to set in comet: %d", dow.ordinal()));
                break;
        }
    }

    @Override
    public final void onServiceCharacteristic(BluetoothGattService bS, BluetoothGattCharacteristic cD) {
        // Characteristics of other services are ignored. Seeing this service is what sets the
        // SERVICE_FOUND state that flush relies on.
        if (bS.getUuid().equals(serviceUuid)) {
            // Any characteristic of this service, even an unknown one, sets SERVICE_FOUND.
            state = ProfileModes.SERVICE_FOUND;
            Log.e(logTag, String.format("Found characteristic with UUID: %s", cD.getUuid().toString()));
            // We got a characteristic. Cache it for later reads and writes
            if (cD.getUuid().equals(clockUuid)) {
                clockCharacteristic = cD;
            }
            if (cD.getUuid().equals(monUuid)) {
                monCharacteristic = cD;
            }
            if (cD.getUuid().equals(tueUuid)) {
                tueCharacteristic = cD;
            }
            if (cD.getUuid().equals(wedUuid)) {
                wedCharacteristic = cD;
            }
            if (cD.getUuid().equals(thuUuid)) {
                thuCharacteristic = cD;
            }
            if (cD.getUuid().equals(friUuid)) {
                friCharacteristic = cD;
            }
            if (cD.getUuid().equals(satUuid)) {
                satCharacteristic = cD;
            }
            if (cD.getUuid().equals(sunUuid)) {
                sunCharacteristic = cD;
            }

            if (cD.getUuid().equals(vacation0Uuid)) {
                vacationCharacteristics[0] = cD;
            }
            if (cD.getUuid().equals(vacation1Uuid)) {
                vacationCharacteristics[1] = cD;
            }
            if (cD.getUuid().equals(vacation2Uuid)) {
                vacationCharacteristics[2] = cD;
            }
            if (cD.getUuid().equals(vacation3Uuid)) {
                vacationCharacteristics[3] = cD;
            }

            if (cD.getUuid().equals(vacation4Uuid)) {
                vacationCharacteristics[4] = cD;
            }
            if (cD.getUuid().equals(vacation5Uuid)) {
                vacationCharacteristics[5] = cD;
            }
            if (cD.getUuid().equals(vacation6Uuid)) {
                vacationCharacteristics[6] = cD;
            }
            if (cD.getUuid().equals(vacation7Uuid)) {
                vacationCharacteristics[7] = cD;
            }

            if (cD.getUuid().equals(flagsUuid)) {
                flagsCharacteristic = cD;
            }
            if (cD.getUuid().equals(tempUuid)) {
                tempCharacteristic = cD;
            }
            if (cD.getUuid().equals(batteryUuid)) {
                batteryCharacteristic = cD;
            }
            if (cD.getUuid().equals(auxUuid1)) {
                auxCharacteristic1 = cD;
            }
            if (cD.getUuid().equals(auxUuid2)) {
                auxCharacteristic2 = cD;
            }
            if (cD.getUuid().equals(idUuid)) {
                idCharacteristic = cD;
                // The PIN is written as soon as the id handle is known; onCharacteristicResult
                // turns its result into connectedReady.
                writeBytes(getPinBytes(), idCharacteristic);
            }

        }
    }

    @Override
    public final void onCharacteristicValue(BluetoothGattCharacteristic cD) {
        // We are receiving a read notification from the device.
        // See what it is and if we have a listener, notify them
        if (cD.getUuid().equals(monUuid)) {
            if (cD.getValue().length == 8) {
                parseHeatingPeriods(cD.getValue(), DayOfWeek.DOW_MON);
            } else {
                Log.e(logTag, String.format("Got DOW notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(tueUuid)) {
            if (cD.getValue().length == 8) {
                parseHeatingPeriods(cD.getValue(), DayOfWeek.DOW_TUE);
            } else {
                Log.e(logTag, String.format("Got DOW notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(wedUuid)) {
            if (cD.getValue().length == 8) {
                parseHeatingPeriods(cD.getValue(), DayOfWeek.DOW_WED);
            } else {
                Log.e(logTag, String.format("Got DOW notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(thuUuid)) {
            if (cD.getValue().length == 8) {
                parseHeatingPeriods(cD.getValue(), DayOfWeek.DOW_THU);
            } else {
                Log.e(logTag, String.format("Got DOW notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(friUuid)) {
            if (cD.getValue().length == 8) {
                parseHeatingPeriods(cD.getValue(), DayOfWeek.DOW_FRI);
            } else {
                Log.e(logTag, String.format("Got DOW notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(satUuid)) {
            if (cD.getValue().length == 8) {
                parseHeatingPeriods(cD.getValue(), DayOfWeek.DOW_SAT);
            } else {
                Log.e(logTag, String.format("Got DOW notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(sunUuid)) {
            if (cD.getValue().length == 8) {
                parseHeatingPeriods(cD.getValue(), DayOfWeek.DOW_SUN);
            } else {
                Log.e(logTag, String.format("Got DOW notification of wrong size %d", cD.getValue().length));
            }
        }

        if (cD.getUuid().equals(vacation0Uuid)) {
            if (cD.getValue().length == 9) {
                parseVacationSlot(cD.getValue(), 0);
            } else {
                Log.e(logTag, String.format("Got Vacation notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(vacation1Uuid)) {
            if (cD.getValue().length == 9) {
                parseVacationSlot(cD.getValue(), 1);
            } else {
                Log.e(logTag, String.format("Got Vacation notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(vacation2Uuid)) {
            if (cD.getValue().length == 9) {
                parseVacationSlot(cD.getValue(), 2);
            } else {
                Log.e(logTag, String.format("Got Vacation notification of wrong size %d", cD.getValue().length));
            }
        }
        if (cD.getUuid().equals(vacation3Uuid)) {
            if (cD.getValue().length == 9) {
                parseVacationSlot(cD.getValue(), 3);
            } else {
                Log.e(logTag, String.format("Got Vacation notification of wrong size %d", cD.getValue().length));
            }
        }

        if (cD.getUuid().equals(vacation4Uuid)) {
            if (cD.getValue().length == 9) {
                parseVacationSlot(cD.getValue(), 4);
            } else {
                Log.e(logTag, String.format("Got Vacation notification of wrong size %d", cD.getValue().length));
            }
        }

        if (cD.getUuid().equals(vacation5Uuid)) {
            if (cD.getValue().length == 9) {
                parseVacationSlot(cD.getValue(), 5);
            } else {
                Log.e(logTag, String.format("Got Vacation notification of wrong size %d", cD.getValue().length));
            }
        }

        if (cD.getUuid().equals(vacation6Uuid)) {
            if (cD.getValue().length == 9) {
                parseVacationSlot(cD.getValue(), 6);
            } else {
                Log.e(logTag, String.format("Got Vacation notification of wrong size %d", cD.getValue().length));
            }
        }

        if (cD.getUuid().equals(vacation7Uuid)) {
            if (cD.getValue().length == 9) {
                parseVacationSlot(cD.getValue(), 7);
            } else {
                Log.e(logTag, String.format("Got Vacation notification of wrong size %d", cD.getValue().length));
            }
        }


        if (cD.getUuid().equals(batteryUuid)) {
            if (cD.getValue().length == 1) {
                // The level is a signed byte, so values above 127 read as negative.
                batteryLevel = cD.getValue()[0];
                final int fLevel = batteryLevel;
                // Any level below 25, including a negative one, counts as low.
                final boolean fIsLow = batteryLevel < 25;
                final SmartThermostat myDevice = this;
                // hasRefused is checked when the runnable runs on the main thread, not when it is
                // posted.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!myDevice.hasRefused()) {
                            new IntCallbackTask(myDevice, myDevice, fLevel, fIsLow).run();
                        }
                    }
                });
                Log.e(logTag, String.format("Battery level is %d", batteryLevel));
            } else {
                Log.e(logTag, String.format("Got battery notification of wrong size %d", cD.getValue().length));
            }
        }

        if (cD.getUuid().equals(flagsUuid)) {
            if (cD.getValue().length == 3) {
                // Only bit 0x80 of byte 0 is used; bytes 1 and 2 are checked for length but not
                // read.
                manualMode = (cD.getValue()[0] & 0x80) == 0x80;
            } else {
                Log.e(logTag, String.format("Got flags notification of wrong size %d", cD.getValue().length));
            }
        }

        if (cD.getUuid().equals(tempUuid)) {
            if (cD.getValue().length == 7) {

                byte[] rawMessage = cD.getValue();
                logHexDump(rawMessage, "Got Temp update: ");
                // Record layout: byte 0 is the current temperature, byte 3 feeds setpoints one,
                // two and four, byte 2 feeds three and five, and byte 4 is stored raw;
                // temperatures are half degrees, so 43 is 21.5.
                byte tCode = rawMessage[0];
                float cT = tCode / 2.0f;
                Temperature tempT = new Temperature();
                tempT.setCelsius(cT);
                // tempT is reused for later bytes, so each field gets its own new Temperature
                // built from it.
                currentTemp = new Temperature(tempT);

                tCode = rawMessage[3];
                cT = tCode / 2.0f;
                tempT.setCelsius(cT);

                profile.setpointOne = new Temperature(tempT);
                profile.setpointTwo = new Temperature(tempT);
                profile.setpointFour = new Temperature(tempT);
                tCode = rawMessage[2];
                cT = tCode / 2.0f;
                tempT.setCelsius(cT);
                profile.setpointThree = new Temperature(tempT);
                profile.setpointFive = new Temperature(tempT);
                targetLevel = rawMessage[4];
                // Runs after the setpoints are set.
                profile.updateScheduleType();
                final Temperature hT = currentTemp;
                if (listener6 != null) {
                    final SmartThermostat myDevice = this;
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!myDevice.hasRefused()) {
                                listener6.newTemperatureAvailable(myDevice, hT);
                            }
                        }
                    });
                }

                // Unlike the listener call, this runs on the current thread without a hasRefused
                // check.
                notifyDataUpdated();
            } else {
                Log.e(logTag, String.format("Got flags notification of wrong size %d", cD.getValue().length));
            }

        }
    }

    public final boolean processQueue() {
        // Returns the cached manual flag, as last read or set.
        return manualMode;
    }

    /**
     * True while the device has not accepted the PIN, so its reports are not handed on.
     */
    final boolean hasRefused() {
        return !connectedReady;
    }

    public final void setManualMode(boolean manual) {
        // Writes only on a change; the local flag is updated before the write result is known.
        if (manualMode != manual) {
            manualMode = manual;
            // Bytes 1 and 2 and the other bits of byte 0 are sent as zero.
            byte[] flagsBlob = new byte[3];
            Arrays.fill(flagsBlob, (byte) 0);
            if (manualMode) {
                flagsBlob[0] |= 0x80;
            }
            writeBytes(flagsBlob, flagsCharacteristic);
        }
    }

    public final void setTargetTemp(Temperature setPoint) {
        // targetLevel is an int and the setpoint a float: 21.5 differs from 21, so 21 is truncated
        // and both stored and written; 21.0 against 21 writes nothing.
        if (targetLevel != setPoint.getCelsius()) {
            targetLevel = (int) setPoint.getCelsius();
            byte[] tempBlob = new byte[7];
            Arrays.fill(tempBlob, (byte) -128);
            // Only byte 4 carries data; the rest keep the -128 fill.
            tempBlob[4] = (byte) targetLevel;
            writeBytes(tempBlob, tempCharacteristic);
        }
    }

    @Override
    public final void onCharacteristicResult(BluetoothGattCharacteristic cD, int status) {
        // A failed write matters only for the id characteristic; failures on other characteristics
        // are dropped without logging.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // A failed write to the id characteristic
            // marks the device as not ready
            if (cD.getUuid().equals(idUuid)) {
                connectedReady = false;
                notifyCharacteristicUpdate();
            }
        } else {
            if (cD.getUuid().equals(idUuid)) {
                // Set before the replay so flush takes its connected branch instead of setting
                // pendingSync again.
                connectedReady = true;
                if (pendingSync) {
                    // Cleared before calling flush so the deferred sync runs only once.
                    pendingSync = false;
                    this.flush();
                }
                final SmartThermostat myDevice = this;
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        myDevice.notifyInitCompleted();
                    }
                });
            } else {
                // Only the slot 7 result during an upload counts; other successful writes are only
                // logged.
                if (profileUploading && cD.getUuid().equals(vacation7Uuid)) {
                    profileUploading = false;
                    final SmartThermostat myDevice = this;
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            myDevice.notifyDataUpdated();
                        }
                    });
                } else {
                    Log.i(logTag, "Wrote to characteristic " + cD.getUuid().toString() + " with status: " + String.format("%d", status));
                }
            }
        }
    }
}
