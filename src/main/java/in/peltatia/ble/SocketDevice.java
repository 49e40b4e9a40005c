/*
 * Drives a BLE power socket over two GATT characteristics: measurement notifications arrive on one
 * and update live readings, on/off state, samples and a running energy total, while commands go
 * out on the other and their replies are posted to the main-looper handler and decoded in
 * handlePacket. After discovery the first measurement sends a clock sync; the clock reply or
 * flush() then starts a readout chain in which each reply requests the next item: standby,
 * overload, total kWh, ten schedule slots, then hourly history pages. WatchdogTask runs on the
 * same handler, resending a stalled request or ending initialisation. Setters encode settings in
 * the byte layouts the replies decode.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * GATT device for the BLE power socket.
 */
public class SocketDevice extends GattDevice implements Serializable {
    /**
     * Shared with WatchdogTask for its log lines.
     */
    static final String TAG2 = SocketDevice.class.getSimpleName();
    /**
     * Only characteristics of this service are kept; NOTIFY carries measurement notifications,
     * DATA carries commands and their replies.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000fee0-494c-4f47-4943-544543480000");
    private static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000fee1-494c-4f47-4943-544543480000");
    private static final UUID DATA_CHAR_UUID = UUID.fromString("0000fee3-494c-4f47-4943-544543480000");
    /**
     * Set when the measurement characteristic is found; the next measurement notification sends
     * the clock sync and clears it, and while it is set flush() defers the readout.
     */
    transient boolean clockInitPending;
    /**
     * Set by flush() while the clock sync is still owed; a clock reply (command 3) then starts the
     * readout. Cleared by onPrepareDiscovery.
     */
    transient boolean configReadoutPending;
    /**
     * Count of history2 records present when the readout started; incoming records are inserted at
     * this index, after the stored ones, and the record just before it is the newest stored one,
     * used to detect overlap.
     */
    transient int historyIndex;
    /**
     * Set by a clock reply; setActive waits for it before switching.
     */
    transient boolean clockResponded;
    transient boolean dataReceived;
    /**
     * Posted 200 ms after a readout starts and reposted by itself every 100 ms until it ends
     * initialisation; removed on disconnect or when history reaches stored data.
     */
    transient Runnable watchdog;
    /**
     * Set only by the request methods, so the watchdog times and resends readout steps and ignores
     * commands sent by the setters.
     */
    transient long lastSendTime;
    transient byte lastCommand;
    /**
     * Set by the watchdog when it ends initialisation; stops further history paging in command 1.
     */
    transient boolean initialized;
    /**
     * Per-step retry counters for the watchdog: it resends a step while its counter is below 3,
     * and a reply raises the counter to 10 or more so that step is not resent again.
     */
    transient int standbyRetries;
    transient int overloadRetries;
    transient int scheduleRetries;
    transient int historyRetries;
    transient int totalKwhRetries;
    /**
     * Main-looper handler; data replies and the watchdog both run on it, so handlePacket and
     * WatchdogTask run on one thread and do not interleave.
     */
    transient Handler handler;
    public transient SocketListener listener2 = null;
    /**
     * 0 until the service is found or settings are copied, then ModeType.STANDARD; reset() chooses
     * the absent timeout from it.
     */
    int mode = 0;
    boolean on = false;
    boolean timerEnabled = false;
    Integer timerSeconds = 0;
    Integer lastTimerSeconds = 0;
    /**
     * Schedule entries in the order read or created; scheduleIndexMap is keyed by device slot
     * number (0 to 9) and holds a list index.
     */
    transient Vector scheduleEntries = null;
    Map scheduleIndexMap = null;
    FlagState standbyState = null;
    AlarmFlags overloadState = null;
    TimerSetting timerState = null;
    TimerSetting savedTimer = null;
    /**
     * Live power samples, one per measurement notification, capped at 3600 by dropping the oldest.
     */
    public transient Vector samples = null;
    /**
     * Hourly history records kept in ascending time order; unlike samples it is not transient.
     */
    public Vector history2 = null;
    public Double baseline = 0.0;
    public transient Double reading1 = 0.0;
    public transient Double reading2 = 0.0;
    public transient Double powerReading = 0.0;
    public transient Double reading4 = 0.0;
    public transient Double reading5 = 0.0;
    /**
     * Zeroed when a readout starts, seeded with the device total by command 23, then increased by
     * each measurement notification.
     */
    public transient Double energyKwh = 0.0;
    /**
     * Both null before discovery and after disconnect; sendPacket drops packets while
     * dataCharacteristic is null.
     */
    transient BluetoothGattCharacteristic notifyCharacteristic = null;
    transient BluetoothGattCharacteristic dataCharacteristic = null;

    /**
     * merge and copyFrom both copy the base fields from source into this socket and reset it
     * through copySettings.
     */
    @Override
    public final BleDevice merge(BleDevice source) {
        return this.copySettings(source);
    }

    @Override
    public final GattDevice copyFrom(BleDevice source) {
        return this.copySettings(source);
    }

