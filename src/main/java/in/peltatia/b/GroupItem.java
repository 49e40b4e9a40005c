package in.peltatia.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * One group: its name and photo. The photo is kept as PNG bytes so GroupStore can serialize the
 * item; the Bitmap is decoded again on demand.
 */
public final class GroupItem implements Serializable {
	/**
	 * Changing this makes GroupItem objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private byte[] photo;

	public final void setup(String name, Bitmap image) {
		this.name = name;
		setPhoto(image);
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * A null image clears the photo.
	 */
	public final void setPhoto(Bitmap image) {
		if (image == null) {
			photo = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the bytes.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		photo = out.toByteArray();
	}

	/**
	 * Returns null when the group has no photo.
	 */
	public final Bitmap getBitmap() {
		if (photo == null) {
			return null;
		}
		// Each call decodes the PNG into a new Bitmap.
		return BitmapFactory.decodeByteArray(photo, 0, photo.length);
	}
}
