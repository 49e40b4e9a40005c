/*
 * Receives GATT events for one device at a time and forwards them. attachDevice sets the target
 * and clears manualDisconnect. Connection changes update the device's presence and close the gatt
 * on disconnect. Discovery, read, notification, write, descriptor and RSSI results go to device
 * methods. After a disconnect or a failed status the device reference is cleared, so attachDevice
 * must run before the handler serves another connection. A static failure counter shared by all
 * handlers restarts Bluetooth through DeviceManager after repeated failures.
 */
package in.peltatia.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.List;

public class GattCallbackHandler extends BluetoothGattCallback {
	private static final String TAG = GattCallbackHandler.class.getSimpleName();
	/**
	 * Shared by every handler and guarded by the class lock. It is only set back to zero when it
	 * passes 4.
	 */
	private static int failureCount = 0;
	/**
	 * True when a disconnect is intended, as ConnectWatchdog sets before calling endConnection
	 * itself. The handler then skips its own endConnection so the connection is not ended twice.
	 */
	public boolean manualDisconnect;
	private BleDevice device;

	public final void attachDevice(BleDevice dev) {
		this.manualDisconnect = false;
		this.device = dev;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		// Read before presence is overwritten, so setScanning learns whether the link had been up.
		boolean wasConnected = (device.presence == PresenceState.CONNECTED);
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.e(TAG, "Bluetooth is dead most probably");
			device.presence = PresenceState.PRESENT;
			gatt.close();
			device.gatt = null;
			// Only a disconnect not marked as intended ends the connection attempt here.
			if (!manualDisconnect) { // unexpected!!!
				DeviceManager.getInstance().endConnection();
			}
			device.setScanning(wasConnected);
			device = null;
			// The fifth failed status since the last reset restarts Bluetooth and starts the count
			// again. Counts 1 to 4 only log, and count 5 passes the > 4 test.
			synchronized (GattCallbackHandler.class) {
				failureCount++;
				if (failureCount > 4) {
					failureCount = 0;
					DeviceManager.getInstance().resetBluetooth();
				}
			}
		} else {
			switch (newState) {
			case BluetoothProfile.STATE_DISCONNECTED:
				Log.w(TAG, "Device " + device.getLabel() + " has disconnected");
				device.presence = PresenceState.PRESENT;
				gatt.close();
				device.gatt = null;
				if (!manualDisconnect) { // unexpected!!!
					DeviceManager.getInstance().endConnection();
				}
				device.setScanning(wasConnected);
				device = null;
				break;
			case BluetoothProfile.STATE_CONNECTED:
				// Another handler is the device's current helper, so this gatt is dropped and the
				// device is left unchanged.
				if (device.helper != this) {
					Log.e(TAG, "Got one extra connection that we do not want!!! ["
							+ device.helper + "] [" + this + "]");
					gatt.disconnect();
					gatt.close();
				} else {
					Log.w(TAG, "Device " + device.getLabel() + " has connected");
					device.presence = PresenceState.CONNECTED;
					// discoverServices is asked for only after the device is marked CONNECTED and
					// synced; its result arrives in onServicesDiscovered.
					device.sync();
					gatt.discoverServices(); // discover services
				}
				break;
			case BluetoothProfile.STATE_CONNECTING:
				Log.w(TAG, "Device " + device.getLabel() + " is connected");
				break;
			case BluetoothProfile.STATE_DISCONNECTING:
				Log.w(TAG, "Device " + device.getLabel() + " is disconnecting");
				break;
			}
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Every characteristic of every service goes to the device, then the device checks once
		// whether discovery is complete; on failure nothing is checked.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			List<BluetoothGattService> services = gatt.getServices();
			Log.w(TAG, "Got " + services.size() + " services");
			for (BluetoothGattService svc : services) {
				List<BluetoothGattCharacteristic> chars = svc
						.getCharacteristics();
				for (BluetoothGattCharacteristic ch : chars) {
					device.handleCharacteristic(svc, ch);
				}
			}
			device.update();
		} else {
			Log.w(TAG, "onServicesDiscovered received: " + status);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			device.onCharacteristicRead(characteristic);
		} else {
			Log.e(TAG, "Got error reading characteristic "
					+ characteristic.toString());
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// Notifications go through the same device method as successful reads, with no status to
		// check.
		device.onCharacteristicRead(characteristic);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// The write status is passed through unchecked, unlike reads and RSSI.
		device.onCharacteristicWrite(characteristic, status);
	}

	/**
	 * The status is ignored; any finished descriptor write leaves the device's queue.
	 */
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		device.save();
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			device.updateRssi(rssi);
		} else {
			Log.e(TAG, "Failed to read RSSI");
		}
	}
}
