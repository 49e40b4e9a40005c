/*
 * Serializable weight stored in kilograms, converted from pounds or stones when built and back on
 * request.
 */
package in.peltatia.ble;

import java.io.Serializable;

public final class Weight implements Serializable {

    private static final Double KG_PER_POUND =
            Double.valueOf(0.453592);
    private static final Double STONES_PER_KG =
            Double.valueOf(0.157473);

    Double kilograms = Double.valueOf(0.0);

    public Weight(Double amount, int unit) {
        super();
        // Unit minus one indexes WeightUnitMap; units without a case map to 0 and are taken as
        // kilograms. For 10 pounds the stored value is 10 * 0.453592 = 4.53592 kg, and getPounds
        // divides by the same factor to give 10 again.
        switch (WeightUnitMap.UNIT_CASES[unit - 1]) {
            case 1:
                kilograms = amount * KG_PER_POUND;
                break;
            case 2:
                // Divides stones by STONES_PER_KG, while getStones multiplies by the same factor,
                // so the round trip returns the input.
                kilograms = amount / STONES_PER_KG;

                break;
            default:
                kilograms = amount;
                break;
        }
    }

    public final Double getKilograms() {
        return kilograms;
    }

    public final Double getPounds() {
        return kilograms / KG_PER_POUND;
    }

    public final Double getStones() {
        return kilograms * STONES_PER_KG;
    }

}
