package in.peltatia.ble;

/**
 * Receives temperature readings on the main thread.
 */
public interface TemperatureListener {

    /**
     * Called when a new temperature reading is available.
     * @param temperature - the temperature reading
     */
    void onTemperature(Double temperature);
}
