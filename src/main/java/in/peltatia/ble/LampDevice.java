/*
 * Models a Bluetooth LE lamp that may be a bulb, a LEDE light or a plug, and turns each change of
 * colour, white level, brightness, power, mode or timers into characteristic writes for the
 * detected kind. The kind comes from the advertising data length in onBeaconDataUpdated or from
 * the services seen in onServiceCharacteristic, which also caches the characteristics that the
 * null-guarded write helpers use; onDisconnected clears them again. Public setters store levels as
 * fractions from 0 to 1, then call the packet builder that matches lampType. A LEDE light must
 * pass a passcode check first: sendDeletePasscode writes the passcode, onCharacteristicResult then
 * reads the pass characteristic, and a positive reply in onCharacteristicValue loads status and
 * then timers one read at a time until notifyInitCompleted. Results reach listener3 through tasks
 * posted to the main looper.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import in.peltatia.b.ThemeColors;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;
import java.util.Vector;

/**
 * Only the non-transient fields (kind, levels, power, effect flag, timers and mode settings) take
 * part in Java serialization; characteristic handles and passcode flags must be rebuilt after each
 * connection.
 */
public class LampDevice extends GattDevice implements Serializable {
    private static final String logTag = LampDevice.class.getSimpleName();
    /**
     * Written on its own as the bulb off command, and used as the first part of the off frame in
     * applyModeSettings.
     */
    private static final byte[] prefixBytes = new byte[] {};
    /**
     * Written after each bulb colour, white, effect and timer-list message, and appended to the
     * mode header in applyModeSettings.
     */
    private static final byte[] suffixBytes = new byte[] {};
    /**
     * The service UUIDs are compared in onServiceCharacteristic; a match on the bulb, guni, plug
     * or LEDE service sets lampType, while the plug secondary service only supplies a
     * characteristic.
     */
    private static final UUID bulbServiceUuid = UUID.fromString("");
    private static final UUID guniServiceUuid = UUID.fromString("");
    private static final UUID plugServiceUuid = UUID.fromString("");
    private static final UUID plugSecondaryServiceUuid = UUID.fromString("");
    private static final UUID ledeAltUuid = UUID.fromString("");
    /**
     * Characteristic UUIDs matched inside their services to fill the cached characteristic fields;
     * the plug control, LEDE pass, status and timer UUIDs also route incoming values in
     * onCharacteristicValue, and the LEDE write UUID routes write results in
     * onCharacteristicResult.
     */
    private static final UUID bulbControlUuid = UUID.fromString("");
    private static final UUID guniStateUuid = UUID.fromString("");
    private static final UUID plugControlUuid = UUID.fromString("");
    private static final UUID plugSecondaryUuid = UUID.fromString("");
    private static final UUID ledeServiceUuidA = UUID.fromString("");
    private static final UUID ledeServiceUuid = UUID.fromString("");
    private static final UUID ledeModeUuid = UUID.fromString("");
    private static final UUID ledeStatusUuid = UUID.fromString("");
    private static final UUID ledeWriteUuid = UUID.fromString("");
    private static final UUID ledePassUuid = UUID.fromString("");
    private static final UUID ledeScheduleUuid = UUID.fromString("");
    private static final UUID ledeModeListUuid = UUID.fromString("");
    private static final UUID ledeTimerUuid = UUID.fromString("");

    /**
     * Running sequence number stamped into each LEDE frame by framePacket; reset() sets it back to
     * 0 and the byte cast there wraps it every 256 frames.
     */
    transient int packetCounter;
    /**
     * Set when the LEDE pass characteristic reports a nonzero byte; cleared whenever the LEDE
     * write characteristic is discovered, so every connection repeats the check.
     */
    transient boolean isPassed;
    /**
     * Set by flush when the passcode check has not yet succeeded, so that the later positive pass
     * reply loads status and timers instead.
     */
    transient boolean initPending;
    /**
     * Raised by sendPowerState and lowered again by the colour, white and mode senders.
     */
    transient boolean powerPending;
    /**
     * Set by appendNote and cleared by onPrepareDiscovery; while set, a refused pass reply resends
     * the passcode through rename instead of only reporting the update.
     */
    transient boolean passcodeRequested;
    /**
     * When set, power, colour and level results are posted to the main looper as tasks that carry
     * this device.
     */
    public transient ConnectionListener listener3 = null;
    /**
     * Starts at 0 and is replaced by the kind detected from advertising data or discovered
     * services; reset() reads it to choose timeouts, and every setter switches on it.
     */
    int lampType = 0;
    /**
     * Colour channels and levels are fractions from 0 to 1; green, blue, whiteLevel and brightness
     * start null and get values from copySettings, the setters or a LEDE status reply, and the
     * getters and packet builders unbox them.
     */
    Double red = 0d;
    Double green = null;
    Double blue = null;
    Double whiteLevel = null;
    Double brightness = null;
    boolean powerOn = false;
    boolean effectMode = false;
    /**
     * Raw list of BeaconConfig timers; for a bulb txLevelB is the first device slot and txLevelA
     * the number of slots, for a LEDE light txLevelB is the timer id and txLevelA is 1.
     */
    Vector timers = null;
    /**
     * Last state passed to applyModeSettings for a bulb, or the lazily made V_OFF default from
     * getModeSettings.
     */
    DeviceState modeSettings = null;

    transient BluetoothGattService bulbService = null;
    transient BluetoothGattService guniService = null;
    transient BluetoothGattService plugService = null;
    transient BluetoothGattService ledeService = null;

    /**
     * Cached on discovery and cleared on disconnect; every write helper checks its characteristic
     * for null, so a command sent while one is missing is dropped without an error.
     */
    transient BluetoothGattCharacteristic bulbControlChar = null;
    transient BluetoothGattCharacteristic guniStateChar = null;
    transient BluetoothGattCharacteristic plugControlChar = null;
    transient BluetoothGattCharacteristic plugSecondaryChar = null;
    transient BluetoothGattCharacteristic ledeModeChar = null;
    transient BluetoothGattCharacteristic ledeStatusChar = null;
    transient BluetoothGattCharacteristic ledeWriteChar = null;
    transient BluetoothGattCharacteristic ledePassChar = null;
    transient BluetoothGattCharacteristic ledeScheduleChar = null;
    transient BluetoothGattCharacteristic ledeModeListChar = null;
    transient BluetoothGattCharacteristic ledeTimerChar = null;

    /**
     * Field initializers have already run when reset() is called here, so lampType is still 0 and
     * the timer list is created at this point.
     */
    public LampDevice() {
        reset();
    }

    /**
     * Restores the connection timeouts for the current kind: the LEDE kind gets 2 s absence, 3 s
     * connect and 9 s discovery, every other kind 15 s, 5 s and 12 s. An existing timer list is
     * kept and the frame counter restarts.
     */
    @Override
    protected final void reset() {
        // The base reset runs first, so the timeouts set below win over any it assigns.
        super.reset();
        packetCounter = 0;
        if (timers == null)
            timers = new Vector();
        if(lampType == LampType.LEDE){
            absentTimeout = 2000f;
            connectTimeout = 3000L;
            discoveryTimeout = 9000L;
        }else{
            absentTimeout = 15000f;
            connectTimeout = 5000L;
            discoveryTimeout = 12000L;
        }
    }

    /**
     * Copies the shared BleDevice fields from another device, then resets lamp state to defaults:
     * unknown kind, colour taken from ThemeColors.backgroundColor, full white and brightness,
     * power on. The closing reset() recomputes timeouts for that kind, replacing the absentTimeout
     * copied a few lines earlier. Returns this so merge and copyFrom can both delegate here.
     */
    private LampDevice copySettings(BleDevice device) {
        this.comment = device.comment;
        this.manufacturerData = device.manufacturerData;
        this.absentTimeout = device.absentTimeout;
        this.reading = device.reading;
        this.displayName = device.displayName;
        this.history = device.history;
        this.enabled = device.enabled;
        this.distance = device.distance;
        this.presence = device.presence;
        this.note = device.note;
        this.type = device.type;
        this.tag = device.tag;
        this.vendor = device.vendor;
        this.modelName = device.modelName;
        this.label = device.label;
        this.firmwareVersion = device.firmwareVersion;
        this.device = device.device;
        this.serialNumber = device.serialNumber;
        this.hardwareVersion = device.hardwareVersion;
        this.description = device.description;
        this.rawData = device.rawData;
        this.batteryLevel = device.batteryLevel;
        lampType = LampType.UNKNOWN;
        effectMode = false;
        int color = ThemeColors.backgroundColor;
        // Each channel is scaled to 0..1; a background channel of 51 becomes 0.2.
        red = Integer.valueOf(Color.red(color)).doubleValue() / 255;
        green = Integer.valueOf(Color.green(color)).doubleValue() / 255;
        blue = Integer.valueOf(Color.blue(color)).doubleValue() / 255;
        whiteLevel = 1.0;
        brightness = 1.0;
        powerOn = true;
        reset();
        return this;
    }

