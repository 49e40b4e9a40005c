/*
 * Feeds hand-built advertising records to BleService.handleScanResult. It checks both what
 * ScannedDevice parsed from them and whether DeviceManager took the device. scan gives each call a
 * new remote address from a running counter, so a test's devices never collide with its earlier
 * ones. accepted reads acceptance as the manager holding a device at that address. Records are
 * built from AD structures with the Devices helpers.
 */
package in.peltatia.ble;

import static in.peltatia.standin.Devices.ad;
import static in.peltatia.standin.Devices.advert;
import static in.peltatia.standin.Devices.name;
import static in.peltatia.standin.Devices.serviceData;
import static in.peltatia.standin.Devices.uuid128;
import static in.peltatia.standin.Devices.uuids16;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** BleService.handleScanResult: the advert parsing and the acceptance filter. */
@RunWith(RobolectricTestRunner.class)
public class ScanRecordTest {

    BleService service;
    /**
     * The last address byte for the next scan, formatted as two hex digits: 00, 01 and so on.
     */
    int next;

    @Before
    public void start() throws Exception {
        service = BleServiceTest.startedService();
    }

    /** Hands the advert of a new device to the service as a scan would; returns what it parsed. */
    ScannedDevice scan(byte[] record) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                String.format("00:11:22:33:55:%02X", next++));
        ScannedDevice scanned = new ScannedDevice(device, -60, record);
        // The parse results are read back from the same ScannedDevice that is passed in here.
        BleService.handleScanResult(service, scanned, device, -60, record);
        return scanned;
    }

    boolean accepted(byte[] record) {
        return DeviceManager.getInstance().getDeviceByAddress(scan(record).address) != null;
    }

    @Test
    public void sixteenBitUuidsFrom0x8000AreReadUnsigned() {
        // 0xFEE0 is above 0x7FFF, so reading it as a signed short would turn it negative; the list
        // keeps the order of the advert.
        ScannedDevice scanned = scan(advert(uuids16(0xFEE0, 0x1920), serviceData(0xFE95, (byte) 7)));
        assertEquals(Peripheral.uuid16(0xFEE0), scanned.serviceUuids.get(0));
        assertEquals(Peripheral.uuid16(0x1920), scanned.serviceUuids.get(1));
        // Service data is stored under its 16-bit UUID, expanded like the listed UUIDs.
        assertArrayEquals(new byte[] {7}, (byte[]) scanned.serviceData.get(Peripheral.uuid16(0xFE95)));
        assertNotNull(DeviceManager.getInstance().getDeviceByAddress(scanned.address));
    }

    @Test
    public void fieldsAreParsedAndATruncatedRecordEndsTheParse() {
        // A complete-name structure (type 0x09) with a zero byte inside: the name ends at that
        // zero byte, giving "Tag".
        byte[] nameWithZero = ad(0x09, new byte[] {'T', 'a', 'g', 0, 'x'});
        ScannedDevice scanned = scan(advert(uuid128(Devices.SOCKET_SERVICE), nameWithZero, ad(0xFF, new byte[] {1, 2, 3})));
        assertEquals(Devices.SOCKET_SERVICE, scanned.serviceUuids.get(0));
        assertEquals("Tag", scanned.alias);
        assertArrayEquals(new byte[] {1, 2, 3}, scanned.advertData);

        // The last structure claims more bytes than the record has.
        byte[] truncated = advert(name("OORT SmartLED"), new byte[] {9, (byte) 0xFF, 1, 2});
        scanned = scan(truncated);
        assertEquals("OORT SmartLED", scanned.alias);
        assertNull(scanned.advertData);
    }

    @Test
    public void onlyTheAppsDevicesAreAccepted() {
        byte[] twelve = new byte[12];
        byte[] fifteenA0 = new byte[15];
        fifteenA0[2] = (byte) 0xA0;
        byte[] fifteenA2 = fifteenA0.clone();
        fifteenA2[2] = (byte) 0xA2;
        byte[] fifteenA1 = fifteenA0.clone();
        fifteenA1[2] = (byte) 0xA1;
        // Manufacturer data beginning 4C 00.
        byte[] ignoredPrefix = {0x4C, 0, 1, 0, 5, 6, 7, 8};

        assertTrue(accepted(advert(uuid128(Devices.SOCKET_SERVICE))));
        assertTrue(accepted(advert(uuid128(Devices.THERMOSTAT_SERVICE))));
        assertTrue(accepted(advert(uuids16(0x1920))));
        assertTrue(accepted(advert(name("OORT SmartLED"))));
        // With 0x180F service data, 12 bytes of manufacturer data are accepted, while 11 bytes are
        // refused further down.
        assertTrue(accepted(advert(serviceData(0x180F, (byte) 90), ad(0xFF, twelve))));
        assertTrue(accepted(advert(serviceData(0x3100))));
        // A third byte of A0 or A2 is accepted next to service data; A1 is refused, and A0 without
        // service data is refused too.
        assertTrue(accepted(advert(serviceData(0x1234), ad(0xFF, fifteenA0))));
        assertTrue(accepted(advert(serviceData(0x1234), ad(0xFF, fifteenA2))));

        // The app's name does not get a device accepted when the 16-bit UUID 0x180D is listed with
        // it.
        assertTrue(!accepted(advert(uuids16(0x180D), name("OORT SmartLED"))));
        assertTrue(!accepted(advert(serviceData(0x180F, (byte) 90), ad(0xFF, new byte[11]))));
        assertTrue(!accepted(advert(serviceData(0x1234), ad(0xFF, fifteenA1))));
        assertTrue(!accepted(advert(ad(0xFF, fifteenA0))));
        // The known 0x1920 UUID is refused when the manufacturer data begins 4C 00.
        assertTrue(!accepted(advert(uuids16(0x1920), ad(0xFF, ignoredPrefix))));
        assertTrue(!accepted(advert(name("Other"))));
    }
}
