/*
 * Serializable temperature held as a Kelvin float, set and read in Celsius, and printed in Kelvin,
 * Fahrenheit or Celsius with one decimal place.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class Temperature implements Serializable {

    private float kelvin = 0.00f;

    public Temperature() {
        super();
    }
    public Temperature(Temperature temp) {
        super();
        kelvin = temp.kelvin;
    }

    public final String formatAs(int unit) {
        // Builds the pattern "%.1f%s". Unit minus one indexes TemperatureUnitMap, and any unit
        // without a case maps to 0 and prints Celsius. For 294.15 K, the Fahrenheit case prints
        // 1.8 * 21.0 + 32 = 69.8°F.
        String str = String.format("%%.%df%%s", Long.valueOf(1));
        switch (TemperatureUnitMap.UNIT_CASES[unit - 1]) {
            case 1:
                str = String.format(str, Float.valueOf(kelvin), "K");
                break;
            case 2:
                str = String.format(str,
                        Float.valueOf(1.8f * (kelvin - 273.15f) + 32.0f),
                        "\u00B0F");
                break;
            default:
                str = String.format(str, Float.valueOf(kelvin - 273.15f), "\u00B0C");
                break;
        }
        return str;
    }
    public final float getCelsius() {
        return kelvin - 273.15f;
    }
    public final void setCelsius(float temp) {
        kelvin = 273.15f + temp;
    }

}
