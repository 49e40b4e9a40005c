package in.peltatia.ble;

/**
 * Maps weight units to the conversion cases used by {@link Weight}.
 */
final class WeightUnitMap {

    static final int[] UNIT_CASES = new int[WeightUnit.values().length];

    static {
        // Each entry is guarded so a constant absent at run time leaves its slot 0, which Weight
        // treats as kilograms.
        try {
            UNIT_CASES[WeightUnit.POUNDS - 1] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            UNIT_CASES[WeightUnit.STONES - 1] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            UNIT_CASES[WeightUnit.KILOGRAMS - 1] = 3;
        } catch (NoSuchFieldError e) { }
    }

}
