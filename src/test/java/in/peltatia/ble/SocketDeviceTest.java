/*
 * Robolectric tests for the socket's standby and overload commands, checked through the bytes that
 * reach a shadowed GATT connection. linkedSocket wires a SocketDevice and its GattCallbackHandler
 * to each other, opens a GATT link to a Robolectric remote device and gives the socket a writable
 * data characteristic. That gives setStandby, clearStandby and clearOverload somewhere to write.
 * The round-trip test feeds each written payload back to a separate SocketDevice as a command 20
 * packet and checks that getStandby decodes the same values.
 */
package in.peltatia.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The socket's low-power standby command: what it writes is what command 20 reads back. */
@RunWith(RobolectricTestRunner.class)
public class SocketDeviceTest {

    /** A socket linked to a GATT connection whose data characteristic takes its commands. */
    static SocketDevice linkedSocket(String address) {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothManager bm = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        SocketDevice socket = new SocketDevice();
        // The handler and the socket point at each other: attachDevice gives the handler its
        // device, and the socket keeps the same handler that is passed to connectGatt.
        GattCallbackHandler helper = new GattCallbackHandler();
        helper.attachDevice(socket);
        socket.helper = helper;
        // connectGatt on Robolectric's remote device returns a BluetoothGatt whose shadow records
        // the latest written bytes, which the tests read.
        socket.gatt = bm.getAdapter().getRemoteDevice(address).connectGatt(app, false, helper);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000fee0-494c-4f47-4943-544543480000"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(
                UUID.fromString("0000fee3-494c-4f47-4943-544543480000"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Adding the characteristic to the service gives it a parent service; the service itself
        // is never registered on the GATT object.
        service.addCharacteristic(data);
        socket.dataCharacteristic = data;
        return socket;
    }

    @Test
    public void standbyReadyFlagRoundTrips() {
        SocketDevice socket = linkedSocket("A4:C1:38:00:00:11");
        BluetoothGatt gatt = socket.gatt;

        FlagState ready = new FlagState();
        ready.active = true;
        ready.ready = true;
        ready.count = 300;
        // Flag byte 0xC0 is active (0x80) plus ready (0x40). The count 300 = 0x012C goes out low
        // byte first as 0x2C, 0x01, after command byte 19.
        socket.setStandby(ready);
        byte[] sent = shadowOf(gatt).getLatestWrittenBytes();
        assertArrayEquals(new byte[] {19, (byte) 0xC0, 0x2C, 0x01}, sent);

        // the socket answers command 20 with the setting it holds; a fresh model decodes it
        SocketDevice reader = new SocketDevice();
        // Only the command byte changes, from 19 to 20; the three payload bytes are copied
        // unchanged, so decoding must exactly undo the encoding.
        reader.handlePacket(new byte[] {20, sent[1], sent[2], sent[3]});
        assertTrue(reader.getStandby().active);
        assertTrue(reader.getStandby().ready);
        assertEquals(300, reader.getStandby().count);

        FlagState notReady = new FlagState();
        notReady.active = true;
        notReady.count = 60;
        // ready is left false, so the flag byte drops to 0x80; 60 fits in the low byte and the
        // high byte is 0.
        socket.setStandby(notReady);
        sent = shadowOf(gatt).getLatestWrittenBytes();
        assertArrayEquals(new byte[] {19, (byte) 0x80, 60, 0}, sent);
        reader.handlePacket(new byte[] {20, sent[1], sent[2], sent[3]});
        assertTrue(reader.getStandby().active);
        assertFalse(reader.getStandby().ready);
    }

    /** Standby and overload are cleared even before the socket has reported either setting. */
    @Test
    public void clearsBeforeTheSettingsAreRead() {
        SocketDevice socket = linkedSocket("A4:C1:38:00:00:12");
        // A freshly linked socket has had no command 20 answer, yet clearing still writes all-zero
        // payloads: command 19 for standby and 21 for overload.
        socket.clearStandby();
        assertArrayEquals(new byte[] {19, 0, 0, 0}, shadowOf(socket.gatt).getLatestWrittenBytes());
        socket.clearOverload();
        assertArrayEquals(new byte[] {21, 0, 0, 0}, shadowOf(socket.gatt).getLatestWrittenBytes());
    }
}
