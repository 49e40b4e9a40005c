package in.peltatia.ui.custom;

/**
 * Maps NumberType constants to switch case indices.
 */
final class NumberTypeSwitchMap {
    /**
     * Maps each NumberType ordinal to a case index from 1 to 7. A slot left at 0 matches no case.
     */
    static final int[] $SwitchMap$in$oort$ui$custom$NumberType = new int[NumberType.values().length];

    static {
        // Each assignment is guarded, so a constant missing at runtime leaves its slot at 0
        // instead of failing class loading.
        try {
            $SwitchMap$in$oort$ui$custom$NumberType[NumberType.LONG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$in$oort$ui$custom$NumberType[NumberType.DOUBLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$in$oort$ui$custom$NumberType[NumberType.INTEGER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$in$oort$ui$custom$NumberType[NumberType.FLOAT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$in$oort$ui$custom$NumberType[NumberType.SHORT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$in$oort$ui$custom$NumberType[NumberType.BYTE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$in$oort$ui$custom$NumberType[NumberType.BIG_DECIMAL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