    /**
     * Both merge and copyFrom overwrite this device with the other's fields rather than combining
     * values, and both return this instance.
     */
    @Override
    public final BleDevice merge(BleDevice device) {
        return copySettings(device);
    }

    @Override
    public final GattDevice copyFrom(BleDevice device) {
        return copySettings(device);
    }

    /**
     * True only for the bulb and LEDE kinds, as is isActiveMode; plug and unknown lamps return
     * false.
     */
    public final boolean isOnMode() {
        switch(lampType){
            case LampType.BULB:
            case LampType.LEDE:
                return true;
        }
        return false;
    }

    /**
     * Exact negation of isOnMode: false for bulb and LEDE, true for plug and unknown kinds.
     */
    public final boolean isOffMode() {
        switch(lampType){
            case LampType.BULB:
            case LampType.LEDE:
                return false;
        }
        return true;
    }

    public final boolean isActiveMode() {
        switch(lampType){
            case LampType.BULB:
            case LampType.LEDE:
                return true;
        }
        return false;
    }

    /**
     * isModeOne, isModeOneFlag and isBulbAlt all return true only for the bulb kind, and isModeTwo
     * only for the LEDE kind.
     */
    public final boolean isModeOne() {
        switch(lampType){
            case LampType.BULB:
                return true;
        }
        return false;
    }

    public final boolean isModeTwo() {
        switch(lampType){
            case LampType.LEDE:
                return true;
        }
        return false;
    }

    public final boolean isModeOneFlag() {
        boolean retVal = false;
        switch(lampType){
            case LampType.BULB:
                retVal = true;
            break;
        }
        return retVal;
    }

    public final boolean isBulbAlt() {
        switch(lampType){
            case LampType.BULB:
            return true;
        }
        return false;
    }

    /**
     * Returns the bulb name for a bulb and the LEDE name for every other kind, plug and unknown
     * included.
     */
    @Override
    public final String describe() {
        return lampType == LampType.BULB ? "element_bulb_black" : "element_lede_black";
    }

    @Override
    public final String summarize() {
        return "Lights";
    }

    /**
     * Converts the stored fractions back to 0..255 by truncation, so red 0.5 gives 127, not 128.
     */
    public final int getColor(){
        return Color.rgb((int) (red * 255), (int)(green * 255), (int)(blue * 255));
    }

    /**
     * Truncates brightness times 255; brightness 0.5 gives 127.
     */
    public final int getBrightness() {
        return (int)(brightness * 255);
    }

    public final int getWhiteLevel() {
        return (int)(whiteLevel * 255);
    }

    public final boolean isEffectMode() {
        return effectMode;
    }

    /**
     * Splits the ARGB int into channels and stores them as fractions, ignoring alpha; 0xFF804020
     * stores 128/255, 64/255 and 32/255. A bulb then gets a full colour packet and a LEDE light an
     * RGB mode frame; a plug only keeps the values.
     */
    public final void setColor(int argb) {
        Double r = Integer.valueOf(Color.red(argb)).doubleValue();
        Double g = Integer.valueOf(Color.green(argb)).doubleValue();
        Double b = Integer.valueOf(Color.blue(argb)).doubleValue();
        r /= 255;
        g /= 255;
        b /= 255;
        red = r;
        green = g;
        blue = b;
        switch(lampType){
            case LampType.BULB:
                sendColorPacket();
            break;
            case LampType.LEDE:
                sendBulbRgb();
            break;

        }
    }

    /**
     * Runs the first exchange after discovery for each kind. A bulb gets the off packet and a plug
     * a read of its control value, and both report init completed at once. A LEDE light resends
     * its passcode, which through onCharacteristicResult leads to a pass read; status and timers
     * load now if the check already passed, otherwise initPending defers them to the pass reply.
     */
    @Override
    public final void flush() {
        if (lampType == LampType.BULB) {
            sendOffPacket();
            notifyInitCompleted();
        }
        if (lampType == LampType.PLUG) {
            if (plugControlChar != null) {
                readCharacteristic(plugControlChar);
            }
            notifyInitCompleted();
        }
        if (lampType == LampType.LEDE) {
            if (ledeWriteChar != null) {
                sendDeletePasscode(deviceLabel);
            }
            if (isPassed) {
                Log.i(logTag, "Obeacon, will init form init");
                // The list is replaced before reading so that timer replies rebuild it from empty
                // instead of adding to stale entries.
                timers = new Vector();
                requestLedeStatus();
                requestLedeTimers();
            }else
                initPending = true;
        }

    }

    /**
     * Stores the requested power, then sends it in the form each kind uses.
     */
    private void applyPower(boolean on) {
        powerOn = on;
        switch(lampType){
            case LampType.BULB:
                // The bulb gets the off packet first in both directions.
                sendOffPacket();
                if (on) {
                    if (effectMode) {
                        sendEffectPacket();
                    } else {
                        sendColorPacket();
                    }
                } else {
                    // For off, every level is saved, zeroed for a single colour or effect packet,
                    // then restored, so the lamp goes dark while the stored colour survives for
                    // the next power-on. The zeroed send also makes the packet builder leave
                    // powerOn false.
                    Double r = red;
                    Double g = green;
                    Double b = blue;
                    Double w = whiteLevel;
                    Double br = brightness;
                    red = 0d;
                    green = 0d;
                    blue = 0d;
                    whiteLevel = 0d;
                    brightness = 0d;
                    if (effectMode) {
                        sendEffectPacket();
                    } else {
                        sendColorPacket();
                    }
                    red = r;
                    green = g;
                    blue = b;
                    whiteLevel = w;
                    brightness = br;
                }
                break;
            case LampType.LEDE:
                sendPowerState(on);
                break;
            case LampType.PLUG:
                // The plug takes one byte of brightness as a percent, brightness 0.75 giving 75,
                // or 0 for off; the read that follows lets onCharacteristicValue sync powerOn with
                // what the plug reports.
                writePlugControl(new byte[]{(byte) (on ? brightness * 100 : (byte) 0)});
                readCharacteristic(plugControlChar);
                break;
        }
    }
    @Override
    public final boolean isReady() {
        return true;
    }
    /**
     * Reports the stored power flag rather than radio presence.
     */
    @Override
    public final boolean isPresent() {
        return powerOn;
    }
    @Override
    public final boolean setPower(boolean isChecked) {
        applyPower(isChecked);
        return true;
    }
    /**
     * For a LEDE light whose passcode has not passed, resends the passcode and blocks the calling
     * thread, polling every 100 ms for at most 20 rounds (about 2 s), then applies power whether
     * or not the check passed. For a bulb a StartTask is posted 1 s later; new Handler() binds to
     * the calling thread's Looper, so this must run on a thread that has one.
     */
    @Override
    public final boolean setActive(boolean on) {
        if(lampType == LampType.LEDE && !isPassed){
            rename(deviceLabel);
            for(int m = 20; m > 0 && !isPassed; m--) {
                try {
                    SystemClock.sleep(100);
                } catch (Exception ex) { }
            }
        }
        applyPower(on);
        if(lampType == LampType.BULB)
            new Handler().postDelayed(new StartTask(this), 1000);
        return true;
    }
    @Override
    public final boolean needsUpdate() {
        return true;
    }

    /**
     * Only the bulb and plug kinds send the name; for the LEDE kind it is stored locally and
     * nothing is written. Returns false when toNullTerminatedBytes yields null or the kind is not
     * one of the three.
     */
    @Override
    public final boolean authenticate(String aLightBulbPassword) {
        boolean success = false;
        switch(lampType){
            case LampType.BULB:
            // Names longer than nine characters are cut to their first nine before encoding.
            if (aLightBulbPassword.length() > 9) {
                aLightBulbPassword = aLightBulbPassword.substring(0, 9);
            }
            byte[] b = toNullTerminatedBytes(String.format(
                    "", aLightBulbPassword));
            if (b != null) {
                writeGuniState(b);
                displayName = aLightBulbPassword;
                comment = aLightBulbPassword;
                success = true;
            }
            break;
            case LampType.LEDE:
                displayName = aLightBulbPassword;
                comment = aLightBulbPassword;
                success = true;
            break;
            case LampType.PLUG:
                // The plug write goes to the secondary characteristic only if it was discovered,
                // but success is reported either way once bytes were produced.
                byte[] bpc = toNullTerminatedBytes(aLightBulbPassword);
                if (bpc != null) {
                    if (plugSecondaryChar != null) {
                        writeCharacteristic(bpc, plugSecondaryChar);
                    }
                    displayName = aLightBulbPassword;
                    comment = aLightBulbPassword;
                    success = true;
                }
                break;
        }
        return success;
    }

