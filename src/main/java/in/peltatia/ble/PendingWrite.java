/*
 * Mutable record of a characteristic, a descriptor and a byte value, bound to one final
 * GattDevice. It has no behavior of its own.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

final class PendingWrite {
	BluetoothGattCharacteristic characteristic;
	BluetoothGattDescriptor descriptor;
	byte[] value;
	final GattDevice connection;

	PendingWrite(GattDevice connection) {
		this.connection = connection;
	}
}
