/*
 * Builds the group edit form and fills it from the stored group and from any unfinished camera or
 * gallery trip. onCreate wires each button to a touch listener. saveGroup writes the typed name,
 * the renamed group and the photo path to AppState before a photo is taken or picked.
 * onActivityResult carries the image through cropping and shows it. AppState is cleared when a
 * trip is cancelled, when a gallery copy fails, or when the crop returns.
 */
package in.peltatia.oort;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import in.peltatia.b.AppPrefs;
import in.peltatia.b.AppState;
import in.peltatia.b.GroupItem;
import in.peltatia.b.GroupStore;
import in.peltatia.b.SettingsStore;
import in.peltatia.b.Tooltip;
import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.simplecropimage.CropImage;
import in.peltatia.ui.custom.TypefaceButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds a group (edit_group_view_type 0) or renames the current group and changes its photo (1).
 * A photo from the camera (request 1) or the gallery (request 2) is cropped through CropImage
 * (request 3). AppState keeps the edit while the camera or the gallery is open.
 */
public class EditGroupActivity extends CommonActivity {

	static final String TAG = EditGroupActivity.class.getSimpleName();

	EditText groupNameEdit;
	ImageView groupPhoto;
	/**
	 * 0 adds a group and 1 renames the current one; it is read once from the intent.
	 */
	int editViewType;
	/**
	 * The group being edited: AppPrefs' current group, or AppState's last group name after an
	 * interrupted trip.
	 */
	String groupName;
	TypefaceButton removePhotoButton;
	TypefaceButton addPhotoFromGalleryButton;
	TypefaceButton addPhotoButton;
	TypefaceButton saveButton;
	TypefaceButton cancelButton;
	TouchDelegateGroup touchDelegateGroup;
	/**
	 * File that receives the image before cropping; after a trip it is replaced by the path kept
	 * in AppState.
	 */
	Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_group_activity);

		editViewType = getIntent().getIntExtra("edit_group_view_type", 0);
		groupName = AppPrefs.getInstance().getName();
		photoUri = Uri.fromFile(new File(getExternalFilesDir(null), "group_photo.jpg"));

		groupNameEdit = (EditText) findViewById(R.id.group_name_edit);
		groupPhoto = (ImageView) findViewById(R.id.group_photo_image);
		groupPhoto.setOnTouchListener(new NoOpTouchListener(this));
		removePhotoButton = (TypefaceButton) findViewById(R.id.remove_photo_button);
		removePhotoButton.setOnTouchListener(new ClearImageTouchListener(this));
		addPhotoFromGalleryButton = (TypefaceButton) findViewById(R.id.gallery_photo_button);
		addPhotoFromGalleryButton.setOnTouchListener(new PickImageTouchListener(this));
		addPhotoButton = (TypefaceButton) findViewById(R.id.take_photo_button);
		addPhotoButton.setOnTouchListener(new TakePhotoTouchListener(this));
		saveButton = (TypefaceButton) findViewById(R.id.edit_group_save_button);
		saveButton.setOnTouchListener(new SaveGroupTouchListener(this));
		cancelButton = (TypefaceButton) findViewById(R.id.edit_group_cancel_button);
		cancelButton.setOnTouchListener(new EditGroupFinishTouchListener(this));

		// Back from a camera or gallery trip during which the app was closed: the group being
		// renamed comes from AppState, since AppPrefs is not kept.
		AppState state = AppState.getInstance(this);
		if (!state.isCameraOff() && state.hasLastGroupName()) {
			groupName = state.getLastGroupName();
		}

		// Stays hidden unless a rename finds a stored photo or a crop returns an image.
		removePhotoButton.setVisibility(View.INVISIBLE);
		if (editViewType == 1) {
			groupNameEdit.setText(groupName);
			GroupItem item = GroupStore.getInstance(this).findItemByName(groupName);
			// getBitmap decodes the stored PNG on every call, so a group without a photo leaves
			// the image view and button untouched.
			if (item != null && item.getBitmap() != null) {
				groupPhoto.setImageBitmap(item.getBitmap());
				removePhotoButton.setVisibility(View.VISIBLE);
			}
		}

		// Runs after the rename fill, so text typed before the trip replaces the stored group
		// name.
		if (!state.isCameraOff()) {
			groupNameEdit.setText(state.getTmpGroupName());
			photoUri = Uri.fromFile(new File(state.getPhotoPath()));
		}

		View parent = (View) saveButton.getParent();
		// Touch delegates are posted so they run on the UI thread after onCreate returns.
		parent.post(new EditGroupTouchDelegateRunnable(this, parent));
		View photoParent = (View) addPhotoButton.getParent();
		photoParent.post(new EditGroupTouchDelegateSetupRunnable(this, photoParent));

		SettingsStore appSettingsStore = SettingsStore.getInstance(getBaseContext());
		String edit_group_help = appSettingsStore.get("edit_group");
		// A null or empty value means the tip was never shown; storing "YES" keeps it from showing
		// again.
		if (edit_group_help == null || edit_group_help.isEmpty()) {
			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Tooltip.showTip(getString(R.string.help_txt_edit_group), getWindow().getDecorView().getRootView(), inflater);
			appSettingsStore.put("edit_group", "YES");
		}
	}

	/**
	 * Keeps the edit in AppState before the camera or the gallery opens, so that it survives the
	 * app being closed meanwhile (SideBarMenuActivity then reopens this screen).
	 */
	final void saveGroup() {
		AppState state = AppState.getInstance(this);
		// Marks a trip as pending for the isCameraOff checks in onCreate.
		state.clearCameraOff();
		state.setTmpGroupName(groupNameEdit.getText().toString());
		if (editViewType == 1) {
			// The renamed group is only kept in rename mode; adding a new group has no old name to
			// restore.
			state.setLastGroupName(groupName);
		}
		state.setPhotoPath(photoUri.getPath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result drops the kept edit, so the next onCreate does not restore
		// it.
		if (resultCode != RESULT_OK) {
			AppState.getInstance(this).clear();
			return;
		}
		if (requestCode == 2) {
			// CropImage reads a plain file, so the picked image is copied to the photo file first.
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(photoUri.getPath());
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8 KiB chunks until read returns 0 or -1.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				AppState.getInstance(this).clear();
				return;
			}
		}
		// A camera or gallery image goes on to cropping with request 3, which the next branch
		// handles.
		if (requestCode == 1 || requestCode == 2) {
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", photoUri.getPath());
			startActivityForResult(intent, 3);
		} else if (requestCode == 3) {
			// The cropped file's path comes back in the "image-path" extra.
			Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(data.getStringExtra("image-path")).getPath());
			groupPhoto.setImageBitmap(bitmap);
			removePhotoButton.setVisibility(View.VISIBLE);
			// The trip is over, so the kept edit is no longer needed.
			AppState.getInstance(this).clear();
		}
	}
}