    /**
     * Blocks the calling thread until the base write queue reports empty, checking every 250 ms
     * with no upper bound, so the result comes back only after the queue drains.
     */
    @Override
    public final boolean matches(String aPasscode) {
        boolean success = authenticate(aPasscode);
        while(!isQueueEmpty()){
            SystemClock.sleep(250);
        }
        return success;
    }

    /**
     * A LEDE light shows displayName when one is set; other kinds always use the base label.
     */
    @Override
    public final String getLabel() {
        return lampType == LampType.LEDE ? (displayName != null ? displayName : super.getLabel()) : super.getLabel();
    }

    @Override
    public final boolean isConnecting() {
        return lampType == LampType.LEDE;
    }

    /**
     * Stores the passcode in deviceLabel, sends it with the delete command and reads the pass
     * characteristic to learn whether it was accepted; the reply is handled in
     * onCharacteristicValue. Other kinds ignore the call.
     */
    @Override
    public final void rename(String newName) {
        if (lampType == LampType.LEDE) {
            deviceLabel = newName;
            sendDeletePasscode(newName);
            readCharacteristic(ledePassChar);
        }
    }

    /**
     * Marks that a passcode was requested, so that a refused pass reply retries through rename,
     * then stores the passcode and sends it with the set command.
     */
    @Override
    public final void appendNote(String newName) {
        if (lampType == LampType.LEDE) {
            passcodeRequested = true;
            deviceLabel = newName;
            sendSetPasscode(newName);
        }
    }

    /**
     * Resets the stored passcode to six zeros and writes a single '@' byte to the LEDE write
     * characteristic.
     */
    @Override
    public final void startPolling() {
        if (lampType == LampType.LEDE) {
            deviceLabel = "000000";
            if (ledeWriteChar != null) {
                writeLedeWrite(new byte[]{'@'});
            }
        }
    }

    /**
     * Writes '@' and then sets the passcode back to six zeros; nothing is sent until the write
     * characteristic has been discovered.
     */
    @Override
    public final void stopPolling() {
        if (lampType == LampType.LEDE) {
            if (ledeWriteChar != null) {
                writeLedeWrite(new byte[]{'@'});
                sendSetPasscode("000000");
            }
        }
    }

    /**
     * Stores 0..255 as a fraction, 128 becoming about 0.502, then resends the current output:
     * effect or colour packet for a bulb, white or RGB frame for a LEDE light, a percent byte for
     * a plug, where the plug's power flag also follows whether the level is above 0.
     */
    public final void setBrightness(int i){
        brightness = (double)i;
        brightness = brightness / 255;
        switch(lampType){
            case LampType.BULB:
                if(effectMode)
                    sendEffectPacket();
                else
                    sendColorPacket();
            break;
            case LampType.LEDE:
                if(effectMode)
                    sendLedeWhite();
                else
                    sendBulbRgb();
            break;
            case LampType.PLUG:
                sendBrightnessPacket();
                if(i > 0)
                    powerOn = true;
                else
                    powerOn = false;
            break;
        }
    }

    /**
     * Stores the white level as a fraction and resends like setBrightness; for a plug the
     * brightness byte is resent unchanged, since that packet does not use the white level.
     */
    public final void setWhiteLevel(int i){
        whiteLevel = (double)i;
        whiteLevel = whiteLevel / 255;
        switch(lampType){
            case LampType.BULB:
                if(effectMode)
                    sendEffectPacket();
                else
                    sendColorPacket();
                break;
            case LampType.LEDE:
                if(effectMode)
                    sendLedeWhite();
                else
                    sendBulbRgb();
                break;
            case LampType.PLUG:
                sendBrightnessPacket();
            break;
        }
    }

    /**
     * Switches between effect (white) output and colour output and resends the matching packet; a
     * plug only records the flag.
     */
    public final void setEffectMode(boolean b){
        effectMode = b;
        switch(lampType){
            case LampType.BULB:
                if(effectMode)
                    sendEffectPacket();
                else
                    sendColorPacket();
            break;
            case LampType.LEDE:
                if(effectMode)
                    sendLedeWhite();
                else
                    sendBulbRgb();
            break;
        }
    }

    /**
     * Only the bulb kind has an off packet; other kinds send nothing.
     */
    private void sendOffPacket(){
        if(lampType == LampType.BULB) writeBulbControl(prefixBytes);
    }

    private void writeBulbControl(byte[] bytes){
        if(bulbControlChar != null) writeCharacteristic(bytes, bulbControlChar);
    }
    private void writeGuniState(byte[] bytes){
        if(guniStateChar != null) writeCharacteristic(bytes, guniStateChar);
    }
    private void writePlugControl(byte[] bytes){
        if(plugControlChar != null) writeCharacteristic(bytes, plugControlChar);
    }
    private void writeLedeMode(byte[] bytes){
        if(ledeModeChar != null) writeCharacteristic(bytes, ledeModeChar);
    }
    private void writeLedeWrite(byte[] bytes){
        if(ledeWriteChar != null)
            if( gatt != null)
                writeCharacteristic(bytes, ledeWriteChar);
    }

    /**
     * Status and timer reads are answered in onCharacteristicValue, where status updates the
     * levels and each timer reply may request the next one.
     */
    private void requestLedeStatus(){
        if(ledeStatusChar != null) readCharacteristic(ledeStatusChar);
    }

    private void requestLedeTimers(){
        if(ledeTimerChar != null) readCharacteristic(ledeTimerChar);
    }

    /**
     * Plug brightness as a truncated percent: 0.999 gives 99.
     */
    private void sendBrightnessPacket(){
        byte[] message = new byte[]{(byte)(brightness * 100)};
        writePlugControl(message);
    }

    /**
     * Scales each colour channel by the brightness fraction and then to 0..255, and the white
     * fraction to 0..255; with r 1 and br 0.5, r becomes 127.5, stored as byte 127.
     * Double.byteValue truncates and wraps, so 200.0 is stored as -56, the same bit pattern as
     * unsigned 200. The message is five suffix bytes followed by seven prefix bytes, written
     * before suffixBytes; the return value is the scaled RGB sum.
     */
    private Double sendRgbwPacket(Double r, Double g, Double b, Double w, Double br){
        byte[] prefix = new byte[]{};
        byte[] suffix = new byte[]{};
        r *= br;
        r *= 255;
        g *= br;
        g *= 255;
        b *= br;
        b *= 255;
        w *= 255;
        prefix[2] = r.byteValue();
        prefix[3] = g.byteValue();
        prefix[4] = b.byteValue();
        suffix[2] = w.byteValue();
        byte[] message = new byte[12];
        System.arraycopy(suffix, 0, message, 0, 5);
        System.arraycopy(prefix, 0, message, 5, 7);
        writeBulbControl(message);
        writeBulbControl(suffixBytes);
        return r + g + b;
    }

    /**
     * Builds the bulb colour message from the stored levels. Colour channels are scaled by
     * whiteLevel, not brightness, and brightness goes out as its own byte: red 1 with whiteLevel
     * 0.5 and brightness 1 gives 127 and 255. The same four values go into both halves, the suffix
     * also carries mode byte 2, and the 17-byte message is nine suffix bytes then eight prefix
     * bytes.
     */
    private void sendColorPacket(){
        Double r = red;
        Double g = green;
        Double b = blue;
        Double br = brightness;
        Double w = whiteLevel;
        byte[] prefix = new byte[]{};
        byte[] suffix = new byte[]{};
        r *= w;
        r *= 255;
        g *= w;
        g *= 255;
        b *= w;
        b *= 255;
        br *= 255;
        prefix[2] = r.byteValue();
        prefix[3] = g.byteValue();
        prefix[4] = b.byteValue();
        prefix[5] = br.byteValue();
        suffix[2] = r.byteValue();
        suffix[3] = g.byteValue();
        suffix[4] = b.byteValue();
        suffix[5] = br.byteValue();
        suffix[6] = 2;

        byte[] message = new byte[17];
        System.arraycopy(suffix, 0, message, 0, 9);
        System.arraycopy(prefix, 0, message, 9, 8);
        writeBulbControl(message);
        writeBulbControl(suffixBytes);
        // powerOn follows the output: any nonzero scaled channel means on and all zero means off,
        // as during the zeroed send in applyPower.
        if(r + g + b > 0)
            powerOn = true;
        else
            powerOn = false;


    }

