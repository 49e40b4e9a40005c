/*
 * Save handler for the group editing screen, run on touch-down. With editViewType 0 it adds a new
 * group with the typed name and the current photo. With 1 it renames the group named groupName in
 * place, saves the store and renames the matching device tags, then sets the photo and stores the
 * name in app preferences. A name clash shows a dialog. The screen closes only when the result
 * ends as SUCCESS.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import in.peltatia.b.AppPrefs;
import in.peltatia.b.ResultCode;
import in.peltatia.b.GroupItem;
import in.peltatia.b.GroupStore;
import in.peltatia.ble.DeviceManager;

final class SaveGroupTouchListener implements View.OnTouchListener {

        final EditGroupActivity activity;

        SaveGroupTouchListener(EditGroupActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                String enteredName = activity.groupNameEdit.getText().toString();
                // An empty name saves nothing and leaves the touch unconsumed.
                if (enteredName == null || enteredName.isEmpty()) {
                    return false;
                }
                Bitmap photo = null;
                // The image view is cast to BitmapDrawable. A null drawable saves the group
                // without a photo.
                BitmapDrawable drawable = (BitmapDrawable) activity.groupPhoto.getDrawable();
                if (drawable != null) photo = drawable.getBitmap();

                GroupStore gs = GroupStore.getInstance(activity);

                int groupReturn = ResultCode.SUCCESS;
                // An editViewType other than 0 or 1 keeps SUCCESS and simply closes the screen.
                if (activity.editViewType == 0) {
                    // addItem's result code decides below whether the clash dialog shows or the
                    // screen closes. Any other code leaves the screen open.
                    groupReturn = gs.addItem(activity.groupNameEdit.getText().toString(), photo);
                } else if (activity.editViewType == 1) {
                    String toRename = activity.groupName;
                    String newName = activity.groupNameEdit.getText().toString();
                    groupReturn = ResultCode.SUCCESS;
                    // Finds the old name by a linear scan. If no group has it, the result stays
                    // SUCCESS and the screen closes without a rename.
                    for (int i = 0; i < gs.items.size(); i++) {
                        GroupItem g = (GroupItem) gs.items.get(i);
                        if (g.getName().equals(toRename)) {
                            // Renaming to the same name is allowed. Renaming to a different name
                            // that already exists returns ALREADY_EXISTS.
                            if (gs.findItem(newName) != null && !toRename.equals(newName)) {
                                groupReturn = ResultCode.ALREADY_EXISTS;
                            } else {
                                // Removing and re-inserting at the same index keeps the group's
                                // position in the list.
                                gs.items.remove(i);
                                g.setName(newName);
                                gs.items.add(i, g);
                                // Device tags are renamed only after the store is written
                                // successfully.
                                if (gs.save("Groups")) {
                                    groupReturn = ResultCode.RENAMED;
                                    DeviceManager.getInstance().renameTag(toRename, newName);
                                } else groupReturn = ResultCode.SAVE_FAILED;
                            }
                            break;
                        }
                    }
                    if (groupReturn == ResultCode.RENAMED) { // attempt to rename photo + name in settings
                        String name = activity.groupNameEdit.getText().toString();
                        // The renamed group is looked up again and given the current photo, which
                        // is null if the image was cleared.
                        GroupItem g = gs.findItemByName(name);
                        g.setPhoto(photo);
                        int idx = -1;
                        // Writes the updated group back at its index and saves the store a second
                        // time; that save's result is not checked.
                        for (int i = 0; i < gs.items.size(); i++) {
                            if (name.equals(((GroupItem) gs.items.get(i)).getName())) {
                                idx = i;
                                break;
                            }
                        }
                        if (idx != -1) {
                            gs.items.set(idx, g);
                            gs.save("Groups");
                        }
                        AppPrefs as = AppPrefs.getInstance();
                        as.setName(activity.groupNameEdit.getText().toString());
                        // Reset to SUCCESS so the activity closes. SAVE_FAILED and ALREADY_EXISTS
                        // leave it open.
                        groupReturn = ResultCode.SUCCESS;
                    }
                }
                // The clash dialog cannot be dismissed with back or an outside tap. Its only
                // button cancels it, and the screen stays open for another name.
                if (groupReturn == ResultCode.ALREADY_EXISTS) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.edit_group_alert_group_exist_msg)).setCancelable(false).setPositiveButton(activity.getString(R.string.edit_group_alert_group_exist_positive_button), new GroupExistDialogCancelListener(this));
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                if (groupReturn == ResultCode.SUCCESS) {
                    activity.finish();
                }
            }
            return true;
        }
    }
