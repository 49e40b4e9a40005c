/*
 * Stand-ins for the app's device kinds: socket with power meter, thermostat, scale, temperature
 * sensor and proximity tag (not the lamp: its protocol constants are hidden). Each factory gives a
 * Peripheral the advert, Device Information (0x180A) and GATT table that the app's own code reads:
 * BleService.handleScanResult's acceptance filter, GattDevice's type detection table, and the
 * services and characteristics each typed class (SocketDevice, SmartThermostat, ScaleDevice,
 * TemperatureDevice, ObeaconDevice) looks for. The values are taken from that code.
 */
package in.peltatia.standin;

import static in.peltatia.standin.Peripheral.uuid16;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public final class Devices {
    private Devices() {
    }

    public static final UUID DEVICE_INFO = uuid16(0x180A);
    public static final UUID MANUFACTURER = uuid16(0x2A29);
    public static final UUID MODEL = uuid16(0x2A24);

    // Socket (SocketDevice): notifications of readings on fee1, commands and replies on fee3.
    public static final UUID SOCKET_SERVICE = UUID.fromString("0000fee0-494c-4f47-4943-544543480000");
    public static final UUID SOCKET_NOTIFY = UUID.fromString("0000fee1-494c-4f47-4943-544543480000");
    public static final UUID SOCKET_DATA = UUID.fromString("0000fee3-494c-4f47-4943-544543480000");

    // Thermostat (SmartThermostat): 47e9eeXX characteristics.
    public static final UUID THERMOSTAT_SERVICE = thermostat(0x00);
    public static final UUID THERMOSTAT_CLOCK = thermostat(0x01);
    public static final UUID THERMOSTAT_FLAGS = thermostat(0x2A);
    public static final UUID THERMOSTAT_TEMPS = thermostat(0x2B);
    public static final UUID THERMOSTAT_BATTERY = thermostat(0x2C);
    public static final UUID THERMOSTAT_PIN = thermostat(0x30);

    /** Monday is day 0 ... Sunday 6 (ee10..ee16): four start/end pairs in 10-minute steps. */
    public static UUID thermostatDay(int day) {
        return thermostat(0x10 + day);
    }

    /** Vacation slots 0..7 (ee20..ee27), 9 bytes each. */
    public static UUID thermostatVacation(int slot) {
        return thermostat(0x20 + slot);
    }

    // Temperature sensor (TemperatureDevice): data service 0D583400, value 0D583401.
    public static final UUID TEMP_SERVICE = UUID.fromString("0D583400-447B-98D6-1F6E-C3340BDFBAB8");
    public static final UUID TEMP_VALUE = UUID.fromString("0D583401-447B-98D6-1F6E-C3340BDFBAB8");

    // Proximity tag (ObeaconDevice, the custom-service layout).
    public static final UUID IMMEDIATE_ALERT = uuid16(0x1802);
    public static final UUID LINK_LOSS = uuid16(0x1803);
    public static final UUID ALERT_LEVEL = uuid16(0x2A06);
    public static final UUID LINK_LOSS_DELAY = uuid16(0x2A66);
    public static final UUID TAG_SERVICE = tag(0x3700);
    public static final UUID TAG_PASSWORD = tag(0x3701);
    public static final UUID TAG_3703 = tag(0x3703);
    public static final UUID TAG_NAME = tag(0x3707);
    public static final UUID TAG_RANGE = tag(0x3708);
    public static final UUID TAG_PASSWORD_ACK = tag(0x3711);
    public static final UUID TAG_BUTTON_SERVICE = tag(0x3600);
    public static final UUID TAG_BUTTON = tag(0x3601);
    public static final UUID BATTERY = uuid16(0x180F);
    public static final UUID BATTERY_LEVEL = uuid16(0x2A19);

    /** Socket with power meter: manufacturer "Wittech Company Ltd." makes it POWER_MEATER. */
    public static Peripheral socket(String address) {
        Peripheral p = new Peripheral(address, "WiT Power", advert(
                uuid128(SOCKET_SERVICE), name("WiT Power"),
                // 8 bytes of manufacturer data: bit 0 of byte 0 is the on state.
                ad(0xFF, new byte[8])));
        // System ID (0x2A23), read before the type is known: the clock command carries its checksum.
        p.add(DEVICE_INFO, uuid16(0x2A23), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        info(p, "Wittech Company Ltd.", "WiT Power");
        p.add(SOCKET_SERVICE, SOCKET_NOTIFY, new byte[16]);
        p.add(SOCKET_SERVICE, SOCKET_DATA, new byte[0]);
        return p;
    }

    /** Thermostat: "OORT" + "OORT SmartThermostat" makes it THERMOSTAT. 21 °C, set points 21/17. */
    public static Peripheral thermostat(String address) {
        Peripheral p = new Peripheral(address, "OORT Thermostat", advert(
                uuid128(THERMOSTAT_SERVICE), name("OORT Thermostat")));
        info(p, "OORT", "OORT SmartThermostat");
        p.add(THERMOSTAT_SERVICE, THERMOSTAT_CLOCK, new byte[5]);
        for (int day = 0; day < 7; day++) p.add(THERMOSTAT_SERVICE, thermostatDay(day), filled(8, -1));
        for (int slot = 0; slot < 8; slot++) p.add(THERMOSTAT_SERVICE, thermostatVacation(slot), filled(9, -128));
        p.add(THERMOSTAT_SERVICE, THERMOSTAT_FLAGS, new byte[3]);
        // [0] current, [2] and [3] set points, all in half degrees; [4] target level.
        p.add(THERMOSTAT_SERVICE, THERMOSTAT_TEMPS, new byte[] {42, 0, 34, 42, 0, 0, 0});
        p.add(THERMOSTAT_SERVICE, THERMOSTAT_BATTERY, new byte[] {80});
        p.add(THERMOSTAT_SERVICE, thermostat(0x2D), new byte[0]);
        p.add(THERMOSTAT_SERVICE, thermostat(0x2E), new byte[0]);
        p.add(THERMOSTAT_SERVICE, THERMOSTAT_PIN, new byte[4]);
        return p;
    }

    /**
     * Scale: its advert name "Body Scale" makes it SCALE once its Device Information is read; it
     * reports weight in its advert (service data 0x180F with 12 bytes of manufacturer data).
     */
    public static Peripheral scale(String address) {
        Peripheral p = new Peripheral(address, "Body Scale", null);
        weigh(p, 0, 0, false);
        info(p, "Body Scale", "Body Scale");
        return p;
    }

    /**
     * Puts a weighing into the scale's advert (sent with the next advertise()): unit 0 kg, 2 lb,
     * 4 st; weight up to 999.9 as four BCD digits in tenths; bytes 6..10 are XORed with the byte
     * sum of bytes 0..5, as ScaleDevice decodes them.
     */
    public static void weigh(Peripheral scale, double weight, int unit, boolean stable) {
        int tenths = (int) Math.round(weight * 10);
        byte[] data = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0, 0, (byte) (unit | (stable ? 1 : 0)),
                (byte) (((tenths / 1000) % 10) << 4 | (tenths / 100) % 10),
                (byte) (((tenths / 10) % 10) << 4 | tenths % 10), 0};
        byte key = 0;
        for (int i = 0; i < 6; i++) key += data[i];
        for (int i = 6; i < 11; i++) data[i] ^= key;
        scale.advert = advert(name(scale.name), serviceData(0x180F, (byte) 100), ad(0xFF, data));
    }

    /** Temperature sensor: "Thing SA" + "oort thermometer" makes it TEMP_SENSOR; 21.5 °C. */
    public static Peripheral temperatureSensor(String address) {
        Peripheral p = new Peripheral(address, "oort thermometer", advert(
                name("oort thermometer"), serviceData(0x3100, (byte) 0)));
        info(p, "Thing SA", "oort thermometer");
        p.add(TEMP_SERVICE, TEMP_VALUE, tenths(21.5));
        return p;
    }

    /** A temperature as the sensor holds it: signed little-endian tenths of a degree. */
    public static byte[] tenths(double celsius) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) Math.round(celsius * 10)).array();
    }

    /**
     * Proximity tag: "OORT" + "OORT SmartFinder" makes it PROXIMITY; it advertises the 16-bit
     * service 0x1920 and the name it holds: one written to 0x3707 (zero padded) from then on.
     * Password ack 1 (accepted), range 6 (far), link-loss alarm off.
     */
    public static Peripheral proximityTag(String address) {
        Peripheral p = new Peripheral(address, "OORT SmartFinder", advert(
                uuids16(0x1920), name("OORT SmartFinder")));
        info(p, "OORT", "OORT SmartFinder");
        p.add(IMMEDIATE_ALERT, ALERT_LEVEL, new byte[] {0});
        p.add(LINK_LOSS, ALERT_LEVEL, new byte[] {0});
        p.add(LINK_LOSS, LINK_LOSS_DELAY, new byte[] {0});
        p.add(TAG_SERVICE, TAG_PASSWORD, new byte[3]);
        p.add(TAG_SERVICE, TAG_3703, new byte[] {0});
        p.add(TAG_SERVICE, TAG_NAME, new byte[18]);
        p.onWrite(TAG_NAME, (tag, v) -> {
            int end = 0;
            while (end < v.length && v[end] != 0) end++;
            tag.advert = advert(uuids16(0x1920), name(new String(v, 0, end, StandardCharsets.UTF_8)));
            return 0;
        });
        p.add(TAG_SERVICE, TAG_RANGE, new byte[] {6});
        p.add(TAG_SERVICE, TAG_PASSWORD_ACK, new byte[] {1});
        p.add(TAG_BUTTON_SERVICE, TAG_BUTTON, new byte[] {0});
        p.add(BATTERY, BATTERY_LEVEL, new byte[] {100});
        return p;
    }

    // ---- Device Information and advert bytes

    static void info(Peripheral p, String manufacturer, String model) {
        p.add(DEVICE_INFO, MANUFACTURER, manufacturer.getBytes(StandardCharsets.UTF_8));
        p.add(DEVICE_INFO, MODEL, model.getBytes(StandardCharsets.UTF_8));
    }

    /** A scan record: flags (LE general discoverable) followed by the given AD structures. */
    public static byte[] advert(byte[]... structures) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ad(0x01, new byte[] {0x06}));
        for (byte[] s : structures) out.writeBytes(s);
        return out.toByteArray();
    }

    /** One AD structure: length, type, data. */
    public static byte[] ad(int type, byte[] data) {
        byte[] s = new byte[data.length + 2];
        s[0] = (byte) (data.length + 1);
        s[1] = (byte) type;
        System.arraycopy(data, 0, s, 2, data.length);
        return s;
    }

    public static byte[] name(String name) {
        return ad(0x09, name.getBytes(StandardCharsets.UTF_8));
    }

    /** Complete list of 16-bit service UUIDs, little-endian. */
    public static byte[] uuids16(int... ids) {
        ByteBuffer b = ByteBuffer.allocate(ids.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int id : ids) b.putShort((short) id);
        return ad(0x03, b.array());
    }

    /** Complete list of one 128-bit service UUID, little-endian. */
    public static byte[] uuid128(UUID uuid) {
        ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        return ad(0x07, b.array());
    }

    /** Service data for a 16-bit UUID. */
    public static byte[] serviceData(int id, byte... data) {
        ByteBuffer b = ByteBuffer.allocate(2 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) id).put(data);
        return ad(0x16, b.array());
    }

    private static UUID thermostat(int id) {
        return UUID.fromString(String.format("47e9ee%02x-47e9-11e4-8939-164230d1df67", id));
    }

    private static UUID tag(int id) {
        return UUID.fromString(String.format("0d58%04x-447b-98d6-1f6e-c3340bdfbab8", id));
    }

    private static byte[] filled(int length, int value) {
        byte[] b = new byte[length];
        Arrays.fill(b, (byte) value);
        return b;
    }
}