    /**
     * Sends one level on all three colour channels and as the white byte, with no brightness
     * factor; w 0.5 gives 127 on every channel. Returns the scaled RGB sum. Used by the white
     * variants of bulb modes 4 and 32.
     */
    private Double sendWhitePacket(Double w){
        byte[] prefix = new byte[]{};
        byte[] suffix = new byte[]{};
        Double r = w;
        r *= 255;
        Double g = w;
        g *= 255;
        Double b = w;
        b *= 255;
        w *= 255;
        prefix[2] = r.byteValue();
        prefix[3] = g.byteValue();
        prefix[4] = b.byteValue();
        suffix[2] = w.byteValue();
        byte[] message = new byte[12];
        System.arraycopy(suffix, 0, message, 0, 5);
        System.arraycopy(prefix, 0, message, 5, 7);
        writeBulbControl(message);
        writeBulbControl(suffixBytes);
        return r + g + b;
    }

    /**
     * Builds the bulb effect (white) message. The three colour bytes all carry brightness times
     * 255, c carries whiteLevel times brightness times 255 and n carries (1 minus whiteLevel)
     * times brightness times 255, so c and n add up to about brightness times 255; whiteLevel 0.25
     * at full brightness gives c 63 and n 191, stored as byte -65. Mode byte 1 marks this variant,
     * and powerOn ends false only when brightness is 0.
     */
    private void sendEffectPacket(){
        Double w = whiteLevel;
        Double br = brightness;
        byte[] prefix = new byte[]{};
        byte[] suffix = new byte[]{};
        Double r = br;
        r *= 255;
        Double g = br;
        g *= 255;
        Double b = br;
        b *= 255;
        Double c = w;
        c *= br;
        c *= 255;
        Double n = w;
        n -= 1;
        n *= br;
        n *= -255;
        Double m =br;
        m *= 255;
        prefix[2] = r.byteValue();
        prefix[3] = g.byteValue();
        prefix[4] = b.byteValue();
        prefix[5] = m.byteValue();
        suffix[2] = n.byteValue();
        suffix[3] = 0;
        suffix[4] = 0;
        suffix[5] = c.byteValue();
        suffix[6] = 1;
        byte[] message = new byte[17];
        System.arraycopy(suffix, 0, message, 0, 9);
        System.arraycopy(prefix, 0, message, 9, 8);
        writeBulbControl(message);
        writeBulbControl(suffixBytes);
        if(r + g + b > 0)
            powerOn = true;
        else
            powerOn = false;
    }

    // Writes one timer slot per selected weekday; times are minutes since the start of the week.
    private void sendTimerEntry(BeaconConfig config){
        // Slots are numbered from the timer's first slot txLevelB and advance once per sent day,
        // so a timer occupies as many consecutive slots as it has days.
        byte index = config.txLevelB;
        // Bit i of byteD selects day i, where day 0 is Monday in the same numbering addTimer uses
        // for its clock sync.
        for(byte i = 0; i < 7; i++){
            if ((config.byteD & 1 << i) != 0) {
                // Start is byteF:byteG and end byteH:byteI as hours and minutes; day 2 at 07:30
                // gives 2*1440+450 = 3330, sent as bytes 0x0D and 0x02.
                int tStart = i * 1440 + config.byteF * 60 + config.byteG;
                int tEnd = i * 1440 + config.byteH * 60 + config.byteI;
                double r = Color.red(config.pageIndex);
                double g = Color.green(config.pageIndex);
                double b = Color.blue(config.pageIndex);
                // timeoutA is the brightness on a 0..255 scale and pageIndex holds the colour.
                double br = config.timeoutA;
                r /= 255;
                g /= 255;
                b /= 255;
                br /= 255;
                double w = br;
                // Colour timers scale each channel by brightness; verbose timers send brightness
                // times 255 on every channel, a plain white level.
                if(!config.verbose) {
                    r *= br;
                    r *= 255;
                    g *= br;
                    g *= 255;
                    b *= br;
                    b *= 255;
                    w *= 255;
                }else{
                    w *= 255;
                    r = w;
                    g = w;
                    b = w;
                }
                // 14-byte slot record: two command bytes, slot index, 0, start and end minutes
                // high byte first, R, G, B, W, then CR LF.
                byte[] msg = new byte[14];
                msg[0] = -126; msg[1] = 10; msg[2] = index;
                msg[3] = 0; msg[4] = (byte)((tStart & 0xff00) >> 8); msg[5] = (byte)(tStart & 0xff);
                msg[6] = (byte)((tEnd & 0xff00) >> 8); msg[7] = (byte)(tEnd & 0xff); msg[8] = (byte)(int)r; msg[9] = (byte)(int)g; msg[10] = (byte)(int)b;
                msg[11] = (byte)(int)w; msg[12] = 13; msg[13] = 10;
                writeBulbControl(msg);
                Integer formType = 1 << index;
                int form = 0x02000000|formType;
                writeBulbControl(new byte[]{});
                index++;
            }

        }
    }

    /**
     * Returns false without sending anything when the timer is not in the list, which
     * Vector.contains checks with equals. A bulb gets two writes per selected day; a LEDE light
     * gets the timer id written to the mode list characteristic. The timer leaves the list even
     * when no characteristic was available.
     */
    public final boolean removeTimer(BeaconConfig timerItem) {
        if(timers.contains(timerItem)){

            switch(lampType) {
                case LampType.BULB:
                    byte index = timerItem.txLevelB;
                    for(byte i = 0; i < 7; i++){
                        int v = 1;
                        if ((v << i & timerItem.byteD) != 0) {
                            writeBulbControl(new byte[]{});
                            Integer formType = 1 << index;
                            int form = 0x04000000|formType;
                            writeBulbControl(new byte[]{});
                            index++;
                        }
                    }
                break;
                case LampType.LEDE:
                    byte[] msg = new byte[1];
                    msg[0] = timerItem.txLevelB;
                    if(ledeModeListChar != null)
                        writeCharacteristic(msg, ledeModeListChar);
                    break;
            }
            timers.remove(timerItem);
            return true;
        }
        return false;
    }

