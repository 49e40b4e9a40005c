/*
 * Socket mode constant; STANDARD makes SocketDevice.reset pick the 2000 ms absent timeout.
 */
package in.peltatia.ble;

public final class ModeType {
    public static final int STANDARD = 1;
    private static final int[] VALUES = new int[]{STANDARD};

    protected ModeType() {
    }
}
