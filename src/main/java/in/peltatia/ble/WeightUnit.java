/*
 * Integer constants for weight units, 1 to 3, and values() lists them in numeric order.
 */
package in.peltatia.ble;

/**
 * Weight unit constants, 1 to 3.
 */
public final class WeightUnit {

    public static final int POUNDS = 1;
    public static final int STONES = 2;
    public static final int KILOGRAMS = 3;

    private static final int[] VALUES = new int[] {
            POUNDS,
            STONES,
            KILOGRAMS };
    protected WeightUnit() { }

    /**
     * A clone, so callers cannot change the shared VALUES.
     */
    public static int[] values() {
        return VALUES.clone();
    }

}
