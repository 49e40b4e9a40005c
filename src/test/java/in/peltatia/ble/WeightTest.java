/*
 * Robolectric tests of Weight's unit conversions: a weight is built from pounds, stones or
 * kilograms and read back in kilograms and in its original unit.
 */
package in.peltatia.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weight keeps kilograms; pounds and stones are converted both ways. */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {

    @Test
    public void poundsConvertBothWays() {
        Weight w = new Weight(10.0, WeightUnit.POUNDS);
        // 10 lb × 0.453592 kg per lb = 4.53592 kg.
        assertEquals(4.53592, w.getKilograms(), 1e-5);
        assertEquals(10.0, w.getPounds(), 1e-9);
    }

    @Test
    public void stonesConvertBothWays() {
        // 1 st = 14 lb = 6.35 kg
        Weight w = new Weight(1.0, WeightUnit.STONES);
        assertEquals(6.350, w.getKilograms(), 0.001);
        assertEquals(1.0, w.getStones(), 1e-9);
        // 69.85 kg divided by 6.35 kg per stone gives 11 stones.
        assertEquals(11.0, new Weight(69.85, WeightUnit.KILOGRAMS).getStones(), 0.001);
    }
}
