/*
 * Categories a BleDevice can be assigned through its type field.
 */
package in.peltatia.ble;

public enum DeviceType {
	GENERIC,
	LIGHT,
	IBEACON,
	POWER_MEATER,
	PROXIMITY,
	SENSOR,
	AQM, WRISTBAND,
	HRM,
	PRESSURE,
	SCALE,
	TEMP_SENSOR, THERMOSTAT, COMPOSITE,
	ENCRYPTED
}
