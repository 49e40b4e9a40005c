package in.peltatia.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.peltatia.oort.TestoortApp;
import in.peltatia.oort.oortApp;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** The separation alarm: a tracked tag that goes absent, as BleService raises and clears it. */
@RunWith(RobolectricTestRunner.class)
public class SeparationAlarmTest {

    private static final android.net.Uri SOUND = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    private Context app;
    private NotificationManager notifications;
    private Peripheral tag;
    /**
     * leave() clears this and a test may set it again. Every run loop sends adverts only while it
     * is true.
     */
    private boolean inRange = true;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the phone's notification sound, 100 ms long (Robolectric's media player knows only the media
        // a test declares)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        tag = Devices.proximityTag("00:11:22:33:44:05");
    }

    /** Runs the app (main looper, fake clock, the tag's adverts while in range) until done. */
    private void await(String what, BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 50 ms give at most 25 s on the looper clock, far past the 3 x 200 ms
        // absence timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            if (inRange) tag.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The tag, identified by the app and kept as a known device. */
    private ObeaconDevice knownTag() throws InterruptedException {
        oortApp o = (oortApp) app;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        await("scanning", () -> o.bleService != null && !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        DeviceManager manager = DeviceManager.getInstance();
        manager.enableConnect();
        // Identification must end with the link closed before the tag is saved.
        await("identified", () -> manager.getDeviceByAddress(tag.address) instanceof ObeaconDevice && !tag.isConnected());
        ObeaconDevice dev = (ObeaconDevice) manager.getDeviceByAddress(tag.address);
        manager.addDeviceWithTag(dev, "Home");
        // 3 x 200 ms instead of 3 x 10 s before a silent tag counts as gone, to keep the test short
        dev.absentTimeout = 200;
        return dev;
    }

    /** The tag leaves: no more adverts, the link drops and it answers no connection attempt. */
    private void leave() {
        inRange = false;
        // Connection attempts are swallowed, with neither success nor failure coming back, as for
        // a tag out of range.
        shadowOf(tag.device).setGattConnectionInterceptor(gatt -> { });
        // The link drops after the adverts have stopped, so nothing brings the tag back.
        tag.dropLink();
    }

    private Notification alarm() {
        // The alarm is raised under id 12345, and the cancels below use the same id.
        return shadowOf(notifications).getNotification(12345);
    }

    /** Runs the app for ms of real time (adverts only while the tag is in range). */
    private void run(long ms) throws InterruptedException {
        // Bounded by real time, not rounds. Each round also moves the looper clock 50 ms, so 500
        // ms real covers several 300 ms repeat periods.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (inRange) tag.advertise();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** A tracked tag (its link-loss alarm on), connected, then it leaves until the alarm shows. */
    private ObeaconDevice trackedTagGone() throws InterruptedException {
        ObeaconDevice dev = knownTag();
        dev.setLinkLossAlarm(true);
        // Only a tracked tag is kept connected, and the alarm needs a connected tag to lose.
        await("tracked tag connected", () -> dev.presence == PresenceState.CONNECTED);
        leave();
        await("separation alarm", () -> alarm() != null);
        // The alarm comes with the ABSENT state, not just with a lost link.
        assertEquals(PresenceState.ABSENT, dev.presence);
        return dev;
    }

    @Test
    public void trackedTagGoneRaisesTheAlarmWithSoundUntilSeenAgain() throws Exception {
        ObeaconDevice dev = trackedTagGone();
        Notification alarm = alarm();
        assertEquals(app.getString(in.peltatia.oort.R.string.separation_alert), shadowOf(alarm).getContentTitle());
        assertEquals(dev.getLabel() + " is out of range", shadowOf(alarm).getContentText());
        assertEquals(SOUND, alarm.sound);
        // The alarm is ongoing, so it cannot be swiped away.
        assertTrue((alarm.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // it is raised again (every three sound lengths) while the tag stays away
        notifications.cancel(12345);
        // With the 100 ms sound the repeat comes every 300 ms, well within the await limit.
        await("raised again", () -> alarm() != null);

        inRange = true; // the tag's adverts are heard again
        // Once adverts are heard, presence may be any state but ABSENT.
        await("alarm cleared", () -> alarm() == null && dev.presence != PresenceState.ABSENT);
        // Half a second more shows the alarm is not raised again once the tag is back.
        run(500);
        assertNull(alarm());
    }

    @Test
    public void anAlarmWhoseSoundCannotBeLoadedIsStillRaisedAgain() throws Exception {
        // Loading the sound fails, so the repeat must not depend on the sound playing or
        // completing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, SOUND), new IOException("no such sound"));
        trackedTagGone();
        notifications.cancel(12345);
        await("raised again", () -> alarm() != null);
    }

    @Test
    public void tappingTheAlarmStopsIt() throws Exception {
        trackedTagGone();
        // The tap intent goes back to BleService itself.
        Intent tapped = shadowOf(alarm().contentIntent).getSavedIntent();
        assertEquals(BleService.class.getName(), tapped.getComponent().getClassName());
        // Delivers the intent as onStartCommand with flags 0 and start id 2.
        TestoortApp.service.withIntent(tapped).startCommand(0, 2);
        assertNull(alarm());
        run(500);
        // The tap stops the repeat as well, not only the notification on show.
        assertNull("the tag is still away but the alarm stays off", alarm());
    }

    @Test
    public void untrackedTagGoneRaisesNoAlarm() throws Exception {
        ObeaconDevice dev = knownTag();
        leave();
        // Without the link-loss alarm the tag still turns ABSENT but raises nothing.
        await("absent", () -> dev.presence == PresenceState.ABSENT);
        run(500);
        assertNull(alarm());
    }
}
