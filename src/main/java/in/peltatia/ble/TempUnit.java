/*
 * Integer constants for temperature units, 1 to 3, and values() lists the three main units in
 * numeric order.
 */
package in.peltatia.ble;

/**
 * Temperature unit constants, 1 to 3; DEFAULT and DEFAULT_UNIT stand for CELSIUS.
 */
public final class TempUnit {

    public static final int KELVIN = 1;
    public static final int FAHRENHEIT = 2;
    public static final int CELSIUS = 3;
    public static final int DEFAULT = CELSIUS;
    public static final int DEFAULT_UNIT = CELSIUS;

    private static final int[] VALUES = new int[] {
            KELVIN,
            FAHRENHEIT,
            CELSIUS };
    protected TempUnit() { }

    /**
     * Returns a clone, so a caller that changes the array cannot alter the shared VALUES.
     */
    public static int[] values() {
        return VALUES.clone();
    }

}
