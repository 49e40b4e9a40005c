package in.peltatia.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scale's advert: unit and stable flag decoded, a stable weighing recorded once. */
@RunWith(RobolectricTestRunner.class)
public class ScaleDeviceTest {

    /**
     * Manufacturer data as the scale sends it: bytes 6-10 XOR-ed with the byte sum of bytes 0-5;
     * byte 8 is the unit code (0 kg, 2 lb, 4 st) plus the stable bit, bytes 9-10 four BCD digits.
     */
    static byte[] advert(int unitCode, boolean stable, int bcd) {
        // The key from bytes 0-5 is 0x11+0x22+0x33+0x44+0x55+0x66 = 0x165, kept as the byte 0x65.
        // Bytes 6 and 7 are 0 before the XOR.
        byte[] d = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0, 0, 0, 0, 0};
        // The unit codes are even, so bit 0 is free for the stable flag.
        d[8] = (byte) (unitCode | (stable ? 1 : 0));
        // 0x0725 reads as the digits 0725, which is 72.5 with one decimal.
        d[9] = (byte) (bcd >> 8);
        d[10] = (byte) bcd;
        byte key = 0;
        for (int i = 0; i < 6; i++) key += d[i];
        // XOR with the same key is its own inverse, so decoding repeats this step.
        for (int i = 6; i < 11; i++) d[i] ^= key;
        return d;
    }

    @Test
    public void stableWeighingIsRecordedOnce() {
        ScaleDevice scale = new ScaleDevice();
        final List<Double> shown = new ArrayList<Double>();
        scale.weightListener = new WeightListener() {
            @Override public void onWeight(Weight weight) { shown.add(weight.getKilograms()); }
        };

        // A settling frame is shown but not recorded.
        scale.onAdvertisement("Body Scale", -60, advert(0, false, 0x0718)); // 71.8 kg, settling
        scale.onAdvertisement("Body Scale", -60, advert(0, true, 0x0725));  // 72.5 kg, stable
        scale.onAdvertisement("Body Scale", -60, advert(0, true, 0x0725));  // same weighing again
        shadowOf(Looper.getMainLooper()).idle();

        // The repeated stable frame adds no second record.
        assertEquals(1, scale.history.size());
        assertEquals(72.5, ((WeightRecord) scale.history.get(0)).weight.getKilograms(), 1e-9);
        // Shown are the settling 71.8 and the stable 72.5; the repeat is not shown again.
        assertEquals(2, shown.size());
        assertEquals(71.8, shown.get(0), 1e-9);

        // stepping off (an unstable frame) ends the weighing; the next stable one is a new record
        scale.onAdvertisement("Body Scale", -60, advert(0, false, 0x0000));
        // 0x0301 reads as 30.1 kg.
        scale.onAdvertisement("Body Scale", -60, advert(0, true, 0x0301));
        assertEquals(2, scale.history.size());
        assertEquals(30.1, ((WeightRecord) scale.history.get(1)).weight.getKilograms(), 1e-9);
    }

    @Test
    public void unitCodeSelectsPoundsOrStones() {
        ScaleDevice scale = new ScaleDevice();
        scale.onAdvertisement(null, 0, advert(2, true, 0x1600)); // 160.0 lb
        // This unstable frame between the two stable ones makes the stone frame a new weighing.
        scale.onAdvertisement(null, 0, advert(2, false, 0));
        scale.onAdvertisement(null, 0, advert(4, true, 0x0114)); // 11.4 st
        // 160.0 lb at 0.453592 kg per lb is about 72.57 kg.
        assertEquals(160.0 * 0.453592, ((WeightRecord) scale.history.get(0)).weight.getKilograms(), 1e-6);
        assertEquals(11.4, ((WeightRecord) scale.history.get(1)).weight.getStones(), 1e-9);
    }

    @Test
    public void shortAdvertIsIgnored() {
        ScaleDevice scale = new ScaleDevice();
        // This is one byte short of the 11 the decoder needs, so byte 10 is missing.
        byte[] cut = new byte[10];
        System.arraycopy(advert(0, true, 0x0725), 0, cut, 0, 10);
        scale.onAdvertisement(null, 0, cut);
        assertEquals(0, scale.history.size());
    }
}
