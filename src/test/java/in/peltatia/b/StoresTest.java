/*
 * Robolectric tests that nulls the static instance field of SettingsStore or AppState to stand for
 * an app restart, so the next getInstance builds a new object from the files. Both singletons are
 * cleared before and after each test so values never pass from one test to another. Each test
 * writes values, reloads, checks them, then calls reset or clear and reloads again to see what
 * that removed.
 */
package in.peltatia.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SettingsStore and AppState keep their values in files that the next start reads again. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    Application app;

    @Before
    public void freshStores() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared here because an earlier test may have left an instance with its own values.
        clearSingleton(SettingsStore.class);
        clearSingleton(AppState.class);
    }

    static void clearSingleton(Class<?> c) throws Exception {
        // Nulling the field is what makes the next getInstance read the files again.
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The next test's app start reads its own files. */
    @After
    public void dropStores() throws Exception {
        clearSingleton(SettingsStore.class);
        clearSingleton(AppState.class);
    }

    @Test
    public void settingsSurviveReloadAndResetDropsOnlyTips() throws Exception {
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.put("scale_unit_setting", "2");
        settings.put("edit_group", "YES");

        clearSingleton(SettingsStore.class);
        settings = SettingsStore.getInstance(app);
        assertEquals("2", settings.get("scale_unit_setting"));
        assertEquals("YES", settings.get("edit_group"));

        // reset drops the edit_group flag but keeps the scale unit, as the reload below shows.
        settings.reset();
        clearSingleton(SettingsStore.class);
        settings = SettingsStore.getInstance(app);
        assertNull(settings.get("edit_group"));
        assertEquals("2", settings.get("scale_unit_setting"));
    }

    @Test
    public void groupEditSurvivesCameraTripUntilCleared() throws Exception {
        AppState state = AppState.getInstance(app);
        // A fresh AppState starts with the camera flag set; clearCameraOff turns it off so the
        // reload can show the change was saved.
        assertTrue(state.isCameraOff());
        state.clearCameraOff();
        state.setTmpGroupName("Patio");
        state.setLastGroupName("Garden");
        state.setPhotoPath("/files/group_photo.jpg");

        clearSingleton(AppState.class);
        state = AppState.getInstance(app);
        assertFalse(state.isCameraOff());
        assertEquals("Patio", state.getTmpGroupName());
        assertEquals("Garden", state.getLastGroupName());
        assertEquals("/files/group_photo.jpg", state.getPhotoPath());

        // clear brings back the defaults: camera flag set again, no last group name and an empty
        // temporary name.
        state.clear();
        clearSingleton(AppState.class);
        state = AppState.getInstance(app);
        assertTrue(state.isCameraOff());
        assertFalse(state.hasLastGroupName());
        assertEquals("", state.getTmpGroupName());
    }
}