    /**
     * reset() runs here with mode 0, so a new socket starts with the 15000 ms absent timeout.
     */
    public SocketDevice() {
        this.reset();
    }

    @Override
    protected final void reset() {
        super.reset();
        // Schedules are cleared on each reset and reread from the device during the readout.
        this.resetLists();
        // Samples and history are kept across a reset when they already exist.
        if (this.samples == null) {
            this.samples = new Vector();
        }
        if (this.history2 == null) {
            this.history2 = new Vector();
        }
        // Fresh timer objects replace the held ones, so a reference taken from getTimer before a
        // reset no longer follows the device.
        this.savedTimer = new TimerSetting();
        this.timerState = new TimerSetting();
        // STANDARD gives 2000 ms, any other mode 15000 ms.
        if (this.mode == ModeType.STANDARD) {
            this.absentTimeout = 2000.0f;
        } else {
            this.absentTimeout = 15000.0f;
        }
        this.connectTimeout = 5000L;
        this.discoveryTimeout = 20000L;
        this.handler = new Handler(Looper.getMainLooper());
        this.totalKwhRetries = 0;
        this.standbyRetries = 0;
        this.scheduleRetries = 0;
        this.overloadRetries = 0;
        this.historyRetries = 0;
        this.watchdog = new WatchdogTask(this);
    }

    /**
     * Copies the shared base fields, forces STANDARD mode and resets; the reset replaces the
     * absentTimeout copied from source with 2000 ms and clears schedules and timers.
     */
    private SocketDevice copySettings(BleDevice source) {
        this.comment = source.comment;
        this.manufacturerData = source.manufacturerData;
        this.absentTimeout = source.absentTimeout;
        this.reading = source.reading;
        this.displayName = source.displayName;
        this.history = source.history;
        this.enabled = source.enabled;
        this.distance = source.distance;
        this.presence = source.presence;
        this.note = source.note;
        this.type = source.type;
        this.tag = source.tag;
        this.vendor = source.vendor;
        this.modelName = source.modelName;
        this.label = source.label;
        this.firmwareVersion = source.firmwareVersion;
        this.device = source.device;
        this.serialNumber = source.serialNumber;
        this.hardwareVersion = source.hardwareVersion;
        this.description = source.description;
        this.rawData = source.rawData;
        this.batteryLevel = source.batteryLevel;
        this.mode = ModeType.STANDARD;
        this.reset();
        return this;
    }

    /**
     * Updates or creates the entry at list index n and writes it to its device slot as command 12:
     * [12, slot, 0, B, D, E, F, G]. Returns false without sending only when a new entry is needed
     * and all ten slots are taken.
     */
    public final boolean setSchedule(ByteSettings schedule, Integer n) {
        ByteSettings entry = this.getOrCreateSchedule(n);
        if (entry != null) {
            entry.slotB = schedule.slotB;
            entry.slotD = schedule.slotD;
            entry.slotE = schedule.slotE;
            entry.flag = schedule.flag;
            entry.slotF = schedule.slotF;
            entry.slotG = schedule.slotG;
            entry.slotC = schedule.slotC;
            byte[] packet = new byte[8];
            packet[0] = 12;
            packet[1] = entry.slotH;
            packet[2] = 0;
            packet[3] = entry.slotB;
            packet[4] = entry.slotD;
            packet[5] = entry.slotE;
            packet[6] = entry.slotF;
            packet[7] = entry.slotG;
            // Mode bits mirror the command 14 decoding: slotC 2 sets bit 7 of D, slotC 1 sets it
            // on F, and flag sets it on B; e.g. slotB 5 with flag set goes out as 0x85.
            if (entry.slotC == 2) {
                packet[4] = (byte)(packet[4] | 128);
            } else if (entry.slotC == 1) {
                packet[6] = (byte)(packet[6] | 128);
            }
            if (entry.flag) {
                packet[3] = (byte)(packet[3] | 128);
            }
            this.sendPacket(packet);
            return true;
        }
        return false;
    }

    public final Integer getScheduleCount() {
        return this.scheduleEntries.size();
    }

    /**
     * Returns null for an index past the end; n must not be negative.
     */
    public final ByteSettings getSchedule(Integer n) {
        if (n < this.scheduleEntries.size()) {
            return (ByteSettings)this.scheduleEntries.get(n.intValue());
        }
        return null;
    }

    /**
     * Zeroes the entry and writes it, so the slot reads back with D and F both zero, which command
     * 14 treats as an empty row; then drops it from the list and the slot map. An index past the
     * end first gets a free slot from getOrCreateSchedule.
     */
    public final boolean deleteSchedule(Integer n) {
        ByteSettings entry = this.getOrCreateSchedule(n);
        entry.flag = false;
        entry.slotB = 0;
        entry.slotD = 0;
        entry.slotE = 0;
        entry.slotF = 0;
        entry.slotG = 0;
        entry.slotC = 0;
        this.setSchedule(entry, n);
        this.scheduleEntries.remove(entry);
        Integer slot = Integer.valueOf(entry.slotH);
        this.scheduleIndexMap.remove(slot);
        return true;
    }

