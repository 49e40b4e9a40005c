package in.peltatia.c;

/**
 * 1-based row type constants; rows subtract 1 to get zero-based view types.
 */
public final class RowType {
    public static final int SIDE_MENU;
    public static final int HEADER;
    private static final int[] VALUES;

    static {
        SIDE_MENU = 1;
        HEADER = 2;
        VALUES = new int[]{SIDE_MENU, HEADER};
    }

    protected RowType() {
    }
}
