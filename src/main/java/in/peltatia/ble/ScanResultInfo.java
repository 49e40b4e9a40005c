/*
 * Mutable record of one scan entry: label, id, an RSSI range and a timeout.
 */
package in.peltatia.ble;

public final class ScanResultInfo {
    public String label;
    public int id;
    public int minRssi;
    public int maxRssi;
    public int timeout;
}