    /**
     * Command 19 with an all-zero payload; bit 7 clear reads back as inactive in command 20.
     */
    public final boolean clearStandby() {
        byte[] packet = new byte[4];
        packet[0] = 19;
        packet[1] = 0;
        packet[2] = 0;
        packet[3] = 0;
        // Before the standby state has been read or set there is none to mark cleared.
        if (this.standbyState != null) this.standbyState.active = false;
        this.sendPacket(packet);
        return true;
    }

    /**
     * Command 19: flag byte, then count as a little-endian 16-bit value, e.g. count 300 gives
     * 0x2C, 0x01. The passed object itself becomes standbyState.
     */
    public final boolean setStandby(FlagState standby) {
        byte[] packet = new byte[4];
        this.standbyState = standby;
        packet[0] = 19;
        // 0x80 marks enabled; 0xC0 adds the 0x40 bit for the ready case, as command 20 decodes
        // ready.
        if (standby.ready) {
            packet[1] = (byte)(packet[1] | 192);
        } else {
            packet[1] = (byte)(packet[1] | 128);
        }
        packet[2] = (byte)(255 & standby.count);
        packet[3] = (byte)(255 & standby.count >> 8);
        this.sendPacket(packet);
        return true;
    }

    public final FlagState getStandby() {
        return this.standbyState;
    }

    /**
     * Command 21 with an all-zero payload, which command 22 reads back as disabled.
     */
    public final boolean clearOverload() {
        byte[] packet = new byte[4];
        packet[0] = 21;
        packet[1] = 0;
        packet[2] = 0;
        packet[3] = 0;
        // Before the overload state has been read or set there is none to mark cleared.
        if (this.overloadState != null) this.overloadState.enabled = false;
        this.sendPacket(packet);
        return true;
    }

    /**
     * Command 21: bit 7 for paused and bit 6 for dirty, as command 22 decodes them, then level
     * little-endian; e.g. level 2500 gives 0xC4, 0x09.
     */
    public final boolean setOverload(AlarmFlags overload) {
        byte[] packet = new byte[4];
        this.overloadState = overload;
        packet[0] = 21;
        if (overload.paused) {
            packet[1] = (byte)(packet[1] | 128);
        } else {
            packet[1] = 0;
        }
        if (overload.dirty) {
            packet[1] = (byte)(packet[1] | 64);
        } else {
            packet[1] = (byte)(packet[1] | 0);
        }
        packet[2] = (byte)(255 & overload.level);
        packet[3] = (byte)(255 & overload.level >> 8);
        this.sendPacket(packet);
        return true;
    }

    public final AlarmFlags getOverload() {
        return this.overloadState;
    }

    /**
     * Command 6 with zero hours and minutes; the local timer state is cleared without notifying
     * the listener.
     */
    public final boolean clearTimer() {
        byte[] packet = new byte[3];
        packet[0] = 6;
        packet[1] = 0;
        packet[2] = 0;
        this.timerState.seconds = 0;
        this.timerState.enabled = false;
        this.sendPacket(packet);
        return true;
    }

    /**
     * Command 6 carries whole hours and minutes: seconds are truncated to minutes, e.g. 5430 s
     * gives 90 min and bytes [6, 1, 30]; reversed sets bit 7 of the hour byte, giving 0x81, so the
     * reply decoder reads only 7 bits of hours.
     */
    public final boolean setTimer(TimerSetting timer) {
        byte[] packet = new byte[3];
        // Fields are copied into timerState rather than replacing it, so a reference from getTimer
        // stays current.
        this.lastTimerSeconds = timer.seconds;
        this.timerSeconds = timer.seconds;
        this.savedTimer = timer;
        this.timerState.seconds = this.savedTimer.seconds;
        this.timerState.reversed = this.savedTimer.reversed;
        this.timerState.enabled = this.savedTimer.enabled;
        int minutes = this.savedTimer.seconds / 60;
        packet[0] = 6;
        packet[1] = (byte)(minutes / 60);
        packet[2] = (byte)(minutes % 60);
        if (this.savedTimer.reversed) {
            packet[1] = (byte)(packet[1] | 128);
        }
        this.sendPacket(packet);
        this.notifyTimerUpdated(timer);
        return true;
    }

    public final TimerSetting getTimer() {
        return this.timerState;
    }

    @Override
    public final String describe() {
        return "element_socket_black";
    }

    @Override
    public final String summarize() {
        return "Power_meters";
    }