    /**
     * Stores and sends a new timer. A bulb has 22 slots and a timer needs one per selected day; it
     * is refused when the slots already used leave too few, otherwise the current time is sent so
     * the lamp's week clock matches and the timer takes the slots after the highest one in use. A
     * LEDE light holds at most five timers, each with the lowest free id from 1 to 5. Any other
     * kind returns true without storing the timer.
     */
    public final boolean addTimer(BeaconConfig timerItem) {
        byte newId = 0;
        byte sdCount = 0;
        switch (lampType) {
            case LampType.BULB:
                byte timerCount = 0;
                byte totalDuration = 0;
                for(int i = 0; i < 7; i++){
                    if ((timerItem.byteD & 1 << i) != 0) timerCount++;
                }
                for(BeaconConfig timer : (Vector<BeaconConfig>) timers){
                    totalDuration += timer.txLevelA;
                    // sdCount ends as the slot after the highest one used: timers on slots 0..2
                    // and 10..14 give 15, while totalDuration is 8.
                    if (sdCount < timer.txLevelB + timer.txLevelA) {
                        sdCount = (byte) (timer.txLevelB + timer.txLevelA);
                    }
                }
                // Capacity is checked against the total of used slots; with 8 used, a seven-day
                // timer passes because 7 <= 14.
                if(timerCount > 22 - totalDuration) return false;
                byte[] msg = new byte[6];
                Calendar cal = Calendar.getInstance();
                int minutes = cal.get(Calendar.MINUTE);
                int hours = cal.get(Calendar.HOUR_OF_DAY);
                int weekday = cal.get(Calendar.DAY_OF_WEEK);
                // Calendar counts Sunday as 1 and Monday as 2; this maps Monday to 0 and Sunday to
                // 6, the numbering sendTimerEntry also uses.
                if(weekday == Calendar.SUNDAY) weekday = 6;
                else weekday -= 2;
                // Minute of the week; Wednesday 10:15 gives 2*1440+615 = 3495.
                int t = weekday * 1440 + hours * 60 + minutes;
                msg[0] = (byte)0x81; msg[1] = 2; msg[2] = (byte)((t & 0xff00) >> 8);
                msg[3] = (byte)(t & 0xff); msg[4] = 13; msg[5] = 10;
                writeBulbControl(msg);
                timerItem.txLevelB = sdCount;
                timerItem.txLevelA = timerCount;
                timers.add(timerItem);
                // If the slots after sdCount can hold the new days, only this timer is written;
                // with sdCount 15 a seven-day timer fits exactly into 15..21. Otherwise all 22
                // slots are blanked with zeroed records and every stored timer, the new one
                // included, is written again.
                if(22 - sdCount >= timerCount){
                    sendTimerEntry(timerItem);
                }else{
                    for(byte i = 0; i < 22; i++) {
                        byte[] rst = new byte[14];
                        Arrays.fill(rst, (byte) 0);
                        rst[0] = (byte) -126;
                        rst[1] = 10;
                        rst[2] = i;
                        rst[12] = 13;
                        rst[13] = 10;
                        writeBulbControl(rst);
                        Integer formType = 1 << i;
                        int form = 0x04000000|formType;
                        writeBulbControl(new byte[]{});
                    }
                    for(BeaconConfig timer : (Vector<BeaconConfig>) timers){
                        sendTimerEntry(timer);
                    }
                }


                break;
            case LampType.LEDE:
                if(5 <= timers.size()) return false;
                // Timer ids come from a bitmask: bit 0 starts set so id 0 is never handed out,
                // each stored id sets its bit, and counting the low run of set bits gives the
                // first free id. Ids 1 and 2 in use give flags 0b111 and newId 3.
                long flags = 1;
                for(BeaconConfig timer : (Vector<BeaconConfig>) timers){
                    long f = 1 << timer.txLevelB;
                    flags = f | flags;
                }
                while ((flags & 1) == 1){
                    flags >>= 1;
                    newId++;
                }
                // An id above 5 is refused, although the size check above already caps the list at
                // five.
                if(newId > 5) newId = -1;
                if(newId == -1) return false;
                timerItem.txLevelB = newId;
                timers.add(timerItem);
                // Payload: id, current hour, minute and second, start hour byteF and minute byteG,
                // two zero bytes, then the action byte chosen by byteE.
                byte[] setPayload = new byte[14];
                int payloadLength = 14;
                Calendar cal0 = Calendar.getInstance();
                int minutes0 = cal0.get(Calendar.MINUTE);
                int hours0 = cal0.get(Calendar.HOUR_OF_DAY);
                int seconds0 = cal0.get(Calendar.SECOND);
                double r0 = Color.red(timerItem.pageIndex);
                double g0 = Color.green(timerItem.pageIndex);
                double b0 = Color.blue(timerItem.pageIndex);
                setPayload[0] = timerItem.txLevelB;
                setPayload[1] = (byte) hours0;
                setPayload[2] = (byte) minutes0;
                setPayload[3] = (byte) seconds0;
                setPayload[4] = timerItem.byteF;
                setPayload[5] = timerItem.byteG;
                setPayload[6] = 0;
                setPayload[7] = 0;
                // byteE 1 and 2 send actions 0 and 1 in a 9-byte payload; 3 sends action 2 with a
                // brightness level and either a white level or an RGB colour; any other value
                // keeps all 14 bytes, with zeros after the header.
                switch(timerItem.byteE){
                    case 1:
                        setPayload[8] = 0;
                        payloadLength = 9;
                        break;
                    case 2:
                        setPayload[8] = 1;
                        payloadLength = 9;
                        break;
                    case 3:
                        setPayload[8] = 2;
                        // Levels use the same 2..11 scale as the status reply: timeoutA 0 gives 2,
                        // 128 gives 6 and 255 gives 11.
                        int ms0 = (int)((timerItem.timeoutA / 255f * 9f) + 2f) & 0xf;
                        setPayload[9] = (byte)ms0;
                        if(timerItem.verbose){
                            int me0 = (int)((timerItem.timeoutB / 255f * 9f) + 2f) & 0xf;
                            setPayload[10] = (byte)me0;
                            setPayload[11] = 0;
                            setPayload[12] = 0;
                            setPayload[13] = 0;
                        }else{
                            setPayload[10] = 0;
                            setPayload[11] = (byte) r0;
                            setPayload[12] = (byte) g0;
                            setPayload[13] = (byte) b0;
                        }
                        break;
                }
                byte[] m = new byte[payloadLength];
                System.arraycopy(setPayload, 0, m, 0, payloadLength);
                // The timer is already in the list and true is returned even when the schedule
                // characteristic is missing and nothing is written.
                if(ledeScheduleChar != null)
                    writeCharacteristic(m, ledeScheduleChar);
                break;
        }
        return true;
    }

    /**
     * Returns a new Vector holding the same timer objects, so list changes by the caller do not
     * reach this device, though edits to the timers themselves do.
     */
    public final Vector getTimers() {
        return new Vector(timers);
    }

    /**
     * Writes bulb duration entries of seven bytes each: two command bytes, slot index, the value's
     * low 16 bits high byte first, then CR LF, with indexes counting up from index. Every two
     * entries fill 14 bytes and go out as one write; the remainder is finished with five tail
     * bytes and written last, so three entries give a 14-byte write and a 12-byte write, and no
     * entries give only the tail.
     */
    private void sendTimerList(Vector timerPointers, byte index){
        byte[] lines = new byte[28];
        byte[] head = new byte[]{-118, 3};
        byte[] tail = new byte[]{};
        byte[] nlcr = new byte[]{13, 10};
        int lp = 0;
        for(int i = 0; i < timerPointers.size(); i++){
            int val = (Integer)timerPointers.get(i);
            // Values above 32767 wrap when cut to a short; the masks below then send just the low
            // 16 bits.
            val = ((Integer) val).shortValue();
            System.arraycopy(head, 0, lines, lp, 2);
            lp = lp + 2;
            lines[lp] = index;
            lp = lp + 1;
            lines[lp] = (byte)((val & 0xff00) >> 8);
            lp = lp + 1;
            lines[lp] = (byte)(val & 0xff);
            lp = lp + 1;
            System.arraycopy(nlcr, 0, lines, lp, 2);
            lp = lp + 2;
            if(lp > 13){
                byte[] lineOut = new byte[lp];
                System.arraycopy(lines, 0, lineOut, 0, lp);
                writeBulbControl(lineOut);
                lp = 0;
            }
            index++;
        }
        System.arraycopy(tail, 0, lines, lp, 5);
        lp = lp + 5;
        byte[] lineOut = new byte[lp];
        System.arraycopy(lines, 0, lineOut, 0, lineOut.length);
        writeBulbControl(lineOut);
    }

    /**
     * Creates and keeps a default state in V_OFF mode on the first call, so callers never get
     * null.
     */
    public final DeviceState getModeSettings() {
        if(modeSettings == null){
            modeSettings = new DeviceState();
            modeSettings.mode = BeaconMode.V_OFF;
        }
        return modeSettings;
    }

    /**
     * For a bulb, stores the state and, when modeOrdinal is nonzero, sends a mode header with that
     * ordinal, then the mode's duration list built from stepCount and, for modes 4 and 32, a
     * colour or white packet using count as the colour and latitude and longitude as 0..255
     * levels; ordinal 0 sends the off frame instead. For a LEDE light the ordinal goes out in one
     * framed mode message.
     */
    public final void applyModeSettings(DeviceState state){
        switch(lampType) {
            case LampType.BULB:
                byte[] msg = new byte[28];
                Vector timerLengths = new Vector();
                int mode = state.modeOrdinal;
                int tbase = 1999;
                double r = Color.red(state.count);
                double g = Color.green(state.count);
                double b = Color.blue(state.count);
                r /= 255;
                g /= 255;
                b /= 255;
                modeSettings = state;
                if(mode != 0){
                    msg[0] = -123; msg[1] = 3;
                    msg[2] = 0; msg[3] = (byte)mode;
                    msg[4] = 0; msg[5] = 13; msg[6] = 10;
                    System.arraycopy(suffixBytes, 0, msg, 7, suffixBytes.length);
                    byte[] m = new byte[suffixBytes.length + 7];
                    System.arraycopy(msg, 0, m, 0, suffixBytes.length + 7);
                    writeBulbControl(m);
                    switch(mode){
                        case 1:
                            timerLengths.add(0);
                            // Mode 1 picks a step length tbase that grows with stepCount, then
                            // sends 0, tbase and the step count stepCount/tbase: stepCount 100000
                            // gives tbase 399 and 250 steps, and 458745 or more keeps 1999.
                            if(state.stepCount < 37995)
                                tbase = 149;
                            else if(state.stepCount < 101745)
                                tbase = 399;
                            else if(state.stepCount < 152745)
                                tbase = 599;
                            else if(state.stepCount < 203745)
                                tbase = 799;
                            else if(state.stepCount < 254745)
                                tbase = 999;
                            else if(state.stepCount < 305745)
                                tbase = 1199;
                            else if(state.stepCount < 356745)
                                tbase = 1399;
                            else if(state.stepCount < 407745)
                                tbase = 1599;
                            else if(state.stepCount < 458745)
                                tbase = 1799;
                            timerLengths.add(tbase);
                            timerLengths.add(state.stepCount / tbase);
                            sendTimerList(timerLengths, (byte) 0);
                            break;
                        case 4:
                            // Mode 4 splits stepCount into 1/300, 28/300 and 1/300 parts from slot
                            // 8, 30000 giving 100, 2800 and 100. With state.active a white packet
                            // at latitude/255 follows, otherwise a colour packet with latitude/255
                            // as the white level and longitude/255 as brightness.
                            timerLengths.add(state.stepCount / 300);
                            timerLengths.add(state.stepCount * 28 / 300);
                            timerLengths.add(state.stepCount / 300);
                            sendTimerList(timerLengths,  (byte) 8);
                            if(state.active){
                                Double level = state.latitude / 255;
                                Double white = state.longitude / 255;
                                sendWhitePacket(level);
                            }else{
                                sendRgbwPacket(r, g, b, state.latitude / 255, state.longitude / 255);
                            }
                            break;
                        case 8:
                            // Mode 8 sends four alternating parts from slot 4, 30000 giving 50,
                            // 100, 50 and 100; mode 16 sends a single stepCount/1000 entry at slot
                            // 3.
                            timerLengths.add(state.stepCount / 600);
                            timerLengths.add(state.stepCount / 300);
                            timerLengths.add(state.stepCount / 600);
                            timerLengths.add(state.stepCount / 300);
                            sendTimerList(timerLengths, (byte) 4);
                            break;
                        case 16:
                            timerLengths.add(state.stepCount / 1000);
                            sendTimerList(timerLengths, (byte) 3);
                            break;
                        case 32:
                            // Mode 32 sends two equal halves from slot 11, then the same white or
                            // colour choice as mode 4.
                            timerLengths.add(state.stepCount / 2);
                            timerLengths.add(state.stepCount / 2);
                            sendTimerList(timerLengths,  (byte) 11);
                            if(state.active){
                                Double level = state.latitude / 255;
                                Double white = state.longitude / 255;
                                sendWhitePacket(level);
                            }else{
                                sendRgbwPacket(r, g, b, state.latitude / 255, state.longitude / 255);
                            }
                            break;
                    }
                    // Any nonzero mode marks the lamp on, including ordinals that match no case
                    // and send only the header.
                    powerOn = true;
                }else {
                    // Mode 0 is the off frame: prefixBytes followed by suffixBytes, copied through
                    // the 28-byte buffer.
                    System.arraycopy(prefixBytes, 0, msg, 0, prefixBytes.length);
                    System.arraycopy(suffixBytes, 0, msg, prefixBytes.length, suffixBytes.length);
                    byte[] m = new byte[suffixBytes.length + prefixBytes.length];
                    System.arraycopy(msg, 0, m, 0, suffixBytes.length + prefixBytes.length);
                    writeBulbControl(m);
                }
            break;
            case LampType.LEDE:
                byte[] outMsg = new byte[]{};
                // A mode change clears the power-pending flag raised by sendPowerState.
                powerPending = false;
                outMsg[2] = (byte) state.modeOrdinal;
                writeLedeMode(framePacket(outMsg));
            break;
        }
    }

