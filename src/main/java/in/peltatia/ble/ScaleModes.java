/*
 * Integer mode constants for ScaleDevice.mode; applyConfig sets MODE_ONE.
 */
package in.peltatia.ble;

public final class ScaleModes {

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    private static final int[] VALUES = new int[] {
            MODE_ONE,
            MODE_TWO };
    protected ScaleModes() { }

}