    /**
     * Starts the config readout now, unless the clock sync is still owed after discovery; then the
     * readout waits for the clock reply handled after the switch in handlePacket.
     */
    @Override
    public final void flush() {
        Log.w(TAG2, "initDevice");
        if (!this.clockInitPending) {
            Log.i(TAG2, "Init forced config readout");
            this.startConfigReadout();
        } else {
            this.configReadoutPending = true;
        }
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    /**
     * Reports the switch state taken from beacon data or measurement notifications.
     */
    @Override
    public final boolean isPresent() {
        return this.on;
    }

    /**
     * Command 4 with 1 for on and 0 for off; returns without waiting for the socket to confirm,
     * unlike setActive.
     */
    @Override
    public final boolean setPower(boolean powerOn) {
        byte[] packet = new byte[2];
        packet[0] = 4;
        if (powerOn) {
            packet[1] = 1;
        } else {
            packet[1] = 0;
        }
        this.sendPacket(packet);
        return true;
    }

    /**
     * Blocks the caller: polls every 10 ms, up to 200 times (about 2 s), for the clock reply and
     * sends anyway if none comes; then polls the same way until on, which only the notification
     * handlers change, matches the request. Returns the state seen, so false after asking for on
     * means it did not switch within about 2 s.
     */
    @Override
    public final boolean setActive(boolean powerOn) {
        byte[] packet = new byte[2];
        Log.i(TAG2, "setOnOffState called");
        int stateWaits = 200;
        int clockWaits = 200;
        while (!this.clockResponded && clockWaits > 0) {
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            --clockWaits;
        }
        packet[0] = 4;
        if (powerOn) {
            packet[1] = 1;
        } else {
            packet[1] = 0;
        }
        this.sendPacket(packet);
        Log.i(TAG2, "setOnOffState command");
        while (this.on != powerOn && stateWaits > 0) {
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            --stateWaits;
        }
        Log.i(TAG2, "setOnOffState finished waiting");
        return this.on;
    }

    @Override
    public final boolean needsUpdate() {
        return true;
    }

    /**
     * Sets both displayName and comment to the string and returns true; matches delegates here.
     */
    @Override
    public final boolean authenticate(String string) {
        this.displayName = string;
        this.comment = string;
        return true;
    }

    @Override
    public final boolean matches(String string) {
        return this.authenticate(string);
    }

    @Override
    public final String getLabel() {
        if (this.displayName != null) {
            return this.displayName;
        }
        return "Nimbus Socket";
    }

    /**
     * For an index inside the list returns that entry. Otherwise takes the lowest slot 0 to 9 not
     * yet a key in scheduleIndexMap, appends a new entry bound to it and maps the slot to n;
     * returns null when all ten slots are mapped. E.g. with slots 0 and 2 in use, a new entry gets
     * slot 1.
     */
    private ByteSettings getOrCreateSchedule(Integer n) {
        Integer freeSlot = null;
        ByteSettings entry = null;
        if (n >= this.scheduleEntries.size()) {
            for (int i = 0; i < 10; ++i) {
                if (this.scheduleIndexMap.containsKey(i)) continue;
                freeSlot = i;
                break;
            }
            if (freeSlot != null) {
                entry = new ByteSettings();
                this.scheduleEntries.add(entry);
                this.scheduleIndexMap.put(freeSlot, n);
                entry.slotH = freeSlot.byteValue();
            }
            return entry;
        } else {
            entry = (ByteSettings)this.scheduleEntries.get(n);
        }
        return entry;
    }

    /**
     * Command 1 asks for 8 hourly records starting offset hours back, with offset little-endian in
     * bytes 1 and 2.
     */
    void requestHistory(short offset) {
        byte[] packet = new byte[4];
        packet[0] = 1;
        packet[1] = (byte)(offset & 255);
        packet[2] = (byte)((65280 & offset) >> 8);
        packet[3] = 8;
        this.lastCommand = packet[0];
        this.lastSendTime = System.currentTimeMillis();
        this.sendPacket(packet);
    }

    /**
     * Command 14 for one schedule slot; the last six bytes stay zero.
     */
    final void requestSchedule(byte slot) {
        byte[] packet = new byte[10];
        packet[0] = 14;
        packet[1] = slot;
        packet[2] = 0;
        packet[3] = 5;
        this.lastCommand = packet[0];
        this.lastSendTime = System.currentTimeMillis();
        this.sendPacket(packet);
    }

    /**
     * Like the other request methods, stamps lastCommand and lastSendTime so WatchdogTask can
     * resend this step after 1700 ms without a reply.
     */
    final void requestOverload() {
        byte[] packet = new byte[1];
        packet[0] = 22;
        this.lastCommand = packet[0];
        this.lastSendTime = System.currentTimeMillis();
        this.sendPacket(packet);
    }

    final void requestStandby() {
        byte[] packet = new byte[1];
        packet[0] = 20;
        this.lastCommand = packet[0];
        this.lastSendTime = System.currentTimeMillis();
        this.sendPacket(packet);
    }

    final void requestTotalKwh() {
        byte[] packet = new byte[1];
        packet[0] = 23;
        this.lastCommand = packet[0];
        this.lastSendTime = System.currentTimeMillis();
        this.sendPacket(packet);
    }

    /**
     * Starts the reply-driven chain: standby, then overload, total kWh, schedule slots 0 to 9 and
     * history; each handlePacket case requests the next step.
     */
    private void startConfigReadout() {
        // The total restarts at zero because command 23 adds the device total to it.
        this.energyKwh = 0.0;
        this.resetLists();
        // New history goes after the stored records; e.g. with 50 stored records, historyIndex is
        // 50.
        if (this.history2.size() != 0) {
            this.historyIndex = this.history2.size();
            for (Object entry : this.history2) {
            }
        } else {
            this.historyIndex = 0;
        }
        this.totalKwhRetries = 0;
        this.standbyRetries = 0;
        this.scheduleRetries = 0;
        this.overloadRetries = 0;
        this.historyRetries = 0;
        this.initialized = false;
        // This call counts as the first standby attempt, so the watchdog resends standby at most
        // twice.
        this.standbyRetries = 1;
        Log.i(TAG2, "Requesting Standby");
        this.requestStandby();
        // The watchdog first runs after 200 ms.
        this.handler.postDelayed(this.watchdog, 200L);
    }

    private void resetLists() {
        this.scheduleEntries = new Vector();
        this.scheduleIndexMap = new HashMap();
    }

    /**
     * Command 3: year little-endian, month converted from Calendar's zero-based value, day, hour,
     * minute and second in local time, then a 16-bit little-endian checksum. rawData must hold at
     * least 8 bytes.
     */
    private void syncClock() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        byte[] packet = new byte[10];
        packet[0] = 3;
        packet[1] = (byte)(year & 255);
        packet[2] = (byte)(year >> 8 & 255);
        packet[3] = (byte)(1 + calendar.get(Calendar.MONTH));
        packet[4] = (byte)calendar.get(Calendar.DAY_OF_MONTH);
        packet[5] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
        packet[6] = (byte)calendar.get(Calendar.MINUTE);
        packet[7] = (byte)calendar.get(Calendar.SECOND);
        // checksum over the device address bytes XOR-ed with a fixed salt
        byte[] address = new byte[]{this.rawData[0], this.rawData[1], this.rawData[2], this.rawData[5], this.rawData[6], this.rawData[7]};
        byte[] salt = new byte[]{0, 0, 0, 0, 0, 0};
        short checksum = 0;
        // Each byte pair is XOR-ed, masked to 0 to 255 and summed, so the sum stays at most 1530
        // and fits in 16 bits.
        for (int i = 0; i < 6; ++i) {
            checksum = (short)((short)(checksum + (255 & (address[i] ^ salt[i]))) & 65535);
        }
        packet[8] = (byte)(checksum & 255);
        packet[9] = (byte)(checksum >> 8 & 255);
        this.sendPacket(packet);
    }

