/*
 * Serializable holder of three alarm switches and an int level, all starting off or zero.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class AlarmFlags implements Serializable {
    public boolean enabled = false;
    public boolean paused = false;
    public boolean dirty = false;
    public int level = 0;
}
