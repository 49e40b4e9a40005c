package in.peltatia.ble;

/**
 * Profile type constants, 1 and 2.
 */
public final class ProfileModes {

    public static final int TYPE_ONE = 0x01;
    public static final int TYPE_TWO = 0x02;

    private static final int[] VALUES = new int[] {
            TYPE_ONE,
            TYPE_TWO};
    protected ProfileModes() { }

}