    /**
     * Builds the selectable modes: seven for a bulb, keyed by BeaconMode values, and eleven for a
     * LEDE light with ids 1 to 6 and 8 to 12. Entries with minRssi 0 set no maxRssi or timeout.
     * Plug and unknown kinds get null, so callers must check.
     */
    public final ScanResultInfo[] getModeOptions(){
        ScanResultInfo[] result = null;
        switch(lampType) {
            case LampType.BULB:
                result = new ScanResultInfo[7];
                ScanResultInfo item0 = new ScanResultInfo();
                item0.id = BeaconMode.V_SLEEP.getValue();
                item0.minRssi = 2;
                item0.maxRssi = 5000;
                item0.timeout = 480000;
                item0.label = "lamp_mode_picker_sleep";
                result[0] = item0;
                ScanResultInfo item1 = new ScanResultInfo();
                item1.id = BeaconMode.V_READ.getValue();
                item1.minRssi = 0;
                item1.label = "lamp_mode_picker_reading";
                result[1] = item1;
                ScanResultInfo item2 = new ScanResultInfo();
                item2.id = BeaconMode.V_LOVE.getValue();
                item2.minRssi = 2;
                item2.maxRssi = 5000;
                item2.timeout = 18000000;
                item2.label = "lamp_mode_picker_love";
                result[2] = item2;
                ScanResultInfo item3 = new ScanResultInfo();
                item3.id = BeaconMode.V_DANCE.getValue();
                item3.minRssi = 2;
                item3.maxRssi = 1000;
                item3.timeout = 21000;
                item3.label = "lamp_mode_picker_dance";
                result[3] = item3;
                ScanResultInfo item4 = new ScanResultInfo();
                item4.id = BeaconMode.V_SNORE.getValue();
                item4.minRssi = 3;
                item4.maxRssi = 2000;
                item4.timeout = 20000;
                item4.label = "lamp_mode_picker_snore";
                result[4] = item4;
                ScanResultInfo item5 = new ScanResultInfo();
                item5.id = BeaconMode.V_FLICK.getValue();
                item5.minRssi = 3;
                item5.maxRssi = 250;
                item5.timeout = 2000;
                item5.label = "lamp_mode_picker_falshing";
                result[5] = item5;
                ScanResultInfo item6 = new ScanResultInfo();
                item6.id = BeaconMode.V_OFF.getValue();
                item6.minRssi = 0;
                item6.label = "lamp_mode_picker_mode_off";
                result[6] = item6;
            break;
            case LampType.LEDE:
                result = new ScanResultInfo[11];
                ScanResultInfo i0 = new ScanResultInfo();
                i0.id = 1;
                i0.minRssi = 0;
                i0.label = "lamp_mode_picker_lede_red";
                result[0] = i0;
                ScanResultInfo i1 = new ScanResultInfo();
                i1.id = 2;
                i1.minRssi = 0;
                i1.label = "lamp_mode_picker_lede_green";
                result[1] = i1;
                ScanResultInfo i2 = new ScanResultInfo();
                i2.id = 3;
                i2.minRssi = 0;
                i2.label = "lamp_mode_picker_lede_blue";
                result[2] = i2;
                ScanResultInfo i3 = new ScanResultInfo();
                i3.id = 4;
                i3.minRssi = 0;
                i3.label = "lamp_mode_picker_lede_yellow";
                result[3] = i3;
                ScanResultInfo i4 = new ScanResultInfo();
                i4.id = 5;
                i4.minRssi = 0;
                i4.label = "lamp_mode_picker_lede_pink";
                result[4] = i4;
                ScanResultInfo i5 = new ScanResultInfo();
                i5.id = 6;
                i5.minRssi = 0;
                i5.label = "lamp_mode_picker_lede_lightblue";
                result[5] = i5;
                ScanResultInfo i6 = new ScanResultInfo();
                i6.id = 8;
                i6.minRssi = 0;
                i6.label = "lamp_mode_picker_lede_3colsmooth";
                result[6] = i6;
                ScanResultInfo i7 = new ScanResultInfo();
                i7.id = 9;
                i7.minRssi = 0;
                i7.label = "lamp_mode_picker_lede_7colsmooth";
                result[7] = i7;
                ScanResultInfo i8 = new ScanResultInfo();
                i8.id = 10;
                i8.minRssi = 0;
                i8.label = "lamp_mode_picker_lede_3colfadeout";
                result[8] = i8;
                ScanResultInfo i9 = new ScanResultInfo();
                i9.id = 11;
                i9.minRssi = 0;
                i9.label = "lamp_mode_picker_lede_7colfadeout";
                result[9] = i9;
                ScanResultInfo ia = new ScanResultInfo();
                ia.id = 12;
                ia.minRssi = 0;
                ia.label = "lamp_mode_picker_lede_allcolsmooth";
                result[10] = ia;
                break;
        }
        return result;
    }

    // Wraps a message in header and tail; the tail carries a running counter and a checksum.
    private byte[] framePacket(byte[] message){
        // The checksum starts at 85, adds prefix bytes 1 to 5 and every message byte with byte
        // wrap-around, and tail[1] holds the counter plus that sum; the counter advances once per
        // frame. The frame is six prefix bytes, the message, then three tail bytes.
        byte[] prefix = new byte[]{};
        byte[] tail = new byte[]{};
        tail[0] = (byte)packetCounter;
        packetCounter++;
        byte sum = 85;
        int i =1;
        while (i < 6) {
            sum += prefix[i];
            i++;
        }
        i = 0;
        while (i < message.length) {
            sum += message[i];
            i++;
        }
        tail[1] = (byte)(tail[0] + sum);
        byte[] packet = new byte[6 + message.length + 3];
        System.arraycopy(prefix, 0, packet, 0, 6);
        System.arraycopy(message, 0, packet, 6, message.length);
        System.arraycopy(tail, 0, packet, message.length + 6, 3);
        return packet;
    }

