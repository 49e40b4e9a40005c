/*
 * Defines two int constants, first as 1 and second as 2, and keeps both in a private array.
 */
package in.peltatia.oort;

public final class AlarmState {
    public static final int first;
    public static final int second;
    private static final int[] values;

    static {
        first = 1;
        second = 2;
        values = new int[]{first, second};
    }

    protected AlarmState() {
    }
}
