/*
 * Drives a BLE proximity beacon that can present one of several GATT layouts.
 * onServiceCharacteristic records characteristic handles in the transient fields and sets state to
 * the detected layout (FFF0_SERVICE, PRIMARY_CHAR or OBEACON). authenticate, rename, applyRange
 * and the alarm commands then write through those handles. A password handshake gates flush: flush
 * defers itself through passwordPending until passwordVerified is set, either by an
 * acknowledgement value in onCharacteristicValue in the OBEACON layout or by any successful result
 * in onCharacteristicResult in the other layouts. onCharacteristicValue also turns TX power reads
 * into a range with RSSI thresholds, reconciles the link-loss alarm with linkLossSubscribed, and
 * plays a notification sound on button presses.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.UUID;

public class ObeaconDevice extends GattDevice implements Serializable {
    private static final String LOG_TAG = ObeaconDevice.class.getSimpleName();

    /**
     * The 0000xxxx UUIDs use the standard Bluetooth base UUID, while the 0D58xxxx ones share one
     * custom base and differ only in their first group.
     */
    private static final UUID MAIN_SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    private static final UUID SERVICE_FF70_UUID = UUID.fromString("0000FF70-0000-1000-8000-00805F9B34FB");
    private static final UUID SERVICE_FF80_UUID = UUID.fromString("0000FF80-0000-1000-8000-00805F9B34FB");
    private static final UUID IMMEDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805F9B34FB");
    private static final UUID LINK_LOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805F9B34FB");
    private static final UUID TX_POWER_SERVICE_UUID = UUID.fromString("00001804-0000-1000-8000-00805F9B34FB");
    private static final UUID CUSTOM_SERVICE_UUID = UUID.fromString("0D583700-447B-98D6-1F6E-C3340BDFBAB8");
    private static final UUID CUSTOM_SERVICE_900_UUID = UUID.fromString("0D583900-447B-98D6-1F6E-C3340BDFBAB8");
    private static final UUID BUTTON_SERVICE_UUID = UUID.fromString("0D583600-447B-98D6-1F6E-C3340BDFBAB8");

    private static final UUID CHAR_FFF1_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_FFF2_UUID = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_FFF3_UUID = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_FFF4_UUID = UUID.fromString("0000FFF4-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_FFF5_UUID = UUID.fromString("0000FFF5-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_FFF6_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_FFF7_UUID = UUID.fromString("0000FFF7-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_2A80_UUID = UUID.fromString("00002A80-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_2A00_UUID = UUID.fromString("00002A00-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_2A90_UUID = UUID.fromString("00002A90-0000-1000-8000-00805F9B34FB");
    /**
     * ALERT_LEVEL_UUID and LINK_LOSS_LEVEL_UUID hold the same UUID, so only the service UUID
     * checked in onServiceCharacteristic tells the immediate-alert and link-loss characteristics
     * apart.
     */
    private static final UUID ALERT_LEVEL_UUID = UUID.fromString("00002A06-0000-1000-8000-00805F9B34FB");
    private static final UUID LINK_LOSS_LEVEL_UUID = UUID.fromString("00002A06-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR_2A66_UUID = UUID.fromString("00002A66-0000-1000-8000-00805F9B34FB");
    private static final UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002A07-0000-1000-8000-00805F9B34FB");
    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");

    private static final UUID CUSTOM_PASSWORD_UUID = UUID.fromString("0D583701-447B-98D6-1F6E-C3340BDFBAB8");
    private static final UUID CUSTOM_PWD_ACK_UUID = UUID.fromString("0D583711-447B-98D6-1F6E-C3340BDFBAB8");
    private static final UUID CUSTOM_CHAR_0703_UUID = UUID.fromString("0D583703-447B-98D6-1F6E-C3340BDFBAB8");
    private static final UUID CUSTOM_CHAR_0707_UUID = UUID.fromString("0D583707-447B-98D6-1F6E-C3340BDFBAB8");
    private static final UUID CUSTOM_TXPOW_UUID = UUID.fromString("0D583708-447B-98D6-1F6E-C3340BDFBAB8");
    private static final UUID CUSTOM_BUTTON_UUID = UUID.fromString("0D583601-447B-98D6-1F6E-C3340BDFBAB8");

    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * activeKey points at one of these two arrays: A after reset and for the FFF1 layout, B for
     * the custom password service. writeActiveKey sends the chosen one to keyChar.
     */
    private static final byte[] DEFAULT_KEY_A = new byte[20];
    private static final byte[] DEFAULT_KEY_B = new byte[20];
    /**
     * Handshake flags, both cleared by onPrepareDiscovery: passwordPending records a flush that
     * arrived before verification, and passwordVerified lets flush proceed. Being transient, both
     * read false after deserialization.
     */
    transient boolean passwordVerified;
    transient boolean passwordPending;
    private byte[] activeKey;
    /**
     * Layout code from BeaconInfo, set to INITIAL by applyConfig and then by discovery; it selects
     * the password format in authenticate and the result handling in onCharacteristicResult.
     */
    int state = 0;
    String cachedName = null;
    Integer rssiValue = 0;
    boolean alarmStarted = false;
    Integer speedValue = 0;
    Integer pathValue = 0;
    /**
     * Desired link-loss setting; onCharacteristicValue compares the level the device reports
     * against it and rewrites the alarm when the two differ.
     */
    boolean linkLossSubscribed = false;
    /**
     * Range derived from the last custom TX power value read, returned by stopDiscoveryWatchdog;
     * applyRange only changes it through that read-back.
     */
    int txPowerLevel = ProximityRange.LOW;
    /**
     * Transient, so these are null after deserialization until discovery finds them again.
     * writeIfPresent skips a null handle, but the keyChar writes in rename and appendNote do not
     * check.
     */
    transient BluetoothGattCharacteristic alertChar = null;
    transient BluetoothGattCharacteristic primaryChar = null;
    transient BluetoothGattCharacteristic charFFF5 = null;
    transient BluetoothGattCharacteristic charFFF6 = null;
    transient BluetoothGattCharacteristic buttonChar = null;
    transient BluetoothGattCharacteristic charFFF2 = null;
    transient BluetoothGattCharacteristic alarmChar = null;
    transient BluetoothGattCharacteristic linkLossChar = null;
    transient BluetoothGattCharacteristic alarmDelayChar = null;
    transient BluetoothGattCharacteristic keyChar = null;
    transient BluetoothGattCharacteristic pwdAckChar = null;

    public ObeaconDevice() { reset(); }

    /**
     * Restores the superclass defaults, then sets this beacon's fixed values: 5000 for the connect
     * and discovery timeouts, 10000.0f for absence, and key A.
     */
    @Override
    protected final void reset() {
        super.reset();
        this.connectTimeout = 5000L;
        this.discoveryTimeout = 5000L;
        this.absentTimeout = 10000.0f;
        activeKey = DEFAULT_KEY_A;
    }

    @Override
    public final String describe() {
        return "element_beacon_black";
    }

    @Override
    public final String summarize() {
        return "Proximities";
    }

    /**
     * Both merge and copyFrom go through applyConfig and return this same instance after changing
     * it, not a new object.
     */
    @Override
    public final BleDevice merge(BleDevice device) {
        return applyConfig(device);
    }

    @Override
    public final GattDevice copyFrom(BleDevice device) {
        return applyConfig(device);
    }

    /**
     * Copies the other device through the superclass, sets state to INITIAL, then calls reset so
     * this class's timeouts and key replace copied values. An empty comment is filled from note,
     * or from a fixed default name when note is empty too; for example comment "" and note "Keys"
     * give displayName and comment "Keys".
     */
    private ObeaconDevice applyConfig(BleDevice device) {
        super.copyFrom(device);
        this.state = BeaconInfo.INITIAL;
        reset();
        if (this.comment == null || this.comment.length() == 0) {
            if (this.note != null && this.note.length() != 0) {
                this.displayName = this.note;
            } else {
                this.displayName = "oort FindMe";
            }
            this.comment = this.displayName;
        }
        return this;
    }

    // packs the first six digits of the label into three BCD bytes
    private byte[] packLabelBcd() {
        // Example: label "1234" is padded to "123466" and packed as 0x12, 0x34, 0x66, while a null
        // label gives 0x66 three times. Each character's value minus '0' fills one nibble, so
        // characters are expected to be digits 0-9.
        byte[] dataRaw;
        try {
            if (this.deviceLabel == null) {
                dataRaw = "666666".substring(0, 6).getBytes("UTF-8");
            } else {
                // A label shorter than six characters is filled up with the same '6' characters.
                dataRaw = (this.deviceLabel + "666666").substring(0, 6).getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only reproduces the all-'6'
            // default.
            dataRaw = new byte[6];
            for (int idx = 0; idx < 6; idx++) dataRaw[idx] = '6';
        }
        byte[] result = new byte[3];
        for (int i = 0; i < 3; i++) {
            int hi = dataRaw[i * 2] - '0';
            int lo = dataRaw[i * 2 + 1] - '0';
            result[i] = (byte)(hi << 4 | lo);
        }
        return result;
    }

    /**
     * Before verification it only marks passwordPending; the verification paths in
     * onCharacteristicValue and onCharacteristicResult call it again. Once verified it reads
     * alarmChar and linkLossChar, whose values return through onCharacteristicValue, then reports
     * init completion.
     */
    @Override
    public final void flush() {
        if (!passwordVerified) {
            passwordPending = true;
            return;
        }
        passwordPending = false;
        readCharacteristic(alarmChar);
        readCharacteristic(linkLossChar);
        notifyInitCompleted();
    }

    @Override
    public final boolean needsUpdate() { return true; }

    /**
     * Writes the password to buttonChar in the detected layout's format. It returns true once the
     * write is issued, and false with no buttonChar or a state outside the three layouts. The
     * password is cut to 18 UTF-8 bytes, zero-padded, and also becomes displayName and comment.
     */
    @Override
    public final boolean authenticate(String pw) {
        if (buttonChar == null) return false;
        byte[] pwBytes;
        try { pwBytes = pw.getBytes("UTF-8"); } catch (UnsupportedEncodingException ex) { return false; }
        switch (state) {
            // OBEACON and PRIMARY_CHAR use the same plain 18-byte format.
            case BeaconInfo.OBEACON: {
                byte[] payload = new byte[18];
                Arrays.fill(payload, (byte)0);
                System.arraycopy(pwBytes, 0, payload, 0, pwBytes.length < 18 ? pwBytes.length : 18);
                writeIfPresent(payload, buttonChar);
                this.displayName = pw;
                this.comment = pw;
                return true;
            }
            case BeaconInfo.PRIMARY_CHAR: {
                byte[] payload = new byte[18];
                Arrays.fill(payload, (byte)0);
                System.arraycopy(pwBytes, 0, payload, 0, pwBytes.length < 18 ? pwBytes.length : 18);
                writeIfPresent(payload, buttonChar);
                this.displayName = pw;
                this.comment = pw;
                return true;
            }
            // The FFF0 layout prefixes three 102 bytes, the same prefix written to FFF1 during a
            // connect: "abc" becomes 102, 102, 102, 'a', 'b', 'c' followed by 15 zeros, 21 bytes
            // in all.
            case BeaconInfo.FFF0_SERVICE: {
                byte[] payload = new byte[21];
                Arrays.fill(payload, (byte)0);
                System.arraycopy(pwBytes, 0, payload, 3, pwBytes.length < 18 ? pwBytes.length : 18);
                payload[0] = (byte)102; payload[1] = (byte)102; payload[2] = (byte)102;
                writeIfPresent(payload, buttonChar);
                this.displayName = pw;
                this.comment = pw;
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Blocks the calling thread, polling every 250 ms, until isQueueEmpty reports true. The result
     * is authenticate's, so it says whether the write was issued, not whether the device accepted
     * the password.
     */
    @Override
    public final boolean matches(String pw) {
        boolean result = authenticate(pw);
        while (!isQueueEmpty()) SystemClock.sleep(250L);
        return result;
    }

    /**
     * True in the OBEACON layout, in INITIAL while sequence is one below OBEACON, or whenever a
     * password-ack characteristic has been found; onDisconnected does not clear pwdAckChar.
     */
    @Override
    public final boolean isConnecting() {
        return state == BeaconInfo.OBEACON
                || (state == BeaconInfo.INITIAL && sequence == BeaconInfo.OBEACON - 1)
                || pwdAckChar != null;
    }

    /**
     * setPasswordAndWrite assigns deviceLabel again and writes its BCD form to keyChar, the same
     * write appendNote makes.
     */
    @Override
    public final void rename(String name) { this.deviceLabel = name; setPasswordAndWrite(name); }

    /**
     * Writes the BCD-packed label to keyChar with no null check, unlike writeIfPresent.
     */
    @Override
    public final void appendNote(String suffix) { this.deviceLabel = suffix; writeCharacteristic(packLabelBcd(), keyChar); }

    @Override
    public final void stopPolling() { }

    @Override
    public final void startPolling() { }

    @Override
    public final void refresh() { disconnect(); }

    // public commands
    public final boolean startConnectWatchdog() {
        // Writes 1 to the immediate-alert level characteristic and sets alarmStarted; without that
        // characteristic it writes nothing and returns false.
        if (alertChar != null) {
            writeIfPresent(new byte[]{0x01}, alertChar);
            alarmStarted = true;
            return true;
        }
        return false;
    }

    /**
     * linkLossSubscribed is set first, so later reconciliation in onCharacteristicValue compares
     * against the new setting. Enabling writes level 2, plus 1 to the delay characteristic if it
     * was found; disabling writes 0 and leaves the delay alone. Auto-reconnect follows the same
     * switch.
     */
    public final void setLinkLossAlarm(boolean enable) {
        byte[] payload;
        linkLossSubscribed = enable;
        payload = enable ? new byte[]{0x02}: new byte[]{0};
        writeIfPresent(payload, linkLossChar);
        if(alarmDelayChar != null && enable) {
            payload = new byte[] { 1 };
            writeIfPresent(payload, alarmDelayChar);
            Log.i(LOG_TAG, "Set link loss alarm delay");
        }
        setAutoReconnect(enable);
        if (enable)   
            Log.i(LOG_TAG, "Subscribed to link loss");
        else
            Log.i(LOG_TAG, "Unsubscribed from link loss");
    }


    /**
     * Maps HIGH, MEDIUM and LOW to levels 6, 4 and 1; any other value writes nothing but still
     * reads alarmChar and returns true. When alarmChar is the custom TX power characteristic,
     * onCharacteristicValue maps the read-back 6, 4 or 1 to HIGH, MEDIUM or LOW in txPowerLevel.
     */
    public final boolean applyRange(int range) {
        switch (range) {
            case ProximityRange.HIGH:
                writeRangeLevel(6);
                break;
            case ProximityRange.MEDIUM:
                writeRangeLevel(4);
                break;
            case ProximityRange.LOW:
                writeRangeLevel(1);
                break;
        }
        readCharacteristic(alarmChar);
        return true;
    }

    /**
     * Returns the range from the last TX power value processed, or LOW before the first one.
     */
    public final int stopDiscoveryWatchdog() {
        return txPowerLevel;
    }


    // utils.
    private void writeIfPresent(byte[] data, BluetoothGattCharacteristic ch) {
        // A handle absent from this device's layout makes the write a no-op instead of reaching
        // writeCharacteristic.
        if (ch != null) {
            writeCharacteristic(data, ch);
        }
    }

    private void writeActiveKey() {
        writeIfPresent(activeKey, keyChar);
    }

    /**
     * Issues the active-key write to keyChar before the level write to alarmChar; either is
     * skipped when its handle is missing.
     */
    private void writeRangeLevel(int level) {
        writeActiveKey();
        writeIfPresent(new byte[]{(byte)level}, alarmChar);
    }


    private void setPasswordAndWrite(String password) {
        this.deviceLabel = password;
        writeCharacteristic(packLabelBcd(), keyChar);
    }



    // ble callbacks.
    @Override
    public final void onServiceCharacteristic(BluetoothGattService service, BluetoothGattCharacteristic ch) {
        // A main service marks the FFF0 layout; finding FFF1 then moves the layout to
        // PRIMARY_CHAR, which the service's later characteristics keep.
        if (service.getUuid().equals(MAIN_SERVICE_UUID)) {
            // Each call handles one service and characteristic pair, so the last matching branch
            // decides state; this guard protects only PRIMARY_CHAR, and an earlier OBEACON is
            // replaced by FFF0_SERVICE.
            if (this.state != BeaconInfo.PRIMARY_CHAR) this.state = BeaconInfo.FFF0_SERVICE;
            if (ch.getUuid().equals(CHAR_FFF1_UUID)) {
                this.primaryChar = ch;
                activeKey = DEFAULT_KEY_A;
                this.state = BeaconInfo.PRIMARY_CHAR;
                // Only while a connect is pending does FFF1 receive the three-byte prefix and
                // become keyChar; otherwise keyChar keeps its earlier value.
                if (pendingConnect) {
                    byte[] key = {102, 102, 102};
                    writeIfPresent(key, ch);
                    this.keyChar = ch;
                }
            }
            // These reads answer through onCharacteristicValue, which acts on FFF2 and FFF6
            // values.
            if (ch.getUuid().equals(CHAR_FFF2_UUID)) {
                readCharacteristic(ch);
            }
            if (ch.getUuid().equals(CHAR_FFF3_UUID)) {
                readCharacteristic(ch);
            }
            if (ch.getUuid().equals(CHAR_FFF4_UUID)) {
                readCharacteristic(ch);
            }
            if (ch.getUuid().equals(CHAR_FFF5_UUID)) {
                charFFF5 = ch;
                readCharacteristic(ch);
            }
            if (ch.getUuid().equals(CHAR_FFF6_UUID)) {
                readCharacteristic(ch);
            }
            if (ch.getUuid().equals(CHAR_FFF7_UUID)) {
                readCharacteristic(ch);
            }
        }
        // alertChar is the characteristic startConnectWatchdog writes to.
        if (service.getUuid().equals(IMMEDIATE_ALERT_SERVICE_UUID) &&
                ch.getUuid().equals(ALERT_LEVEL_UUID)) {
            this.alertChar = ch;

        }
        // The FF70 layout uses 2A80 as primaryChar and sets PRIMARY_CHAR whatever the earlier
        // state; during a connect it receives a single 0x2 byte.
        if (service.getUuid().equals(SERVICE_FF70_UUID) &&
                ch.getUuid().equals(CHAR_2A80_UUID)) {
            // service ff70 exists
            this.state = BeaconInfo.PRIMARY_CHAR;
            this.primaryChar = ch;

            if (pendingConnect) {
                byte[] data = {0x2};
                writeIfPresent(data, ch);
            }
        }
        // Either 2A00 or 2A90 becomes buttonChar, the one found last winning; authenticate writes
        // passwords there.
        if (service.getUuid().equals(SERVICE_FF80_UUID)) {
            if (ch.getUuid().equals(CHAR_2A00_UUID)) {
                this.buttonChar = ch;
            }
            if (ch.getUuid().equals(CHAR_2A90_UUID)) {
                this.buttonChar = ch;
            }
        }
        // Both handles serve setLinkLossAlarm: the 2A06 characteristic takes the alarm level and
        // 2A66 the delay.
        if (service.getUuid().equals(LINK_LOSS_SERVICE_UUID)) {
            // service LINK_LOSS_SERVICE exists

            if (ch.getUuid().equals(LINK_LOSS_LEVEL_UUID)) {
                //use this to set link loss
                this.linkLossChar = ch;
            }
            if (ch.getUuid().equals(CHAR_2A66_UUID)) {
                //use this to set link loss delay
                this.alarmDelayChar = ch;
            }
        }
        // alarmChar can come from here or from CUSTOM_TXPOW_UUID below, the one seen last being
        // kept; onCharacteristicValue handles values of the custom one only.
        if (service.getUuid().equals(TX_POWER_SERVICE_UUID) &&
                ch.getUuid().equals(TX_POWER_LEVEL_UUID)) {
            this.alarmChar = ch;
        }

        if (service.getUuid().equals(CUSTOM_SERVICE_UUID)) {
            // The password characteristic serves as both primaryChar and keyChar, switches
            // activeKey to B and marks the OBEACON layout, which makes successful writes to it
            // start the ack read in onCharacteristicResult.
            if (ch.getUuid().equals(CUSTOM_PASSWORD_UUID)) {
                this.primaryChar = ch;
                this.keyChar = ch;
                activeKey = DEFAULT_KEY_B;
                this.state = BeaconInfo.OBEACON;
                // During a connect the label is written at once.
                if (pendingConnect) setPasswordAndWrite(this.deviceLabel);
            }
            // Kept in the charFFF2 field, which FFF2 and one-byte FFF6 values also fill.
            if (ch.getUuid().equals(CUSTOM_CHAR_0703_UUID)) {
                this.charFFF2 = ch;
            }
            if (ch.getUuid().equals(CUSTOM_CHAR_0707_UUID)) {
                this.buttonChar = ch;
            }
            if (ch.getUuid().equals(CUSTOM_TXPOW_UUID)) {
                this.alarmChar = ch;  // range select
            }
            // Read after each successful password write in the OBEACON layout; its value decides
            // passwordVerified.
            if (ch.getUuid().equals(CUSTOM_PWD_ACK_UUID)) {
                this.pwdAckChar = ch;
            }
        }
        if (service.getUuid().equals(BUTTON_SERVICE_UUID)) {
            if (ch.getUuid().equals(CUSTOM_BUTTON_UUID)) {
                // on button event
                BluetoothGattDescriptor desc = ch.getDescriptor(CLIENT_CONFIG_UUID);
                // Writing the standard enable value to the client configuration descriptor asks
                // the beacon to send notifications, which reach onCharacteristicValue as button
                // events.
                writeDescriptor(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, desc);
            }
        }
    }



    /**
     * Dispatches on the characteristic UUID alone, not its service. Branches that read val[0]
     * expect at least one byte; an empty value throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public final void onCharacteristicValue(BluetoothGattCharacteristic ch) {
        if (ch.getUuid().equals(CHAR_FFF1_UUID)) {
            // During a connect, answers the FFF1 read by writing the active key to keyChar and
            // then 1 to FFF1; listeners hear of new data either way.
            if (pendingConnect) {
                writeActiveKey();
                writeIfPresent(new byte[]{(byte)1}, ch);
                this.primaryChar = ch;
            }
            notifyDataUpdated();
        }
        if (ch.getUuid().equals(CHAR_FFF2_UUID)) {
            // Sets absentTimeout back to the same 10000 that reset uses.
            this.absentTimeout = 10000;
            this.charFFF2 = ch;
            notifyDataUpdated();
        }
        if (ch.getUuid().equals(CHAR_FFF6_UUID)) {
            byte[] vald = ch.getValue();
            logHexDump(vald, "FFF6: ");
            // The FFF6 value length picks the field: 6 bytes store it as charFFF6, 1 byte as
            // charFFF2, and any other length stores nothing.
            if (ch.getValue().length == 6) {
                this.charFFF6 = ch;
            }
            if (ch.getValue().length == 1) {
                this.charFFF2 = ch;
            }
            notifyDataUpdated();
        }

        // Battery values are only logged.
        if (ch.getUuid().equals(BATTERY_LEVEL_UUID)) {
            byte[] val = ch.getValue();
            logHexDump(val,"Got batt service");
        }

        if (ch.getUuid().equals(CUSTOM_BUTTON_UUID)) {
            byte[] val = ch.getValue();
            logHexDump(val,"Got button event");
            // Bit 0 of the first byte marks a press; the default notification sound plays only
            // when DeviceManager has a service to supply a context.
            if((val[0] & 0x01) == 1) {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (DeviceManager.getInstance().getService() != null) {
                    Ringtone r = RingtoneManager.getRingtone(DeviceManager.getInstance().getService().getApplicationContext(), alarmSound);
                    r.play();
                }
            }
        }

        if (ch.getUuid().equals(CUSTOM_TXPOW_UUID)) {
            byte[] val = ch.getValue();
            logHexDump(val, "Got TXPOW");
            // Bytes are signed, so 0x80-0xFF arrive negative and, like 7 and above, fall to the
            // default: 0-2 give LOW, 3-5 MEDIUM, anything else HIGH. For example, a value of 4
            // yields MEDIUM with thresholds -86, -78, -70 and -61.
            switch(val[0]) {
                case 0:
                case 1:
                case 2:
                    txPowerLevel = ProximityRange.LOW;
                    break;
                case 3:
                case 4:
                case 5:
                    txPowerLevel = ProximityRange.MEDIUM;
                    break;
                case 6:
                    txPowerLevel = ProximityRange.HIGH;
                    break;
                default:
                    txPowerLevel = ProximityRange.HIGH;
            }
            // Each range sets four thresholds ascending from level 1 to level 4 and zeroes
            // rssiBaseline; the default branch repeats the HIGH values.
            switch(txPowerLevel) {
                case ProximityRange.LOW:
                    this.rssiLevel1Threshold = -90;
                    this.rssiLevel2Threshold = -84;
                    this.rssiLevel3Threshold = -78;
                    this.rssiLevel4Threshold = -67;
                    this.rssiBaseline = 0;
                    break;
                case ProximityRange.MEDIUM:
                    this.rssiLevel1Threshold = -86;
                    this.rssiLevel2Threshold = -78;
                    this.rssiLevel3Threshold = -70;
                    this.rssiLevel4Threshold = -61;
                    this.rssiBaseline = 0;
                    break;
                case ProximityRange.HIGH:
                    this.rssiLevel1Threshold = -85;
                    this.rssiLevel2Threshold = -75;
                    this.rssiLevel3Threshold = -60;
                    this.rssiLevel4Threshold = -51;
                    this.rssiBaseline = 0;
                    break;
                default:
                    this.rssiLevel1Threshold = -85;
                    this.rssiLevel2Threshold = -75;
                    this.rssiLevel3Threshold = -60;
                    this.rssiLevel4Threshold = -51;
                    this.rssiBaseline = 0;
            }
        }
        if (ch.getUuid().equals(CUSTOM_PWD_ACK_UUID)) {
            byte[] val = ch.getValue();
            logHexDump(val, "Got PwdAck ("+passwordPending+")");
            // 1 or 2 counts as accepted and runs a flush deferred before verification; any other
            // byte clears passwordVerified and reports the update instead.
            switch(val[0]) {
                case 0x02:
                case 0x01:
                    this.passwordVerified = true;
                    if (passwordPending) {
                        flush();
                    }
                    break;
                default:
                    this.passwordVerified = false;
                    notifyCharacteristicUpdate();
            }
        }
        if (ch.getUuid().equals(LINK_LOSS_LEVEL_UUID)) {
            // Alert level characteristic
            byte[] val = ch.getValue();
            logHexDump(val,"Got LinkLoss alarm state");
            // A reported 1 or 2 while not subscribed writes the alarm off, and a reported 0 or
            // other value while subscribed writes it on; when report and setting agree nothing is
            // written.
            switch (val[0]) {
                case 2:
                case 1:
                    if(!linkLossSubscribed) {
                        setLinkLossAlarm(false);
                    }
                    break;
                default:
                    if(linkLossSubscribed) {
                        setLinkLossAlarm(true);
                    }
                    break;
            }
        }
    }


    /**
     * Failures are only logged and never set passwordVerified. In the OBEACON layout a successful
     * password write leads to reading pwdAckChar and other successes do nothing; in every other
     * layout any success counts as verification and runs a deferred flush.
     */
    @Override
    public final void onCharacteristicResult(BluetoothGattCharacteristic ch, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(LOG_TAG, "Tried to write to " + ch.getUuid().toString() + " and got error: " + status);
        } else {
            if (this.state == BeaconInfo.OBEACON) {
                if (ch.getUuid().equals(CUSTOM_PASSWORD_UUID)) {
                    Log.i(LOG_TAG, "Obeacon will read pwdack");
                    readCharacteristic(this.pwdAckChar);
                }

            } else {
                this.passwordVerified = true;
                if (this.passwordPending) {
                    flush();
                }
            }
        }
    }

    @Override
    public final void onBeaconDataUpdated() { }

    @Override
    public final void onPrepareDiscovery() {
        // Clearing both flags before discovery makes flush wait for a fresh verification each
        // time.
        passwordPending = false;
        passwordVerified = false;
    }

    /**
     * Clears primaryChar and buttonChar among others, so hasPayload returns false until they are
     * found again; alarmChar, linkLossChar, alarmDelayChar, keyChar and pwdAckChar keep their
     * handles.
     */
    @Override
    public final void onDisconnected() {
        this.primaryChar = null;
        this.buttonChar = null;
        this.alertChar = null;
        this.charFFF5 = null;
        this.charFFF6 = null;
        this.charFFF2 = null;
    }

    /**
     * Reports discovery complete only when the primary, button and alarm handles are all set, and
     * logs which ones are missing.
     */
    @Override
    public final boolean hasPayload() {
        if (this.primaryChar != null && buttonChar != null && this.alarmChar != null) {
            Log.w(LOG_TAG, "isDiscovered: YES (....)");
            return true;
        } else {
            Log.w(LOG_TAG, "isDiscovered: NO (" + (this.primaryChar != null) + ", " + (this.buttonChar != null) + ", " + (this.alarmChar != null) + ")");
            return false;
        }
    }
}
