/*
 * Stand-in for a real Bluetooth LE peripheral in radio range of the phone, built on Robolectric's
 * Bluetooth shadows: it has an address, a name and advert (scan record) bytes that a running scan
 * delivers, and GATT services whose characteristics hold values. When the app connects
 * (BluetoothDevice.connectGatt) the link comes up, a read answers the stored value, a write stores
 * it (and is logged), and a notification is pushed when the test asks. GATT events reach the app
 * asynchronously, on the looper of the thread that connected, as a radio would deliver them.
 */
package in.peltatia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Peripheral {

    /** Answers a write from the app; returns the GATT status the app gets (0 = success). */
    public interface WriteHandler {
        int onWrite(Peripheral peripheral, byte[] value);
    }

    static final UUID CCCD = uuid16(0x2902);

    public final String address;
    public final String name;
    public final BluetoothDevice device;
    /** Scan record bytes delivered with each advert; a test may change them between adverts. */
    public byte[] advert;
    public int rssi = -60;

    final List<BluetoothGattService> services = new ArrayList<>();
    final Map<BluetoothGattCharacteristic, List<byte[]>> writes = new HashMap<>();
    final Map<BluetoothGattCharacteristic, WriteHandler> writeHandlers = new HashMap<>();
    volatile Link link;
    int connections;

    public Peripheral(String address, String name, byte[] advert) {
        this.address = address;
        this.name = name;
        this.advert = advert;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewConnection);
    }

    /** The 16-bit Bluetooth SIG UUID on the base UUID. */
    public static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    // ---- GATT table

    /**
     * Adds a characteristic (and its service when new) holding the value; it can be read,
     * written and notified (it has a Client Characteristic Configuration descriptor).
     */
    public BluetoothGattCharacteristic add(UUID service, UUID characteristic, byte[] value) {
        BluetoothGattService svc = null;
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(service)) svc = s;
        }
        if (svc == null) {
            svc = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(svc);
        }
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(characteristic,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        ch.setValue(value);
        svc.addCharacteristic(ch);
        return ch;
    }

    /** A characteristic by its UUID (the first one, when several services share it). */
    public BluetoothGattCharacteristic characteristic(UUID characteristic) {
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic ch = s.getCharacteristic(characteristic);
            if (ch != null) return ch;
        }
        throw new IllegalArgumentException("no characteristic " + characteristic + " on " + name);
    }

    /** A characteristic by service and characteristic UUID. */
    public BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(service) && s.getCharacteristic(characteristic) != null)
                return s.getCharacteristic(characteristic);
        }
        throw new IllegalArgumentException("no characteristic " + characteristic + " on " + name);
    }

    /** The value the characteristic holds now (the last one written by the app, or set). */
    public byte[] value(UUID characteristic) {
        return characteristic(characteristic).getValue();
    }

    public void set(UUID characteristic, byte[] value) {
        characteristic(characteristic).setValue(value);
    }

    /** Every value the app wrote to the characteristic since the start, oldest first. */
    public List<byte[]> written(UUID characteristic) {
        return written(characteristic(characteristic));
    }

    public List<byte[]> written(BluetoothGattCharacteristic ch) {
        synchronized (writes) {
            List<byte[]> list = writes.get(ch);
            return list == null ? Collections.<byte[]>emptyList() : new ArrayList<>(list);
        }
    }

    /** Lets the device answer writes to the characteristic (e.g. a reply as a notification). */
    public void onWrite(UUID characteristic, WriteHandler handler) {
        writeHandlers.put(characteristic(characteristic), handler);
    }

    /** Stores the value and pushes it to the connected app as a notification. */
    public void notify(UUID characteristic, byte[] value) {
        notify(characteristic(characteristic), value);
    }

    /**
     * Pushed whether or not the app has written the CCCD; a real device notifies only after the
     * app turns notification on there.
     */
    public void notify(BluetoothGattCharacteristic ch, byte[] value) {
        ch.setValue(value);
        Link l = link;
        // a notification still in flight when the link goes down is lost, as over the air
        if (isConnected()) l.post(() -> { if (!l.down) l.app.onCharacteristicChanged(l.gatt, ch); });
    }

    public boolean isConnected() {
        Link l = link;
        return l != null && !shadowOf(l.gatt).isClosed();
    }

    /** Number of GATT connections the app has opened to this device. */
    public int connections() {
        return connections;
    }

    /** Drops the link from the device side (out of range, battery gone...). */
    public void dropLink() {
        Link l = link;
        if (l != null) l.onConnectionStateChange(l.gatt, 0, BluetoothGatt.STATE_DISCONNECTED);
    }

    // ---- radio: adverts

    /** A scan result carrying the current advert. */
    public ScanResult scanResult() {
        return new ScanResult(device, ScanRecord.parseFromBytes(advert), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    /**
     * Puts the devices in range: the scans running now get one advert from each. (Robolectric's
     * queued scan results never reach a scan with an empty filter list, as the app's is.)
     */
    public static void inRange(Peripheral... peripherals) {
        for (Peripheral p : peripherals) p.advertise();
    }

    /** Sends one advert (the current bytes and rssi) to every scan running now. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.getBluetoothLeScanner() != null) {
            // Adverts arrive at once on the caller's thread, whereas the platform scanner posts
            // its callbacks to the main thread.
            for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()))
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult());
        }
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            cb.onLeScan(device, rssi, advert);
    }

    // ---- radio: GATT link

    private void onNewConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic ch : s.getCharacteristics())
                shadow.allowCharacteristicNotification(ch);
        }
        Link l = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(l);
        connections++;
        l.post(() -> {
            link = l;
            shadow.notifyConnection(address);
        });
    }

    /**
     * Sits between Robolectric's GATT and the app's callback: logs writes and delivers each event
     * later, in order; once the link is down, no more events of that connection reach the app.
     */
    final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Handler handler;
        volatile boolean down;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            Looper looper = Looper.myLooper();
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }

        synchronized void post(Runnable r) {
            if (!down) handler.post(r);
        }

        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> app.onConnectionStateChange(g, status, newState));
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                down = true;
                if (link == this) link = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            post(() -> app.onCharacteristicRead(g, ch, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            synchronized (writes) {
                List<byte[]> list = writes.get(ch);
                if (list == null) writes.put(ch, list = new ArrayList<>());
                list.add(value);
            }
            WriteHandler h = writeHandlers.get(ch);
            int result = h == null ? status : h.onWrite(Peripheral.this, value);
            post(() -> app.onCharacteristicWrite(g, ch, result));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            post(() -> app.onReadRemoteRssi(g, rssi, status));
        }
    }
}
