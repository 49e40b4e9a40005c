/*
 * Checks the settings screen reached from the side menu's guide views: entries survive a restart
 * of the stores, the settings screen's guide button brings back the one-time help tips without
 * touching the settings, the segment groups act as exclusive choices that store codes, and the
 * height field takes digits only. Every test launches through the splash and the main screen, so
 * the side menu and its tips are the ones a normal start builds. Singletons are reset in setUp and
 * again mid-test to act as a fresh process.
 */
package in.peltatia.oort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.peltatia.b.SettingsStore;

/** The user's settings screen, opened from the side menu's guide views. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SideBarMenuActivity startMain() {
        // The splash's next started activity gives the intent for the main screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        SideBarMenuActivity main = Robolectric.buildActivity(SideBarMenuActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The side menu's guide button opens the settings screen. */
    private ActivityController<SettingsActivity> openFromMenu(SideBarMenuActivity main) {
        main.resideMenu.guideButton.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Reads only the latest popup: null when there is none or it was dismissed, so an earlier tip
     * still showing goes unseen.
     */
    private String tipShown() {
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        return tip == null || !tip.isShowing() ? null
                : ((TextView) tip.getContentView().findViewById(R.id.transparent_text)).getText().toString();
    }

    @Test
    public void savedSettingsComeBackWhenScreenOpensAgain() throws Exception {
        SideBarMenuActivity main = startMain();
        // the guide row beside the button opens the same screen
        main.resideMenu.guideLayout.performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ActivityController<SettingsActivity> c = openFromMenu(main);
        SettingsActivity s = c.get();
        s.nameEdit.setText("Ann");
        s.heightEdit.setText("172");
        s.femaleSegment.performClick();
        s.lbSegment.performClick();
        // By now the segments are stored, and pausing saves the typed fields, as the guide test
        // also relies on.
        c.pause().stop().destroy();

        // a fresh process reads them back from the saved settings
        SideBarMenuActivityTest.resetSingletons();
        SettingsActivity again = openFromMenu(startMain()).get();
        assertEquals("Ann", again.nameEdit.getText().toString());
        assertEquals("172", again.heightEdit.getText().toString());
        assertTrue(again.femaleSegment.isChecked());
        assertFalse(again.maleSegment.isChecked());
        assertTrue(again.lbSegment.isChecked());
        assertFalse(again.kbSegment.isChecked() || again.stSegment.isChecked());
        // Pounds are stored as code 1.
        assertEquals("1", SettingsStore.getInstance(app).get("scale_unit_setting"));
    }

    @Test
    public void guideButtonResetsTheHelpTips() throws Exception {
        SideBarMenuActivity main = startMain();
        // The first start shows the side menu's fourth tip.
        assertEquals(app.getString(R.string.help_txt_sider_bar_4), tipShown());
        shadowOf(app).getLatestPopupWindow().dismiss();
        ActivityController<SettingsActivity> c = openFromMenu(main);
        assertEquals(app.getString(R.string.help_txt_settings_activity), tipShown());
        shadowOf(app).getLatestPopupWindow().dismiss();
        c.get().nameEdit.setText("Ann");
        // Pausing saves the typed name.
        c.pause();

        // once seen, a tip does not come back
        PopupWindow seen = shadowOf(app).getLatestPopupWindow();
        startMain();
        assertEquals(seen, shadowOf(app).getLatestPopupWindow());

        c.resume();
        // The guide button on the settings screen resets the tips and finishes the screen.
        c.get().guideButton.performClick();
        assertTrue(c.get().isFinishing());
        startMain();
        // A new popup, so the side menu's tip shows again after the reset.
        assertNotSame(seen, shadowOf(app).getLatestPopupWindow());
        assertEquals(app.getString(R.string.help_txt_sider_bar_4), tipShown());
        // only the tips are reset, not the user's settings
        assertEquals("Ann", SettingsStore.getInstance(app).get("name_setting"));
    }

    /**
     * Segments are exclusive, each storing its code; an icon segment with a styled label measures
     * to its plain height; the height takes digits only.
     */
    @Test
    public void segmentsAreExclusiveAndHeightTakesDigitsOnly() {
        SettingsActivity s = openFromMenu(startMain()).get();
        SettingsStore store = SettingsStore.getInstance(app);

        s.stSegment.performClick();
        // Stones store 2 and kilograms 0, matching the codes the scale screen reads.
        assertEquals("2", store.get("scale_unit_setting"));
        s.kbSegment.performClick();
        assertEquals("0", store.get("scale_unit_setting"));
        assertTrue(s.kbSegment.isChecked());
        assertFalse(s.lbSegment.isChecked() || s.stSegment.isChecked());

        s.maleSegment.performClick();
        // Male is stored as 0.
        assertEquals("0", store.get("sex_setting"));
        s.femaleSegment.performClick();
        // Checking female unchecks male.
        assertFalse(s.maleSegment.isChecked());
        // unchecking one sex checks the other
        s.femaleSegment.performClick();
        assertTrue(s.maleSegment.isChecked());
        // The re-checked male segment stores 0 again.
        assertEquals("0", store.get("sex_setting"));
        s.maleSegment.setText(Html.fromHtml("<b>" + s.maleSegment.getText() + "</b>"));
        s.maleSegment.requestLayout(); // a fixed-size segment is measured again on the next layout
        shadowOf(Looper.getMainLooper()).idle();
        // getMeasuredHeightAndState includes the state bits, so equality means the styled label
        // neither overflowed nor changed the segment's height.
        assertEquals(s.maleSegment.getHeight(), s.maleSegment.getMeasuredHeightAndState());

        // a non-numeric height: letters typed are refused; the height is saved on leaving the field
        s.heightEdit.requestFocus();
        // Typed 1, A, 8, X, 0: the letters are dropped, leaving 180.
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_0}) {
            s.heightEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            s.heightEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("180", s.heightEdit.getText().toString());
        // Moving focus to the name field is what saves the height.
        s.nameEdit.requestFocus();
        assertEquals("180", store.get("height_setting"));
    }
}
