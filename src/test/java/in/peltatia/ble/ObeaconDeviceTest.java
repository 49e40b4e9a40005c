/*
 * Tests the proximity tag's button sound, the levels its range gives to RSSI values, its password
 * write and its put-off sync, under Robolectric. The button test runs the whole app. setUp
 * registers the notification sound with the shadow media player and collects each player created,
 * and the local await keeps the tag advertising while it advances the main looper. The other tests
 * build ObeaconDevice objects directly and feed them characteristics, adverts and write results.
 * Their listeners are dynamic proxies made by on(), which pass the arguments of one named callback
 * to a lambda.
 */
package in.peltatia.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import in.peltatia.oort.oortApp;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The proximity tag's own rules: its button, and the RSSI thresholds of its range. */
@RunWith(RobolectricTestRunner.class)
public class ObeaconDeviceTest {

    /**
     * The default notification sound, which a press of the tag's button is expected to play.
     */
    private static final Uri SOUND = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    private Context app;
    /**
     * The create listener adds every MediaPlayer made during a test here, and soundPlaying reads
     * it.
     */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the phone's notification sound (Robolectric's media player knows only declared media)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the ringer is not silent
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 on the ring and notification streams.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        // Runs whatever the setup posted to the main looper before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String what, Peripheral p, BooleanSupplier done) throws InterruptedException {
        // Each of at most 500 rounds re-sends the advert, advances the main looper's clock by 50
        // ms and sleeps 10 ms for other threads, giving the app about 25 s of looper time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            p.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private boolean soundPlaying() {
        // Holds the list's lock while iterating, since the create listener may add a player
        // meanwhile.
        synchronized (players) {
            for (MediaPlayer p : players)
                if (p.isPlaying() && shadowOf(p).getDataSource().equals(DataSource.toDataSource(app, SOUND))) return true;
        }
        return false;
    }

    @Test
    public void buttonPressPlaysTheNotificationSound() throws Exception {
        oortApp o = (oortApp) app;
        Peripheral tag = Devices.proximityTag("00:11:22:33:44:05");
        // Waits until the service exists and has registered a scan callback.
        await("scanning", tag, () -> o.bleService != null
                && !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        // Identified means the manager holds an ObeaconDevice at the tag's address and the
        // identification link is closed again.
        await("identified", tag, () -> manager.getDeviceByAddress(tag.address) instanceof ObeaconDevice && !tag.isConnected());
        ObeaconDevice dev = (ObeaconDevice) manager.getDeviceByAddress(tag.address);
        manager.addDeviceWithTag(dev, "Home");
        dev.setLinkLossAlarm(true); // tracked: the app keeps it connected
        await("connected", tag, () -> dev.presence == PresenceState.CONNECTED && tag.isConnected());

        int before = players.size();
        tag.notify(Devices.TAG_BUTTON, new byte[] {0}); // released: no sound
        // Twenty rounds, about 1 s of looper time, during which no new player may be created.
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(10); }
        assertEquals(before, players.size());
        tag.notify(Devices.TAG_BUTTON, new byte[] {1}); // pressed
        await("sound playing", tag, this::soundPlaying);
    }

    /** A listener that hands the arguments of each call of the named callback to the action. */
    private static DeviceCallback on(String callback, Consumer<Object[]> action) {
        // Every call on the proxy returns null; only calls to the named method reach the action,
        // and all others are ignored.
        return (DeviceCallback) Proxy.newProxyInstance(DeviceCallback.class.getClassLoader(),
                new Class<?>[] {DeviceCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals(callback)) action.accept(args);
                    return null;
                });
    }

    /** The level each RSSI gives once the tag's range (its raw Tx power setting) is read. */
    private static int levelAt(int rawRange, int rssi) {
        ObeaconDevice tag = new ObeaconDevice();
        int[] level = {0};
        // Keeps the second argument of onRangeChanged as the level.
        tag.listener = on("onRangeChanged", args -> level[0] = (Integer) args[1]);
        BluetoothGattCharacteristic range = new BluetoothGattCharacteristic(Devices.TAG_RANGE, 0, 0);
        range.setValue(new byte[] {(byte) rawRange});
        // The range is read before the advert, so the advert's RSSI is judged against that range's
        // thresholds.
        tag.onCharacteristicValue(range);
        tag.onAdvertisement(null, rssi, null);
        // Runs the main looper so that a posted onRangeChanged is delivered before the level is
        // read; if none comes, 0 is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return level[0];
    }

    @Test
    public void rssiThresholdsFollowTheTagsRange() {
        // far (raw 6 and up): -85 / -75 / -60 / -51
        assertEquals(1, levelAt(6, -86));
        // The level is one plus the number of thresholds the RSSI reaches: at raw 6, -86 reaches
        // none and gives 1, -85 reaches the first and gives 2, and -61 reaches -85 and -75 but not
        // -60, giving 3.
        assertEquals(2, levelAt(6, -85));
        assertEquals(3, levelAt(6, -61));
        assertEquals(4, levelAt(6, -60));
        assertEquals(5, levelAt(9, -51));
        // medium (raw 3..5): -86 / -78 / -70 / -61
        assertEquals(3, levelAt(3, -71));
        assertEquals(4, levelAt(5, -65));
        assertEquals(5, levelAt(4, -61));
        // close (raw 0..2): -90 / -84 / -78 / -67
        assertEquals(1, levelAt(0, -91));
        assertEquals(4, levelAt(2, -70));
        assertEquals(5, levelAt(1, -65));
    }

    /** A characteristic of the given service, as discovery hands it to the tag. */
    private static BluetoothGattCharacteristic found(ObeaconDevice tag, UUID service, UUID uuid) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        s.addCharacteristic(ch);
        // Hands the characteristic over as discovery would, within its primary service.
        tag.onServiceCharacteristic(s, ch);
        return ch;
    }

    /**
     * A password under six digits is written with the default 6s after it; FFF1 keeps its layout
     * past the FFF0 service's later characteristics; a sync put off until a write succeeds runs once.
     */
    @Test
    public void shortPasswordLayoutAndPutOffSync() {
        ObeaconDevice tag = new ObeaconDevice();
        GattCallbackHandler helper = new GattCallbackHandler();
        helper.attachDevice(tag);
        tag.helper = helper;
        // A shadow GATT connection, so the bytes written to it can be read back.
        tag.gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:06").connectGatt(app, false, helper);
        found(tag, Devices.TAG_SERVICE, Devices.TAG_PASSWORD);
        // "1234" is packed two digits to a byte and padded to six digits with 6s, giving 12 34 66.
        tag.appendNote("1234");
        assertArrayEquals(new byte[] {0x12, 0x34, 0x66}, shadowOf(tag.gatt).getLatestWrittenBytes());

        ObeaconDevice fff0 = new ObeaconDevice();
        UUID service = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
        found(fff0, service, UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB"));
        BluetoothGattCharacteristic fff2 = found(fff0, service, UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB"));
        // After FFF1 and then FFF2 of the FFF0 service, the state stays PRIMARY_CHAR.
        assertEquals(BeaconInfo.PRIMARY_CHAR, fff0.state);

        int[] syncs = {0};
        fff0.listener = on("onInitCompleted", args -> syncs[0]++);
        fff0.flush(); // before any write is acknowledged: put off
        // Two successful write results (status 0) for the same characteristic must produce only
        // one sync in total.
        fff0.onCharacteristicResult(fff2, 0);
        fff0.onCharacteristicResult(fff2, 0);
        // Delivers the posted callbacks before the syncs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, syncs[0]);
    }
}
