/*
 * Checks the password exchange with a simulated proximity tag from two screens:
 * BeaconRangeActivity, which connects on resume, and DeviceSettingsActivity, whose save needs the
 * link. The tag's write handler sets the acknowledgement to 1 only for the bytes 12 34 56, so any
 * other key is refused and the app must prompt. Prompts are found through Robolectric's
 * latest-dialog record and told apart from message dialogs by their EditText view. Every key the
 * app sent is read back from the tag's write log.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.ObeaconDevice;
import in.peltatia.oort.thermostat.ResetPasswordInfo;
import in.peltatia.standin.Devices;
import in.peltatia.standin.Peripheral;

/** A proximity tag whose password is 123456, reached through its screen and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Six digits packed two per byte, as the bytes written for "111111" (0x11 each) show below.
     */
    private static final byte[] PASSWORD = {0x12, 0x34, 0x56};

    private Application app;
    private Peripheral tag;
    private BleDevice dev;

    @Before
    public void setUp() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // the tag acknowledges (1) only its own password, else refuses (0)
        tag = Devices.proximityTag("00:11:22:33:44:05");
        // Starts refused, so the acknowledgement reads 0 until a matching key is written.
        tag.set(Devices.TAG_PASSWORD_ACK, new byte[] {0});
        tag.onWrite(Devices.TAG_PASSWORD, (p, v) -> {
            p.set(Devices.TAG_PASSWORD_ACK, new byte[] {(byte) (Arrays.equals(v, PASSWORD) ? 1 : 0)});
            return 0;
        });
        dev = DeviceSettingsActivityTest.known(app, tag, ObeaconDevice.class, "Home");
    }

    /** The tag's screen, as its tile opens it: it connects on resume. */
    private BeaconRangeActivity openTagScreen() {
        // Builds the intent a tile would, keyed by the device's tag under "beacon_uuid"; setup
        // runs through resume, which starts the connection.
        Intent open = new Intent(app, BeaconRangeActivity.class).putExtra("beacon_uuid", dev.tag);
        return Robolectric.buildActivity(BeaconRangeActivity.class, open).setup().get();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean isPrompt(AlertDialog d) {
        // A prompt is a showing dialog whose view is an EditText; other dialogs shown in between
        // do not count.
        return d != null && d.isShowing() && shadowOf(d).getView() instanceof EditText;
    }

    /** Waits until a prompt other than the previous one shows. */
    private AlertDialog awaitPrompt(AlertDialog previous) throws InterruptedException {
        // Comparing with previous by identity makes a reshown prompt count only if it is a new
        // dialog object; null accepts the first prompt.
        AddDeviceTest.await("the password prompt", () -> latest() != previous && isPrompt(latest()), tag);
        return latest();
    }

    private static void answer(AlertDialog prompt, String password) {
        ((EditText) shadowOf(prompt).getView()).setText(password);
        // Presses OK and drains the looper, so the app's reaction, a write or a new dialog, has
        // happened before the caller checks.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<byte[]> keys() {
        // Every value the app wrote to the password characteristic, oldest first, so the last
        // entry is the latest attempt.
        return tag.written(Devices.TAG_PASSWORD);
    }

    @Test
    public void aWrongPasswordBringsThePromptBack() throws Exception {
        BeaconRangeActivity screen = openTagScreen();
        // the app's default key is refused
        AlertDialog first = awaitPrompt(null);
        // The first prompt carries the password-problem message.
        assertEquals(app.getString(R.string.password_problem), shadowOf(first).getMessage().toString());

        answer(first, "111111");
        AlertDialog second = awaitPrompt(first);
        // The wrong answer reaches the tag as 0x11 0x11 0x11, is refused, and a fresh prompt
        // replaces the first.
        assertArrayEquals(new byte[] {0x11, 0x11, 0x11}, keys().get(keys().size() - 1));

        answer(second, "123456");
        AddDeviceTest.await("connected", () -> screen.progressDialog == null, tag);
        assertArrayEquals(PASSWORD, keys().get(keys().size() - 1));
        // The screen clears progressDialog once connected; the last key is the right one, and no
        // dialog followed the second prompt.
        assertSame(second, latest());
    }

    @Test
    public void aPasswordThatIsNotSixDigitsIsRefusedByThePrompt() throws Exception {
        openTagScreen();
        AlertDialog prompt = awaitPrompt(null);
        // Counts keys so far, to show the short answer below never reaches the tag.
        int sent = keys().size();

        // Three digits fail the prompt's own check, which shows an error dialog; dismissing it
        // opens a new prompt and the count of written keys stays the same.
        answer(prompt, "123");
        AlertDialog error = latest();
        assertEquals(app.getString(R.string.invalid_password_message), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isPrompt(latest()));
        assertNotSame(prompt, latest());
        assertEquals(sent, keys().size());
    }

    @Test
    public void theSettingsPromptTakesThePasswordAndTheSaveGoesOn() throws Exception {
        DeviceSettingsActivity s = DeviceSettingsActivityTest.open(app, dev);
        s.farCheckBox.setChecked(true);
        // Saving with farCheckBox checked makes the settings screen talk to the tag, and the
        // refused default key brings a prompt up.
        SideBarMenuActivityTest.touch(s.saveButton);
        AlertDialog prompt = awaitPrompt(null);

        // Two digits are rejected the same way; the new prompt then takes the right password and
        // the save finishes the activity.
        answer(prompt, "12");
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = latest();
        assertTrue(isPrompt(again));
        assertNotSame(prompt, again);
        answer(again, "123456");
        AddDeviceTest.await("saved", s::isFinishing, tag);
        List<byte[]> range = tag.written(Devices.TAG_RANGE);
        // The last range write is 6, the value this save sends with farCheckBox checked.
        assertArrayEquals(new byte[] {6}, range.get(range.size() - 1));
    }

    @Test
    public void aPasswordSetInTheSettingsIsTheOneTheAppLogsInWith() throws Exception {
        DeviceSettingsActivity s = DeviceSettingsActivityTest.open(app, dev);
        s.passwordEdit.setText("123456");
        SideBarMenuActivityTest.touch(s.saveButton);
        assertTrue(s.isFinishing());

        BeaconRangeActivity screen = openTagScreen();
        AddDeviceTest.await("connected", () -> screen.progressDialog == null, tag);
        // One key write in total, and it is 123456: the password saved in settings is tried first,
        // so no prompt shows.
        assertEquals(1, keys().size());
        assertArrayEquals(PASSWORD, keys().get(0));
        assertFalse(isPrompt(latest()));
    }

    @Test
    public void resetOpensTheTagsInstructions() throws Exception {
        openTagScreen();
        // The prompt's neutral button starts ResetPasswordInfo with the beacon view type.
        awaitPrompt(null).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(ResetPasswordInfo.VIEW_TYPE_BEACON, info.getIntExtra(ResetPasswordInfo.VIEW_TYPE, -1));
        ResetPasswordInfo screen = Robolectric.buildActivity(ResetPasswordInfo.class, info).setup().get();
        // The screen built from that intent shows the beacon reset instructions as its title.
        assertEquals(app.getString(R.string.reset_beacon_password_text),
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }
}
