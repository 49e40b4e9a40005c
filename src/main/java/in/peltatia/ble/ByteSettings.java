/*
 * Serializable plain holder of one boolean and seven byte slots, all false or zero until assigned.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class ByteSettings implements Serializable {
    public boolean flag = false;
    public byte slotB = 0;
    public byte slotC = 0;
    public byte slotD = 0;
    public byte slotE = 0;
    public byte slotF = 0;
    public byte slotG = 0;
    public byte slotH = 0;
}
