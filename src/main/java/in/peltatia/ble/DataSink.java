package in.peltatia.ble;

/**
 * Receives the temperatures a SmartThermostat reports.
 */
public interface DataSink {
	void newTemperatureAvailable(SmartThermostat device, Temperature temperature);
}
