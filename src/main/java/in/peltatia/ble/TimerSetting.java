/*
 * Socket timer: total seconds, reversed flag (bit 7 of the hour byte), enabled flag.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class TimerSetting implements Serializable {
    public boolean enabled = false;
    public boolean reversed = false;
    public int seconds = 0;
}
