/*
 * Serializable holder of two switches and a counter, starting false and zero.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class FlagState implements Serializable {
    public boolean active = false;
    public boolean ready = false;
    public int count = 0;
}