    /**
     * Sends the stored colour to a LEDE light. If the lamp is off it is powered on first and its
     * status is read afterwards, so powerOn is refreshed from the reply. Channels go out as 0..255
     * bytes and brightness as a byte of 2 plus brightness times 9, 0.5 giving 6, the same 2..11
     * scale the status reply decodes. The colour frame goes before the config frame.
     */
    private void sendBulbRgb(){
        boolean initPowerTimers = false;
        if(!powerOn){
            sendPowerState(true);
            initPowerTimers = true;
        }
        Double r = red;
        Double g = green;
        Double b = blue;
        Double i = brightness;
        boolean powerOnState = false;
        byte[] colorsMessage = new byte[]{};
        byte[] configMessage = new byte[]{};
        powerPending = false;
        double colors = 255;
        r *= colors;
        g *= colors;
        b *= colors;
        byte secondsDuration = 2;
        secondsDuration = (byte)(2 + (i * 9));
        configMessage[2] = secondsDuration;
        colorsMessage[2] = 1;
        colorsMessage[3] = r.byteValue();
        colorsMessage[4] = g.byteValue();
        colorsMessage[5] = b.byteValue();
        colorsMessage[6] = 0;
        colorsMessage[7] = 0;
        writeLedeMode(framePacket(colorsMessage));
        writeLedeMode(framePacket(configMessage));
        double colorSum = r + g + b;
        if(colorSum > 0) {
            powerOnState = true;
        }
        if(initPowerTimers) requestLedeStatus();
    }

    /**
     * Sends the white level to a LEDE light as a frame carrying 2 plus whiteLevel times 9,
     * whiteLevel 1 giving 11, then the brightness frame built as in sendBulbRgb. Like sendBulbRgb
     * it powers the lamp on first when off and then requests status.
     */
    private void sendLedeWhite(){
        boolean initPowerTimers = false;
        if(!powerOn){
            sendPowerState(true);
            initPowerTimers = true;
        }
        Double w = whiteLevel;
        Double i = brightness;
        boolean powerOnState = false;
        byte[] colorsMessage = new byte[]{};
        byte[] configMessage = new byte[]{};
        byte[] whiteMessage = new byte[]{};
        powerPending = false;
        double warm = 255;
        double cool = 255;
        warm *= w;
        cool *= (1 - w);
        byte secondsDuration = 2;
        secondsDuration = (byte)(2 + (i * 9));
        configMessage[2] = secondsDuration;
        colorsMessage[2] = 2;

        colorsMessage[3] = 0;
        colorsMessage[4] = 0;
        colorsMessage[5] = 0;
        colorsMessage[6] = (byte)cool;
        colorsMessage[7] = 0;
        whiteMessage[2] = (byte)(2 + (w * 9));
        writeLedeMode(framePacket(whiteMessage));
        writeLedeMode(framePacket(configMessage));
        double colorSum = warm + cool;
        if(colorSum > 0)
            powerOnState = true;
        if(initPowerTimers) requestLedeStatus();
    }

    /**
     * Sends a framed on or off command and raises powerPending until a colour, white or mode send
     * lowers it.
     */
    private void sendPowerState(boolean on){
        byte[] msg = new byte[]{};
        powerPending = true;
        if(on)
            msg[2] = 1;
        else
            msg[2] = 0;
        writeLedeMode(framePacket(msg));
    }

    /**
     * Takes the first six characters, which getPasscodeBytes guarantees exist, as UTF-8; six ASCII
     * digits give six bytes, while other characters can give more, of which only six are copied by
     * the callers. If UTF-8 is unavailable, six '0' bytes are used.
     */
    private static byte[] toPasscodeBytes(String passcode) {
        byte[] result;
        try {
            result = passcode.substring(0, 6).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = new byte[6];
            for(int i = 0; i < 6; i++){
                result[i] = '0';
            }
        }
        return result;
    }

    /**
     * A deviceLabel that is null or not exactly six characters falls back to six zeros, so a
     * five-digit code is sent as 000000.
     */
    private byte[] getPasscodeBytes() {
        String passcode = deviceLabel == null ? "000000" : deviceLabel.length() != 6 ? "000000" : deviceLabel;
        return toPasscodeBytes(passcode);
    }

    /**
     * deviceLabel is set first because getPasscodeBytes reads it; the message is the command byte
     * followed by the six passcode bytes.
     */
    private void sendSetPasscode(String aPasscode) {
        byte[] msg = new byte[7];
        deviceLabel = aPasscode;
        byte[] passcodeBytes = getPasscodeBytes();
        msg[0] = 72; //'H'
        System.arraycopy(passcodeBytes, 0, msg, 1, 6);
        writeLedeWrite(msg);
    }

    /**
     * Same layout as sendSetPasscode with the delete command byte; rename and flush use it, and
     * its write result triggers the pass read in onCharacteristicResult.
     */
    private void sendDeletePasscode(String aPasscode) {
        byte[] msg = new byte[7];
        deviceLabel = aPasscode;
        byte[] passcodeBytes = getPasscodeBytes();
        msg[0] = 68; //'D' = 0x44;
        System.arraycopy(passcodeBytes, 0, msg, 1, 6);
        writeLedeWrite(msg);
    }

    /**
     * Guesses the kind from advertising data while it is still unknown: eight bytes mean a LEDE
     * light and four a bulb. A LEDE advertisement also carries power in bit 0 of byte 3, and
     * listeners are notified only when it differs from powerOn.
     */
    @Override
    public final void onBeaconDataUpdated() {
        if (manufacturerData != null) {
            if (lampType == LampType.UNKNOWN && manufacturerData.length == 8) {
                lampType = LampType.LEDE;
            }
            if (lampType == LampType.UNKNOWN && manufacturerData.length == 4) {
                lampType = LampType.BULB;
            }
            if (lampType == LampType.LEDE && manufacturerData.length == 8) {
                boolean tPower = (manufacturerData[3] & 0x01) == 1;
                if(tPower != powerOn){
                    powerOn = tPower;
                    notifyDataUpdated();
                }
            }
        }
    }

    /**
     * Called once per discovered characteristic. The service decides the kind, so any
     * characteristic of the bulb service sets BULB, and matching UUIDs are cached for the write
     * helpers.
     */
    @Override
    public final void onServiceCharacteristic(BluetoothGattService service, BluetoothGattCharacteristic characteristic){
        if (service.getUuid().equals(bulbServiceUuid)) {
            lampType = LampType.BULB;
            if (characteristic.getUuid().equals(bulbControlUuid)) {
                bulbControlChar = characteristic;
            }
        }
        if (service.getUuid().equals(guniServiceUuid) && characteristic.getUuid().equals(guniStateUuid)) {
            lampType = LampType.BULB;
            guniStateChar = characteristic;
            // During a pending connect, writes 'D' and the first four bytes of the advertised
            // data, or four '0' characters when there is none; the copy needs at least four bytes
            // of manufacturerData.
            if(pendingConnect){
                byte[] off = new byte[]{'D', '0', '0', '0', '0'};
                if(manufacturerData != null)
                    System.arraycopy(manufacturerData, 0, off, 1, 4);
                else{
                    off[1] = '0';
                    off[2] = '0';
                    off[3] = '0';
                    off[4] = '0';
                }
                writeGuniState(off);
            }
        }
        if (service.getUuid().equals(plugServiceUuid)) {
            lampType = LampType.PLUG;
            if (characteristic.getUuid().equals(plugControlUuid)) {
                plugControlChar = characteristic;
            }
        }
        // The plug secondary service supplies a characteristic without setting the kind.
        if (service.getUuid().equals(plugSecondaryServiceUuid)) {
            if (characteristic.getUuid().equals(plugSecondaryUuid)) {
                plugSecondaryChar = characteristic;
            }
        }

        if (service.getUuid().equals(ledeServiceUuid)) {
            lampType = LampType.LEDE;
            if (characteristic.getUuid().equals(ledeModeUuid)) {
                ledeModeChar = characteristic;
            }
            if (characteristic.getUuid().equals(ledeStatusUuid)) {
                ledeStatusChar = characteristic;
            }
            if (characteristic.getUuid().equals(ledeWriteUuid)) {
                // Finding the write characteristic starts a fresh passcode state: not passed and
                // no deferred init.
                ledeWriteChar = characteristic;
                isPassed = false;
                initPending = false;
            }
            if (characteristic.getUuid().equals(ledePassUuid)) {
                ledePassChar = characteristic;
            }
            if (characteristic.getUuid().equals(ledeScheduleUuid)) {
                ledeScheduleChar = characteristic;
            }
            if (characteristic.getUuid().equals(ledeModeListUuid)) {
                ledeModeListChar = characteristic;
            }
            if (characteristic.getUuid().equals(ledeTimerUuid)) {
                ledeTimerChar = characteristic;
            }
        }
    }

