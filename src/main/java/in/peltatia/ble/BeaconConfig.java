/*
 * Serializable plain record of beacon settings: a page index, two transmit-level bytes, six
 * further bytes, two int timeouts and two switches, all zero or false until assigned.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class BeaconConfig implements Serializable {
    public int pageIndex;
    public byte txLevelA = 0;
    public byte txLevelB = 0;
    public boolean autoConnect = false;
    public byte byteD = 0;
    public byte byteE = 0;
    public byte byteF = 0;
    public byte byteG = 0;
    public byte byteH = 0;
    public byte byteI = 0;
    public int timeoutA = 0;
    public int timeoutB = 0;
    public boolean verbose = false;
}
