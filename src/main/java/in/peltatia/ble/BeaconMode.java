/*
 * Modes whose values are distinct bit flags, so getValue differs from ordinal: V_SNORE has ordinal
 * 3 but value 4.
 */
package in.peltatia.ble;

public enum BeaconMode {
    V_OFF(0),
    V_SLEEP(1),
    V_READ(2),
    V_SNORE(4),
    V_LOVE(8),
    V_DANCE(16),
    V_FLICK(32);

    private int value;

    BeaconMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
