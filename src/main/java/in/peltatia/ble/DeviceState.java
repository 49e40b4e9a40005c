/*
 * Serializable device snapshot; modeOrdinal is a separate field, not derived from mode, so the two
 * change independently, and it starts at V_OFF's ordinal.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class DeviceState implements Serializable {
    public BeaconMode mode = BeaconMode.V_OFF;
    public int modeOrdinal = BeaconMode.V_OFF.ordinal();
    public int count = 0;
    public double latitude = 0;
    public double longitude = 0;
    public boolean active = false;
    public int stepCount = 0;
    public int stepGoal = 0;
}