    /**
     * Decodes a three-byte field: the first byte chooses the scale (2 divides by 100, 3 by 10, 4
     * by 1, anything else by 1000) and the next two bytes hold four BCD digits, high nibble first.
     * E.g. [3, 0x12, 0x34] reads 1234 / 10 = 123.4; nibbles above 9 are not rejected.
     */
    private static double parseReading(byte[] data) {
        double divisor;
        switch (data[0]) {
            case 2: {
                divisor = 100.0;
                break;
            }
            case 3: {
                divisor = 10.0;
                break;
            }
            case 4: {
                divisor = 1.0;
                break;
            }
            default: {
                divisor = 1000.0;
                break;
            }
        }
        return (1 * (15 & data[2]) + 10 * (15 & data[2] >> 4) + 100 * (15 & data[1]) + 1000 * (15 & data[1] >> 4)) / divisor;
    }

    /**
     * Logs and returns false when data is shorter than length; each reply case checks this before
     * indexing.
     */
    private static boolean hasLength(byte[] data, int length) {
        if (data.length < length) {
            Log.w(TAG2, "Got short packet for command " + data[0] + ": " + data.length + " bytes");
            return false;
        }
        return true;
    }

    /**
     * Runs on the main-looper handler via DataNotifier and dispatches on the first byte. Readout
     * steps mark their reply in a retry counter and request the next step. Only command 3 leaves
     * the switch and reaches the clock code after it; unknown commands return.
     */
    final void handlePacket(byte[] data) {
        if (data == null || data.length == 0) {
            Log.w(TAG2, "Got empty packet");
            return;
        }
        byte command = data[0];
        switch (command) {
            default: {
                Log.w(TAG2, "Got unknown command: ".concat(String.valueOf(command)));
                return;
            }
            // Timer reply: hours in the low 7 bits of byte 1 (bit 7 is reversed), then minutes and
            // seconds; e.g. [6, 0x81, 30, 15] gives 3600 + 1800 + 15 = 5415 s, reversed.
            case 6: {
                if (!SocketDevice.hasLength(data, 4)) {
                    return;
                }
                this.timerSeconds = 3600 * (127 & data[1]) + 60 * (255 & data[2]) + (255 & data[3]);
                this.timerState.seconds = this.timerSeconds;
                if ((128 & data[1]) == 128) {
                    this.timerState.reversed = true;
                    this.notifyTimerChanged(this.timerSeconds, true);
                } else {
                    this.timerState.reversed = false;
                    this.notifyTimerChanged(this.timerSeconds, false);
                }
                this.notifyTimerUpdated(this.timerState);
                return;
            }
            // Total energy: bytes 13 to 16 as a little-endian count divided by 1000 and added to
            // energyKwh; e.g. 0x40, 0xE2, 0x01, 0x00 is 123456, adding 123.456.
            case 23: {
                if (!SocketDevice.hasLength(data, 17)) {
                    return;
                }
                // 10 puts the counter past the watchdog's limit of 3, so this step is not resent.
                this.totalKwhRetries = 10;
                this.energyKwh = (((255 & data[4 + 12]) << 24) + ((255 & data[3 + 12]) << 16) + ((255 & data[2 + 12]) << 8) + (255 & data[1 + 12])) / 1000.0 + this.energyKwh;
                Log.i(TAG2, "Requesting Schedule");
                this.requestSchedule((byte) 0);
                return;
            }
            // History page: offset in bytes 1 and 2 little-endian, record count in byte 3, then
            // count little-endian values in tenths. Times count back from the start of the current
            // hour: the last record is offset hours back and each earlier one an hour before it,
            // e.g. at 14:37 with offset 0 and 8 records they cover 07:00 to 14:00.
            case 1: {
                if (!SocketDevice.hasLength(data, 4) || !SocketDevice.hasLength(data, 4 + 2 * data[3])) {
                    return;
                }
                // Unlike single-reply steps, repeated pages keep counting up from 10; any value of
                // 3 or more stops the watchdog resending, so it ends initialisation after the last
                // page.
                if (this.historyRetries < 10) {
                    this.historyRetries = 10;
                } else {
                    ++this.historyRetries;
                }
                byte count = data[3];
                // The masks undo Java's sign extension of bytes; e.g. bytes 0x10, 0x00 give offset
                // 16.
                int offset = (65280 & data[2] << 8) + (255 & data[1]);
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date hourStart = calendar.getTime();
                Calendar recordCalendar = Calendar.getInstance();
                recordCalendar.setTime(hourStart);
                recordCalendar.add(Calendar.HOUR, offset * -1);
                // Walking newest first while inserting at one index leaves each page in ascending
                // order, and older pages land in front of newer ones, so history2 stays sorted.
                for (int i = count - 1; i >= 0; --i) {
                    Date recordTime = recordCalendar.getTime();
                    // Once a record is not newer than the newest stored one, the rest of this page
                    // and all older pages are already stored, so initialisation ends here without
                    // waiting for the watchdog.
                    if (this.historyIndex > 0) {
                        TimedReading last = (TimedReading)this.history2.elementAt(-1 + this.historyIndex);
                        if (last.time.equals(recordTime) || last.time.after(recordTime)) {
                            this.handler.removeCallbacks(this.watchdog);
                            this.notifyInitCompleted();
                            return;
                        }
                    }
                    // E.g. bytes 0x10, 0x27 give 10000 / 10 = 1000.0; values above 45000 are
                    // capped.
                    double value = (float)((255 & data[2 * i + 4]) + ((255 & data[2 * i + 4 + 1]) << 8)) / 10.0;
                    if (value > 45000.0) {
                        value = 45000.0;
                    }
                    TimedReading reading = new TimedReading();
                    reading.value = value;
                    reading.time = recordTime;
                    this.history2.insertElementAt(reading, this.historyIndex);
                    recordCalendar.add(Calendar.HOUR, -1);
                }
                // Full pages of 8 keep coming while the offset is below 120, so at most 16 pages
                // covering 128 hours are read; a shorter page or the watchdog's end stops paging.
                if (count == 8 && offset < 120 && !this.initialized) {
                    this.requestHistory((short)(offset + 8));
                }
                Log.i(TAG2, "Got past data: " + count + " records with " + offset + " offset");
                return;
            }
            // Overload: an all-zero payload means disabled and leaves paused, dirty and level as
            // they were; otherwise bits 7 and 6 of byte 1 and a little-endian level, as
            // setOverload writes them.
            case 22: {
                if (!SocketDevice.hasLength(data, 4)) {
                    return;
                }
                this.overloadRetries = 10;
                if (this.overloadState == null) {
                    this.overloadState = new AlarmFlags();
                }
                if (data[1] == 0 && data[2] == 0 && data[3] == 0) {
                    this.overloadState.enabled = false;
                } else {
                    this.overloadState.enabled = true;
                    this.overloadState.paused = (128 & data[1]) == 128;
                    this.overloadState.dirty = (64 & data[1]) == 64;
                    this.overloadState.level = (65280 & data[3] << 8) + (255 & data[2]);
                }
                Log.i(TAG2, "Got and parsed Overload");
                Log.i(TAG2, "Requesting TotalKWH");
                this.requestTotalKwh();
                return;
            }
            // Schedule slot reply, decoded the way setSchedule encodes it; D and F both zero mark
            // an empty slot.
            case 14: {
                if (!SocketDevice.hasLength(data, 8)) {
                    return;
                }
                if (this.scheduleRetries < 10) {
                    this.scheduleRetries = 10;
                } else {
                    ++this.scheduleRetries;
                }
                if (this.scheduleEntries == null) {
                    Log.e(TAG2, "ERR got schedule readout, with no schedules configured");
                    this.resetLists();
                }
                Integer slot = (int) data[1];
                Integer index = (Integer)this.scheduleIndexMap.get(slot);
                ByteSettings entry;
                // A slot already in the map is updated in place, or removed when it reads back
                // empty; the removal returns without requesting the next slot.
                if (this.scheduleIndexMap.containsKey(slot)) {
                    entry = (ByteSettings)this.scheduleEntries.get(index);
                    if (data[4] == 0 && data[6] == 0) {
                        this.scheduleEntries.remove(entry);
                        this.scheduleIndexMap.remove(slot);
                        return;
                    }
                } else {
                    // Unknown empty slots are skipped and the walk moves to the next slot, handing
                    // over to history after slot 9.
                    if (data[4] == 0 && data[6] == 0) {
                        Log.i(TAG2, "Skipping empty schedule row");
                        Integer nextSlot = slot + 1;
                        if (nextSlot.intValue() < 10) {
                            this.requestSchedule(nextSlot.byteValue());
                            return;
                        }
                        this.requestHistory((short) 0);
                        return;
                    }
                    entry = new ByteSettings();
                    this.scheduleEntries.add(entry);
                    this.scheduleIndexMap.put(slot, this.scheduleEntries.size() - 1);
                    entry.slotH = slot.byteValue();
                }
                entry.slotB = (byte)(127 & data[3]);
                entry.slotD = (byte)(127 & data[4]);
                entry.slotE = data[5];
                entry.slotF = (byte)(127 & data[6]);
                entry.slotG = data[7];
                // If neither bit is set, slotC is left unchanged.
                if ((128 & data[4]) == 128) {
                    entry.slotC = 2;
                } else if ((128 & data[6]) == 128) {
                    entry.slotC = 1;
                }
                entry.flag = (128 & data[3]) == 128;
                Log.i(TAG2, "Got and parsed Schedule");
                Integer nextSlot = slot + 1;
                if (nextSlot.intValue() < 10) {
                    this.requestSchedule(nextSlot.byteValue());
                    return;
                }
                Log.i(TAG2, "Requesting History");
                this.requestHistory((short) 0);
                return;
            }
            // Standby: bit 7 of byte 1 means active, bit 6 ready, bytes 2 and 3 the little-endian
            // count; when inactive, ready and count keep their old values.
            case 20: {
                if (!SocketDevice.hasLength(data, 4)) {
                    return;
                }
                this.standbyRetries = 10;
                if (this.standbyState == null) {
                    this.standbyState = new FlagState();
                }
                if ((128 & data[1]) == 128) {
                    this.standbyState.active = true;
                    this.standbyState.ready = (64 & data[1]) == 64;
                    this.standbyState.count = (65280 & data[3] << 8) + (255 & data[2]);
                } else {
                    this.standbyState.active = false;
                }
                Log.i(TAG2, "Got and parsed Standby");
                Log.i(TAG2, "Requesting Overload");
                this.requestOverload();
                return;
            }
            // The clock reply falls through to the code after the switch; no other case does.
            case 3: 
                if (!SocketDevice.hasLength(data, 2)) {
                    return;
                }
        }
        Log.i(TAG2, "Got clock response: " + data[1]);
        // Completes the deferral made by flush() while the clock sync was owed.
        if (this.configReadoutPending) {
            Log.i(TAG2, "Clock forced config readout");
            this.startConfigReadout();
        }
        this.clockResponded = true;
    }

