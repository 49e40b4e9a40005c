/*
 * Builds a lookup from each NumberType constant's ordinal to a fixed case number from 1 to 7, for
 * switch statements over NumberType. Each assignment is wrapped on its own, so a constant absent
 * from the enum at run time is skipped without blocking the others.
 */
package in.peltatia.ui.custom;

/**
 * Maps NumberType constants to switch case indices.
 */
final class NumberTypeSwitchMap {
    /**
     * The array is sized by the enum's constant count; any ordinal left unassigned stays 0, which
     * matches no case.
     */
    static final int[] caseIndexByOrdinal = new int[NumberType.values().length];

    static {
        try {
            caseIndexByOrdinal[NumberType.LONG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[NumberType.DOUBLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[NumberType.INTEGER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[NumberType.FLOAT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[NumberType.SHORT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[NumberType.BYTE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            caseIndexByOrdinal[NumberType.BIG_DECIMAL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
