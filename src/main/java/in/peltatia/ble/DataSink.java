package in.peltatia.ble;

/**
 * Marker interface with no methods.
 */
public interface DataSink {
}