    /**
     * Packets are dropped without notice while dataCharacteristic is null; dataReceived stays
     * false until the next data reply.
     */
    private void sendPacket(byte[] packet) {
        if (this.dataCharacteristic != null) {
            this.dataReceived = false;
            this.writeCharacteristic(packet, this.dataCharacteristic);
        }
    }

    /**
     * Reads the advertisement only when it is 8 bytes: bit 0 of byte 0 is the switch state and bit
     * 1 timer enabled, the same bits as the measurement flags byte. The listener hears only a
     * change of switch state.
     */
    @Override
    public final void onBeaconDataUpdated() {
        if (this.manufacturerData.length == 8) {
            boolean isOn = (1 & this.manufacturerData[0]) == 1;
            if (isOn != this.on) {
                this.on = isOn;
                this.notifyDataUpdated();
            }
            this.timerState.enabled = (2 & this.manufacturerData[0]) == 2;
        }
    }

    /**
     * Called per discovered characteristic; notifications are enabled on both of the service's
     * characteristics, and finding the measurement one arms the clock sync for its first
     * notification.
     */
    @Override
    public final void onServiceCharacteristic(BluetoothGattService bluetoothGattService, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (bluetoothGattService.getUuid().equals(SERVICE_UUID)) {
            this.mode = ModeType.STANDARD;
            if (bluetoothGattCharacteristic.getUuid().equals(NOTIFY_CHAR_UUID)) {
                this.notifyCharacteristic = bluetoothGattCharacteristic;
                this.clockInitPending = true;
                this.writeDescriptor(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, bluetoothGattCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR));
            }
            if (bluetoothGattCharacteristic.getUuid().equals(DATA_CHAR_UUID)) {
                this.dataCharacteristic = bluetoothGattCharacteristic;
                this.writeDescriptor(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, bluetoothGattCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR));
            }
        }
    }

    @Override
    public final void onCharacteristicValue(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (bluetoothGattCharacteristic.getUuid().equals(NOTIFY_CHAR_UUID)) {
            byte[] value = bluetoothGattCharacteristic.getValue();
            // Four fields need 13 bytes; the fifth (bytes 13 to 15) is zero-filled past the end by
            // Arrays.copyOfRange, so a 13-byte packet gives reading5 0.
            if (value == null || value.length < 13) {
                Log.w(TAG2, "Got short notification packet");
                return;
            }
            byte flags = value[0];
            this.reading1 = SocketDevice.parseReading(Arrays.copyOfRange(value, 1, 4));
            this.reading2 = SocketDevice.parseReading(Arrays.copyOfRange(value, 4, 7));
            this.powerReading = SocketDevice.parseReading(Arrays.copyOfRange(value, 7, 10));
            this.reading4 = SocketDevice.parseReading(Arrays.copyOfRange(value, 10, 13));
            this.reading5 = SocketDevice.parseReading(Arrays.copyOfRange(value, 13, 16));
            this.timerEnabled = (flags & 2) == 2;
            this.timerState.enabled = (flags & 2) == 2;
            if (this.on != ((flags & 1) == 1)) {
                this.on = (flags & 1) == 1;
                this.notifyDataUpdated();
            }
            // With the timer off, seconds are reset and both timer callbacks fire on every such
            // notification, not only on a change.
            if (!this.timerEnabled) {
                this.timerSeconds = 0;
                this.timerState.seconds = 0;
                this.notifyTimerChanged(this.timerSeconds, false);
                this.notifyTimerUpdated(this.timerState);
            }
            double power = this.powerReading;
            TimedReading sample = new TimedReading();
            sample.time = new Date();
            sample.value = power;
            if (this.samples.size() >= 3600) {
                this.samples.remove(0);
            }
            this.samples.add(sample);
            // Each notification adds powerReading / 3 600 000 to the total; e.g. 1800 adds 0.0005.
            double kwh = power / 3600.0 / 1000.0;
            if (this.energyKwh == null) {
                this.energyKwh = 0.0;
            }
            this.energyKwh = kwh + energyKwh;
            if (this.listener2 != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                ReadyNotifier notifier = new ReadyNotifier(this);
                handler.post(notifier);
            }
            // The clock sync goes out once per discovery, on the first notification after the
            // characteristic was found.
            if (this.clockInitPending) {
                Log.i(TAG2, "Clock init");
                this.syncClock();
                this.clockInitPending = false;
            }
        }
        // Data replies are handed to the main-looper handler so they are decoded in order on the
        // watchdog's thread.
        if (bluetoothGattCharacteristic.getUuid().equals(DATA_CHAR_UUID)) {
            this.dataReceived = true;
            byte[] value = bluetoothGattCharacteristic.getValue();
            DataNotifier notifier = new DataNotifier(this, value);
            this.handler.post(notifier);
        }
    }

    @Override
    public final void onCharacteristicResult(BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG2, "Tried to write to " + bluetoothGattCharacteristic.getUuid().toString() + " and got error: " + status);
        }
    }

    /**
     * Clears the clock handshake before a new discovery, so setActive and the readout deferral
     * wait for a fresh clock reply.
     */
    @Override
    public final void onPrepareDiscovery() {
        this.configReadoutPending = false;
        this.clockResponded = false;
    }

    /**
     * Stops the watchdog and turns sendPacket into a no-op until rediscovery.
     */
    @Override
    public final void onDisconnected() {
        this.dataCharacteristic = null;
        this.notifyCharacteristic = null;
        this.handler.removeCallbacks(this.watchdog);
    }

    /**
     * Discovery counts as complete only when both characteristics are held.
     */
    @Override
    public final boolean hasPayload() {
        if (this.dataCharacteristic != null && this.notifyCharacteristic != null) {
            Log.w(TAG2, "isDiscovered: YES (E100)");
            return true;
        }
        Log.w(TAG2, "isDiscovered: NO");
        return false;
    }

    /**
     * Both notify helpers post to the main looper only if a listener is set now; the posted
     * runnables check again when they run.
     */
    private void notifyTimerChanged(int seconds, boolean reversed) {
        if (this.listener2 != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            StateNotifier notifier = new StateNotifier(this, seconds, reversed);
            handler.post(notifier);
        }
    }

    private void notifyTimerUpdated(TimerSetting timer) {
        if (this.listener2 != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            ConfigNotifier notifier = new ConfigNotifier(this, timer);
            handler.post(notifier);
        }
    }

}
