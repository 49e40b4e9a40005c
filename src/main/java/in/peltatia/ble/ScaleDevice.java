/*
 * Reads a scale's weight from its advertising data rather than from GATT characteristics.
 * onBeaconDataUpdated unmasks the manufacturer bytes, decodes unit, stability and a four-digit
 * value, and builds a Weight. Readings are posted to the main looper for weightListener, and the
 * first stable reading of each weighing is appended to history. merge and copyFrom both go through
 * applyConfig, which copies the base device and then runs reset; the characteristic callbacks do
 * nothing.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class ScaleDevice extends GattDevice implements Serializable {

    private static final String TAG
            = ScaleDevice.class.getSimpleName();

    public transient WeightListener weightListener = null;
    int mode = 0;
    Double lastWeight = null;
    boolean recording = false;
    public Vector history = null;

    @Override public final BleDevice merge(BleDevice target) { return applyConfig(target); }
    @Override public final GattDevice copyFrom(BleDevice source) { return applyConfig(source); }

    public ScaleDevice() {
        reset();
    }
    @Override
    protected final void reset() {
        super.reset();
        // history is created only when null, so reset keeps the recorded weighings while clearing
        // recording.
        if (history == null) {
            history = new Vector<WeightRecord>();
        }
        recording = false;
        connectTimeout = 5000L;
        discoveryTimeout = 12000L;
    }
    private ScaleDevice applyConfig(BleDevice target) {
        super.copyFrom(target);
        mode = ScaleModes.MODE_ONE;
        reset();
        // An empty comment is filled from note, or from the fixed name when note is empty too;
        // comment then mirrors displayName.
        if (comment == null || comment.length() == 0) {
            if (note == null || note.length() == 0) {
                displayName = "Smart Scale";
            } else {
                displayName = note;
            }
            comment = displayName;
        }
        return this;
    }
    @Override
    public final String describe() {
        return "element_beacon_black";
    }
    @Override
    public final String summarize() {
        return "Scales";
    }

    @Override
    public final boolean needsUpdate() { return true; }
    @Override
    public final boolean authenticate(String authCode) {
        displayName = authCode;
        comment = authCode;
        return true;
    }
    @Override
    public final boolean matches(String code) {
        // Sleeps one second on the calling thread after storing the code, so this call blocks.
        final boolean result = authenticate(code);
        SystemClock.sleep(1000L);
        return result;
    }
    @Override
    public final String getLabel() {
        return displayName== null ? "Smart Scale" : displayName;
    }

    @Override public final void disconnect() {
        // Without a listener nothing happens; with one, recording is cleared and the
        // discovery-completed and ready notifications fire in that order.
        if (listener != null) {
            recording = false;
            notifyDiscoveryCompleted();
            notifyReady();
        }
    }

    @Override
    public final void onBeaconDataUpdated() {
        final int length = 11;

        byte[] data = manufacturerData;
        if (data == null || data.length < length) {
            return;
        }

        // The key is the byte sum of bytes 0 to 5 and wraps on overflow. Bytes 6 to 10 are XORed
        // with it in place, so manufacturerData itself holds the decoded bytes afterwards.
        byte checksum = 0;
        for (int i = 0; i < 6; i++) {
            checksum += data[i];
        }

        for (int i = 6; i < length; i++) {
            data[i] ^= checksum;
        }

        int unit;
        // Bits 1 to 7 of byte 8 choose the unit: 0 is kilograms, 2 pounds, 4 stones, and anything
        // else falls back to kilograms. Bit 0 is the stability flag read below.
        switch (data[8] & 0xFE) {
            case 0:
                unit = WeightUnit.KILOGRAMS;
                break;
            case 2:
                unit = WeightUnit.POUNDS;
                break;
            case 4:
                unit = WeightUnit.STONES;
                break;
            default:
                unit = WeightUnit.KILOGRAMS;
        }

        final boolean stable = (data[8] & 0x01) == 1;

        // Bytes 9 and 10 hold four decimal digits, one per nibble: hundreds, tens, ones and
        // tenths. For example, 0x07 and 0x25 give 0 + 70 + 2 = 72, and then 0.5 is added for 72.5.
        double valueAtOnePoint = (((data[9] & 0xF0) >> 4) * 100) +
                (((data[9] & 0x0F) >> 0) * 10) +
                (((data[10] & 0xF0) >> 4) * 1);

        double valueAtTenthsPoint = (((data[10] & 0x0F) >> 0) * 0.1) + valueAtOnePoint;

        Weight weight = new Weight(valueAtTenthsPoint, unit);

        // While not recording every reading is reported, and the first stable one is appended to
        // history; recording then holds until an unstable frame, so a weighing is stored once.
        if (!recording) {
            if (stable) {
                notifyWeight(weight, stable);
                WeightRecord record = new WeightRecord();
                record.timestamp = new Date();
                record.weight = new Weight(valueAtTenthsPoint, unit);
                history.add(record);
                recording = true;
            } else {
                notifyWeight(weight, stable);
            }
        } else if (!stable) {
            recording = false;
            notifyWeight(weight, stable);
        }
    }

    @Override
    public final void onServiceCharacteristic(BluetoothGattService srv,
                                              BluetoothGattCharacteristic cst) {
        // Not interested in characteristics
    }
    @Override
    public final void onCharacteristicValue(BluetoothGattCharacteristic cst) {
        // Not interested in characteristics
    }
    @Override
    public final void onCharacteristicResult(BluetoothGattCharacteristic cst,
                                                           int status) {
        // Not interested in characteristics
    }

    private void notifyWeight(Weight weight, boolean stable) {
        if (weightListener == null) {
            return;
        }
        // A new main-looper Handler is made for each reading, so the listener is called on the
        // main thread after this method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ScaleWeightNotifier(this, weight, stable));
    }

}
