/*
 * Integer row kinds numbered 1 to 7; each row class returns its constant minus one, giving
 * zero-based view types 0 to 6.
 */
package in.peltatia.c;

public final class RowType {
    public static final int SIDE_MENU;
    public static final int HEADER;
    public static final int ON_OFF_ROW;
    public static final int TWO_TEXT;
    public static final int TWO_TEXT_ALT;
    public static final int THREE_TEXT;
    public static final int TITLE_BUTTON;
    private static final int[] VALUES;

    static {
        SIDE_MENU = 1;
        HEADER = 2;
        ON_OFF_ROW = 3;
        TWO_TEXT = 4;
        TWO_TEXT_ALT = 5;
        THREE_TEXT = 6;
        TITLE_BUTTON = 7;
        VALUES = new int[]{SIDE_MENU, HEADER, ON_OFF_ROW, TWO_TEXT, TWO_TEXT_ALT, THREE_TEXT, TITLE_BUTTON};
    }

    /**
     * Protected constructor; all members are static.
     */
    protected RowType() {
    }

    public static int[] values() {
        // Returns a copy, so callers cannot change the shared array.
        return VALUES.clone();
    }
}
