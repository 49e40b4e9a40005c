/*
 * Reads a temperature sensor over GATT. During service discovery it keeps the characteristic of
 * either the standard temperature service or the data service and reads it once. From
 * onPrepareDiscovery until onDisconnected, a TemperaturePoller on the main-looper handler rereads
 * it every two seconds. Each two-byte value is decoded to degrees, stored in lastTemperature and
 * posted to temperatureListener on the main thread. merge and copyFrom both copy the base device,
 * set MODE_IDLE and run reset.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.UUID;

public class TemperatureDevice extends GattDevice implements Serializable {

    private static final String TAG
            = TemperatureDevice.class.getSimpleName();

    /* service UUIDs */
    // standard service
    private static final UUID TEMP_SERVICE_UUID = UUID.fromString("00001904-0000-1000-8000-00805F9B34FB");
    // data service
    private static final UUID DATA_SERVICE_UUID = UUID.fromString("0D583400-447B-98D6-1F6E-C3340BDFBAB8");
    // settings service
    private static final UUID SETTINGS_SERVICE_UUID = UUID.fromString("0D583700-447B-98D6-1F6E-C3340BDFBAB8");
    /* characteristic UUIDs */
    // standard characteristic
    private static final UUID TEMP_CHARACTERISTIC_UUID = UUID.fromString("00002040-0000-1000-8000-00805F9B34FB");
    // data value
    private static final UUID VALUE_CHARACTERISTIC_UUID = UUID.fromString("0D583401-447B-98D6-1F6E-C3340BDFBAB8");
    // config value
    private static final UUID CONFIG_CHARACTERISTIC_UUID = UUID.fromString("0D583404-447B-98D6-1F6E-C3340BDFBAB8");

    /* descriptor UUID */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public transient TemperatureListener temperatureListener = null;
    int mode = 0;
    Double lastTemperature = Double.valueOf(0.0);

    /**
     * handler, characteristic and poller are transient and are not saved with the device; reset
     * builds a new handler and poller.
     */
    transient Handler handler = null;
    transient BluetoothGattCharacteristic characteristic = null;
    private transient Runnable poller = null;
    /**
     * Delay before the first poll only; TemperaturePoller repeats with its own 2000 ms.
     */
    private final long pollInterval = 2000;

    @Override public final BleDevice merge(BleDevice target) { return applyConfig(target); }
    @Override public final GattDevice copyFrom(BleDevice source) { return applyConfig(source); }

    public TemperatureDevice() {
        reset();
    }
    @Override
    protected final void reset() {
        super.reset();
        handler = new Handler(Looper.getMainLooper());
        poller = new TemperaturePoller(this);
        connectTimeout = 5000L;
        discoveryTimeout = 12000L;
    }
    private TemperatureDevice applyConfig(BleDevice target) {
        super.copyFrom(target);
        mode = DeviceMode.MODE_IDLE;
        reset();
        return this;
    }
    @Override
    public final String describe() {
        return "element_beacon_black";
    }
    @Override
    public final String summarize() {
        return "Temperature_sensor";
    }

    @Override
    public final void onBeaconDataUpdated() { }
    @Override
    public final void onServiceCharacteristic(BluetoothGattService srv,
                                        BluetoothGattCharacteristic cst) {
        // mode follows the service of every reported characteristic, matching or not. When both
        // sensor services are present, the last matching characteristic reported is the one
        // polled.
        if (srv.getUuid().equals(TEMP_SERVICE_UUID)) {
            mode = DeviceMode.MODE_TEMPERATURE;
            if (cst.getUuid().equals(TEMP_CHARACTERISTIC_UUID)) {
                characteristic = cst;
                readCharacteristic(cst);
            }
        }
        if (srv.getUuid().equals(DATA_SERVICE_UUID)) {
            mode = DeviceMode.MODE_DATA;
            if (cst.getUuid().equals(VALUE_CHARACTERISTIC_UUID)) {
                characteristic = cst;
                readCharacteristic(cst);
            }
        }
        if (srv.getUuid().equals(SETTINGS_SERVICE_UUID)) {
            cst.getUuid().equals(CONFIG_CHARACTERISTIC_UUID);
        }
    }
    @Override
    public final void onCharacteristicValue(BluetoothGattCharacteristic cst) {
        if (cst.getUuid().equals(TEMP_CHARACTERISTIC_UUID)) {
            // Values of any length other than two bytes are ignored.
            if (cst.getValue().length == 2) {
                byte[] data = cst.getValue();
                // Little-endian signed tenths: data[1] is sign-extended and shifted up, and
                // data[0] is masked to 0..255. For D2 00 this is 210, so 21.0; for F6 FF it is
                // -256 | 246 = -10, so -1.0.
                lastTemperature = (double)(((data[1] << 8) | (data[0] & 0x00FF))) / 10;
                notifyTemperature(lastTemperature);
           }
        }
        if (cst.getUuid().equals(VALUE_CHARACTERISTIC_UUID)) {
            if (cst.getValue().length == 2) {
                byte[] data = cst.getValue();
                lastTemperature = (double)(((data[1] << 8) | (data[0] & 0x00FF))) / 10;
                notifyTemperature(lastTemperature);
            }
        }
    }
    @Override
    public final void onCharacteristicResult(BluetoothGattCharacteristic cst,
                                                           int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG, "Tried to write to " + cst.getUuid().toString() + " and got error: " + status);
        }
    }
    @Override
    public final void onPrepareDiscovery() {
        Log.w(TAG, "Temp timer initialization");
        // Polling starts when discovery is prepared. If no characteristic is set by the first
        // tick, the poller does not reschedule.
        handler.postDelayed(poller, pollInterval);
    }
    @Override
    public final void onDisconnected() {
        Log.w(TAG, "Temp timer de-initialization");
        // Removing pending polls and clearing characteristic stops the cycle, and hasPayload
        // reports false until discovery sets it again.
        handler.removeCallbacks(poller);
        characteristic = null;
    }
    @Override
    public final boolean hasPayload() {
        // Reports the device as discovered exactly when a temperature characteristic has been
        // chosen.
        if (characteristic != null) {
            Log.w(TAG, "isDiscovered: YES (....)");
            return true;
        }
        Log.w(TAG, "isDiscovered: NO");
        return false;
    }

    private void notifyTemperature(Double temperature) {
        if (temperatureListener == null) {
            return;
        }
        // The listener runs on the main thread after this returns and is checked again in
        // TemperatureNotifier.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new TemperatureNotifier(this, this, temperature));
    }
}
