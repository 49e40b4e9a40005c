package in.peltatia.ble;

/**
 * Maps temperature units to the formatting cases used by {@link Temperature}.
 */
final class TemperatureUnitMap {

    static final int[] UNIT_CASES = new int[TempUnit.values().length];

    static {
        // Guarded so a missing constant leaves slot 0, which formats as Celsius.
        try {
            UNIT_CASES[TempUnit.KELVIN - 1] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            UNIT_CASES[TempUnit.FAHRENHEIT - 1] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            UNIT_CASES[TempUnit.CELSIUS - 1] = 3;
        } catch (NoSuchFieldError e) { }
    }
}