    /**
     * Routes incoming values by kind and characteristic UUID; a value that fails a length check is
     * logged and the rest of the method is skipped.
     */
    @Override
    public final void onCharacteristicValue(BluetoothGattCharacteristic characteristic){
        if((lampType == LampType.PLUG) && characteristic.getUuid().equals(plugControlUuid)){
            byte[] plugValue = characteristic.getValue();
            if(plugValue == null || plugValue.length < 1){
                Log.e(logTag, "Error: Got PLUG control value with length < 1");
                return;
            }
            // The plug reports brightness as a percent; powerOn flips only when the reported level
            // and the flag disagree. The listener gets the level on a 0..256 scale, 50 giving 128,
            // and 0 as the second value; the stored brightness field is not updated.
            byte brightness =  plugValue[0];
            if((brightness != 0 && !powerOn) || (brightness == 0 && powerOn)){
                powerOn = !powerOn;
                notifyDataUpdated();
            }
            final boolean finalPowerOn = powerOn;
            if (listener3 != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new NotifyTask(this, finalPowerOn));
            }
            notifyListener(brightness * 256 / 100, 0);
        }
        if(lampType == LampType.LEDE){
            // Pass replies must be one byte; nonzero means accepted and runs any init deferred by
            // flush. A refusal resends the passcode through rename when appendNote asked for one,
            // otherwise it only reports the update.
            if (characteristic.getUuid().equals(ledePassUuid)) {
                if(characteristic.getValue().length != 1){
                    Log.e(logTag, "Error: Got LEDE ispass with length != 1 (" + characteristic.getValue().length + ")");
                    return;
                }
                boolean passed = (characteristic.getValue()[0] != 0);
                Log.i(logTag, "Obeacon... got light ispass message: (" + characteristic.getValue()[0] + ")");
                if(passed) {
                    isPassed = true;
                    if(initPending){
                        Log.i(logTag, "Obeacon, will init form IsPass");
                        timers = new Vector();
                        requestLedeStatus();
                        requestLedeTimers();
                    }
                }else {
                    if (passcodeRequested) {
                        rename(deviceLabel);
                    } else {
                        notifyCharacteristicUpdate();
                    }
                }
            }
            // Status replies are five bytes: power flag, a packed level byte, then red, green and
            // blue.
            if(characteristic.getUuid().equals(ledeStatusUuid)){
                Log.i(logTag, "Obeacon... got light Status message");
                if(characteristic.getValue().length != 5){
                    Log.e(logTag, "Error: Got LEDE status with length != 5 (" + characteristic.getValue().length + ")");
                    return;
                }
                byte[] values = characteristic.getValue();
                // The low nibble is the white level and the high nibble brightness, both on the
                // 2..11 scale: 0x6B gives whiteLevel (11-2)/9 = 1.0 and brightness (6-2)/9, about
                // 0.444.
                int wl = values[1] & 0x0f;
                // Levels 2..11 mean white mode; anything else carries an RGB colour.
                if(wl > 1 && wl < 12 ) {
                    effectMode = true;
                    whiteLevel = (double)((wl - 2f) / 9f);
                    brightness = (double)((((values[1] & 0xf0) >> 4) - 2f) / 9f);
                }else {
                    effectMode = false;
                    float rr = values[2] & 0xFF;
                    float gg = values[3] & 0xFF;
                    float bb = values[4] & 0xFF;
                    red = (double)(rr / 255);
                    green = (double)(gg / 255);
                    blue = (double)(bb / 255);
                    // In colour mode whiteLevel is forced to 1 and the colour is also posted to
                    // listener3 as an opaque ARGB int.
                    brightness = (double)((((values[1] & 0xf0) >> 4) - 2f) / 9f);
                    whiteLevel = 1.0;
                    final int color = Color.argb(255, values[2] & 0xFF, values[3] & 0xFF, values[4] & 0xFF);
                    if (listener3 != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new IndexTask(this, color));
                    }
                }
                // Power is on only when byte 0 equals 1.
                powerOn = values[0] == 1;
                notifyDataUpdated();
                notifyListener(getBrightness(), getWhiteLevel());
            }
            // Byte 0 of a timer reply is the number of timers on the lamp, and 0 means none and
            // ends init. Otherwise byte 1 is the id, bytes 2 and 3 the start hour and minute, and
            // byte 6 the action 0, 1 or 2, stored as byteE 1, 2 or 3 to match addTimer.
            if(characteristic.getUuid().equals(ledeTimerUuid)){
                Log.i(logTag, "Obeacon... got light Timer Start message");
                BeaconConfig timerItem = new BeaconConfig();
                byte[] values = characteristic.getValue();
                if(values == null || values.length < 1){
                    Log.e(logTag, "Error: Got LEDE timer with length < 1");
                    return;
                }
                if(values[0] == 0){
                    notifyInitCompleted();
                }else {
                    if(values.length < 7){
                        Log.e(logTag, "Error: Got LEDE timer with length < 7 (" + values.length + ")");
                        return;
                    }
                    timerItem.txLevelA = 1;
                    timerItem.txLevelB = values[1];
                    timerItem.byteF = values[2];
                    timerItem.byteG = values[3];
                    switch (values[6]) {
                        case 0:
                            timerItem.byteE = 1;
                            break;
                        case 1:
                            timerItem.byteE = 2;
                            break;
                        case 2:
                            timerItem.byteE = 3;
                            if(values.length < 9){
                                Log.e(logTag, "Error: Got LEDE timer with length < 9 (" + values.length + ")");
                                return;
                            }
                            // Level bytes are mapped back from 2..11 to 0..255, 11 giving 255 and
                            // 2 giving 0. A byte 8 inside 2..11 is a white level; anything else
                            // means an RGB colour in bytes 9 to 11.
                            timerItem.timeoutA = (int) ((values[7] - 2f) / 9f * 255.0);
                            if (values[8] > 1 && values[8] < 12) {
                                timerItem.verbose = true;
                                timerItem.timeoutB = (int) ((values[8] - 2f) / 9f * 255.0);
                            } else {
                                if(values.length < 12){
                                    Log.e(logTag, "Error: Got LEDE timer with length < 12 (" + values.length + ")");
                                    return;
                                }
                                timerItem.verbose = false;
                                timerItem.pageIndex = Color.argb(255, values[9] & 0xFF, values[10] & 0xFF, values[11] & 0xFF);
                            }
                            break;
                    }
                    timerItem.autoConnect = true;
                    timers.add(timerItem);
                    // Each reply adds one timer and another read is requested until the list
                    // reaches the count from byte 0, which works because flush and the pass reply
                    // empty the list before the first read.
                    if (timers.size() < values[0]) {
                        requestLedeTimers();
                    } else {
                        notifyInitCompleted();
                    }
                }

            }
        }
    }

    /**
     * A completed write to the LEDE write characteristic is followed by a read of the pass
     * characteristic, whose reply tells whether the passcode was accepted; other writes are only
     * logged.
     */
    @Override
    public final void onCharacteristicResult(BluetoothGattCharacteristic characteristic, int status){
        if (characteristic.getUuid().equals(ledeWriteUuid)) {
            if (ledePassChar != null)
                if (gatt != null)
                    readCharacteristic(ledePassChar);
        }else{
            Log.i(logTag, "Wrote to characteristic " + characteristic.getUuid().toString() + " with status: " + String.format("", status));
        }
    }

    /**
     * Each discovery starts without a pending passcode request.
     */
    @Override
    public final void onPrepareDiscovery(){
        super.onPrepareDiscovery();
        passcodeRequested = false;
    }

    /**
     * Drops every cached characteristic so later writes are skipped until discovery runs again;
     * the passcode flags are left as they are.
     */
    @Override
    public final void onDisconnected(){
        bulbControlChar = null;
        guniStateChar =  null;
        plugControlChar =  null;
        plugSecondaryChar =  null;
        ledeModeChar =  null;
        ledeStatusChar =  null;
        ledeWriteChar =  null;
        ledePassChar =  null;
        ledeScheduleChar =  null;
        ledeModeListChar =  null;
        ledeTimerChar =  null;
    }

    /**
     * Reports discovery complete when one kind's full set is cached: bulb control plus guni state,
     * plug control plus secondary, or six LEDE characteristics, the pass characteristic not among
     * them.
     */
    @Override
    public final boolean hasPayload(){
        boolean isDiscovered = true;
        if (bulbControlChar != null && guniStateChar != null) {
            Log.w(logTag, "isDiscovered: true (guni)");
        } else if (plugControlChar != null && plugSecondaryChar != null) {
            Log.w(logTag, "isDiscovered: true (plug)");
        } else if(ledeModeChar != null && ledeWriteChar != null && ledeStatusChar != null && ledeScheduleChar != null && ledeModeListChar != null && ledeTimerChar != null){
            Log.w(logTag, "isDiscovered: true (lede)");
        } else {
            Log.w(logTag, "isDiscovered: NO");
            isDiscovered = false;
        }
        return isDiscovered;
    }

    /**
     * Posts the two 0..255 levels to listener3 on the main looper; with no listener nothing is
     * posted.
     */
    private void notifyListener(int p, int c){
        if (listener3 != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new RangeTask(this, p, c));

        }
    }

}
