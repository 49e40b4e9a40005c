package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import in.peltatia.b.GroupStore;
import in.peltatia.simplecropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideBarMenuActivityTest {

    private Application app;

    /** The app keeps its stores in static singletons; each test starts from a fresh app. */
    static void resetSingletons() throws Exception {
        TestoortApp.resetStores();
    }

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
        menu.performItemClick(null, rows.size() - 1, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditGroupActivity.class.getName(), edit.getComponent().getClassName());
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
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, new Intent());

        Intent cropIntent = shadowOf(e).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        touch(crop.findViewById(R.id.save));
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
}
