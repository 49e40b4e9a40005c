/*
 * Tests the group editor's save rules against a GroupStore seeded with two groups, Home and
 * Office. View type 0 adds a group. View type 1 renames the current group named in AppPrefs. An
 * empty name is refused with no dialog, and a taken name shows the group-exists dialog and leaves
 * the store as it was. A free name closes the editor and updates both the store and AppPrefs.
 */
package in.peltatia.oort;

import static in.peltatia.oort.SideBarMenuActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import in.peltatia.b.AppPrefs;
import in.peltatia.b.GroupStore;

/** The group editor's rules: a group needs a name, and a name no other group has. */
@RunWith(RobolectricTestRunner.class)
public class EditGroupActivityTest {

    private Application app;
    private GroupStore groups;

    @Before
    public void setUp() throws Exception {
        SideBarMenuActivityTest.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        groups = GroupStore.getInstance(app);
        // Two groups are stored so that a count still at 2 after a refused save shows nothing was
        // added.
        groups.addItem("Home", null);
        groups.addItem("Office", null);
    }

    private EditGroupActivity editor(int viewType) {
        // The edit_group_view_type extra picks the mode: these tests use 0 to add a group and 1 to
        // rename the current one.
        Intent intent = new Intent(app, EditGroupActivity.class).putExtra("edit_group_view_type", viewType);
        return Robolectric.buildActivity(EditGroupActivity.class, intent).setup().get();
    }

    private void assertGroupExistsDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog is identified by its message, which must equal the group-exists string
        // resource.
        assertEquals(app.getString(R.string.edit_group_alert_group_exist_msg),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void newGroupNeedsANameNoOtherGroupHas() {
        EditGroupActivity e = editor(0);
        e.groupNameEdit.setText("");
        touch(e.saveButton);
        assertFalse(e.isFinishing());
        // An empty name is refused without any dialog, unlike the taken name below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, groups.items.size());

        e.groupNameEdit.setText("Office");
        touch(e.saveButton);
        assertFalse(e.isFinishing());
        assertGroupExistsDialog();
        assertEquals(2, groups.items.size());
    }

    @Test
    public void renameToATakenNameKeepsTheGroup() {
        // Rename mode edits the group AppPrefs holds as current, so Office is set before the
        // editor opens and then shows in its name field.
        AppPrefs.getInstance().setName("Office");
        EditGroupActivity e = editor(1);
        assertEquals("Office", e.groupNameEdit.getText().toString());

        e.groupNameEdit.setText("Home");
        touch(e.saveButton);
        assertFalse(e.isFinishing());
        assertGroupExistsDialog();
        assertNotNull(groups.findItem("Office"));

        e.groupNameEdit.setText("Garage");
        touch(e.saveButton);
        assertTrue(e.isFinishing());
        assertNull(groups.findItem("Office"));
        // Index 1, where Office stood, now holds Garage, and the current name in AppPrefs follows
        // the rename.
        assertEquals("Garage", ((in.peltatia.b.GroupItem) groups.items.get(1)).getName());
        assertEquals("Garage", AppPrefs.getInstance().getName());
    }
}
