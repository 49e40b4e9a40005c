package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import in.peltatia.b.GroupStore;
import in.peltatia.simplecropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideBarMenuActivityTest {

    private Application app;

    /** The app keeps its stores in static singletons; each test starts from a fresh app. */
    static void resetSingletons() throws Exception {
        // The reset leaves the store files in place, so a test can reset and read back what a
        // previous "process" saved.
        TestoortApp.resetStores();
    }

    /**
     * Sends a real down/up pair through the view's touch handling, which performClick would skip;
     * both events carry the same time and sit at (1, 1).
     */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /** The intent the splash starts the main screen with. */
    private Intent startIntent() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The labels the side menu's rows show. */
    static java.util.List<String> labels(ListView list) {
        java.util.List<String> labels = new java.util.ArrayList<String>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // A null convertView makes the adapter build each row afresh.
            View v = list.getAdapter().getView(row, null, list);
            labels.add(((android.widget.TextView) v.findViewById(R.id.side_menu_label)).getText().toString());
        }
        return labels;
    }

    @Test
    public void launcherReachesMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SideBarMenuActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes once it has handed over to the main screen.
        assertTrue(splash.isFinishing());

        SideBarMenuActivity main = Robolectric.buildActivity(SideBarMenuActivity.class, next).setup().get();
        // no group yet: the main screen is the "add group" form
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainAddButton).getVisibility());
        assertNotNull(((oortApp) app).bleService);
    }

    @Test
    public void addGroupWithPhotoShowsInMenuAndMainScreen() throws Exception {
        org.robolectric.android.controller.ActivityController<SideBarMenuActivity> mainController =
                Robolectric.buildActivity(SideBarMenuActivity.class, startIntent()).setup();
        SideBarMenuActivity main = mainController.get();
        ListView menu = main.resideMenu.groupsList;
        // the side menu's last row is "add new group"
        java.util.List<String> rows = labels(menu);
        assertEquals(main.getString(R.string.main_menu_add_new_group_txt), rows.get(rows.size() - 1));
        // The click goes by position only; no row view or id is needed.
        menu.performItemClick(null, rows.size() - 1, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditGroupActivity.class.getName(), edit.getComponent().getClassName());
        // The editor covers the main screen, so it pauses and stops as it would on a device.
        mainController.pause().stop();

        EditGroupActivity e = Robolectric.buildActivity(EditGroupActivity.class, edit).setup().get();
        e.groupNameEdit.setText("Home");
        touch(e.addPhotoButton);
        Intent camera = shadowOf(e).getNextStartedActivityForResult().intent;
        // the camera writes its picture where it was asked to
        FileOutputStream out = new FileOutputStream(e.photoUri.getPath());
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result intent is empty; the editor reads the picture from its own file.
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, new Intent());

        Intent cropIntent = shadowOf(e).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        touch(crop.findViewById(R.id.save));
        // Hands the crop screen's result back to the editor as Android would.
        shadowOf(e).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(View.VISIBLE, e.removePhotoButton.getVisibility());
        touch(e.saveButton);
        assertTrue(e.isFinishing());

        // back on the main screen, which restarts with the group in its side menu
        mainController.start().resume();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertTrue(main.isFinishing());
        main = Robolectric.buildActivity(SideBarMenuActivity.class, restart).setup().get();
        menu = main.resideMenu.groupsList;
        assertEquals("Home", labels(menu).get(0));
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", main.groupsFragment.groupNameView.getText().toString());
        // the group's photo, as cropped, is the group screen's background
        Bitmap stored = GroupStore.getInstance(app).findItem("Home").getBitmap();
        // A 2:1 width to height shows the crop frame was applied, not the 40×30 shot.
        assertEquals(2 * stored.getHeight(), stored.getWidth()); // the crop's 2:1 frame, not the 40x30 shot
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) main.groupsFragment.groupPhotoLayout.getBackground()).getBitmap();
        assertEquals(stored.getWidth(), shown.getWidth());
        assertEquals(stored.getHeight(), shown.getHeight());
    }

    @Test
    public void removingGroupsTakesThemFromMenuAndStore() throws Exception {
        GroupStore groups = GroupStore.getInstance(app);
        groups.addItem("Home", null);
        groups.addItem("Office", null);
        SideBarMenuActivity main = Robolectric.buildActivity(SideBarMenuActivity.class, startIntent()).setup().get();
        ListView menu = main.resideMenu.groupsList;

        // The group button turns on checkable rows; a row click then marks it for removal.
        touch(main.resideMenu.groupButton); // rows become checkable
        menu.performItemClick(null, labels(menu).indexOf("Office"), 0);
        touch(main.resideMenu.removeButton);

        assertNull(groups.findItem("Office"));
        assertNotNull(groups.findItem("Home"));
        assertEquals("Home", labels(menu).get(0));
        assertFalse(labels(menu).contains("Office"));
        // and the next start reads the same store
        resetSingletons();
        assertNull(GroupStore.getInstance(app).findItem("Office"));
    }

    /** Back on a group's screen opens the side menu again, with its groups. */
    @Test
    public void backOnAGroupShowsTheMenuAgain() {
        GroupStore.getInstance(app).addItem("Home", null);
        SideBarMenuActivity main = BeaconRangeActivityTest.homeScreen(app);
        // A second lets the menu's closing animation end before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu has closed
        assertFalse(main.resideMenu.groupsList.isShown());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.resideMenu.isMenuOpened());
        assertTrue(main.resideMenu.groupsList.isShown());
        assertEquals("Home", labels(main.resideMenu.groupsList).get(0));
    }

    /** The crop screen as the group editor opens it, on a photo whose top quarter is blue and the rest red. */
    private CropImage cropScreen(int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Integer division: for a height of 120, rows 0 to 29 are blue.
        new Canvas(photo).drawRect(0, 0, width, height / 4, blue);
        File file = new File(app.getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Robolectric.buildActivity(CropImage.class, new Intent(app, CropImage.class).putExtra("image-path", file.getPath())).setup().get();
    }

    /** The picture drawn once, as the screen shows it (that places the frame), then Save: the cropped picture, or null. */
    private static Bitmap save(CropImage crop) {
        shadowOf(Looper.getMainLooper()).idle();
        View picture = crop.findViewById(R.id.pinchimageView);
        // Drawn to a throwaway bitmap only so the view lays out its frame before Save.
        picture.draw(new Canvas(Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(crop.findViewById(R.id.save));
        // Any result but RESULT_OK, including none, counts as no crop.
        if (shadowOf(crop).getResultCode() != Activity.RESULT_OK) return null;
        return BitmapFactory.decodeFile(Uri.parse(shadowOf(crop).getResultIntent().getStringExtra("image-path")).getPath());
    }

    @Test
    public void cropTakesPicturesNarrowerThanTheScreen() throws Exception {
        // A photo smaller than the screen in both directions still crops.
        assertNotNull(save(cropScreen(30, 40))); // a 3:4 portrait photo, a few pixels in from each side
        Bitmap narrow = save(cropScreen(20, 120));
        // the frame's rows (red, below the blue top), the picture in the middle of the row
        int middle = narrow.getPixel(narrow.getWidth() / 2 - 20, 0);
        // Red, not blue, so the frame's first row lies below the blue quarter.
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 50);
        // a picture from the app's resources
        CropImage crop = Robolectric.buildActivity(CropImage.class, new Intent(app, CropImage.class)).setup().get();
        ((ImageView) crop.findViewById(R.id.pinchimageView)).setImageResource(R.drawable.element_background);
        assertNotNull(save(crop));
    }

    /**
     * Bluetooth off: the prompt shows 1.5 s after the screen resumes, not once it has paused, and its
     * positive button turns Bluetooth on; off and on again within 1.5 s brings no prompt.
     */
    @Test
    public void bluetoothOffPrompt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off before the main screen exists, so its first resume sees it off.
        shadowOf(adapter).setEnabled(false);
        ActivityController<SideBarMenuActivity> main = Robolectric.buildActivity(SideBarMenuActivity.class, startIntent()).setup();
        // Paused before the 1.5 s delay ends, so the prompt must not appear even after 2 s.
        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.resume();
        // Two seconds covers the 1.5 s delay after the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.bt_alert_isoff), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
        // The system's "on" report is what closes the prompt.
        bluetooth(BluetoothAdapter.STATE_ON, 0);
        assertFalse(prompt.isShowing());

        // Off for one second then on, under the 1.5 s delay, so no prompt may show.
        bluetooth(BluetoothAdapter.STATE_OFF, 1);
        bluetooth(BluetoothAdapter.STATE_ON, 2);
        assertFalse(prompt.isShowing());
    }

    /** The system reports the adapter's new state; then the given seconds pass. */
    private void bluetooth(int state, int seconds) {
        // The same broadcast the system sends when the adapter changes state.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
