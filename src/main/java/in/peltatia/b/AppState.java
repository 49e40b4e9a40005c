/*
 * Process-wide store of a few UI values (camera flag, photo path, group names), kept in a HashMap
 * and saved to the file app_state in the app's files directory. getInstance creates the single
 * instance on its first call, keeps that first context and reads the saved map if the file can be
 * read. Every put and clear rewrites the whole file by serializing this object. Static fields are
 * not serialized, so only the map is stored.
 */
package in.peltatia.b;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public final class AppState implements Serializable{
	private static AppState instance = null;
	private static Context context;
	private HashMap values;

	public static synchronized AppState getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppState();
			AppState.context = ctx;
			instance.values = new HashMap();
			try {
				String path = AppState.context.getFilesDir().getPath() + "/app_state";
				FileInputStream fis = new FileInputStream(path);

				ObjectInputStream is = new ObjectInputStream(fis);
				// Only the stored map is taken over; any read or cast failure leaves the new empty
				// map in place.
				AppState stored = (AppState) is.readObject();
				instance.values = stored.values;
				is.close();
			} catch (Exception e) {
				// no saved state yet
			}
			if (instance.values == null)
				instance.values = new HashMap();
		}
		return instance;
	}

	private void save() {
		try {
			File f = new File(AppState.context.getFilesDir().getPath() + "/app_state");
			// The false argument overwrites the file instead of appending; errors are ignored, so
			// a failed save only loses the stored copy.
			FileOutputStream fos = new FileOutputStream(f, false);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(this);
			o.close();
		} catch (Exception e) {
		}
	}
	
	private void putValue(String key, Object value){
		this.values.put(key, value);
		this.save();
	}

	private Object getValue(String key){
		return this.values.get(key);
	}

	public final Boolean isCameraOff(){
		// With no entry the camera counts as off, so the result is true.
		return !this.values.containsKey("camera_off")?true:(Boolean) getValue("camera_off");
	}
	
	public final void clearCameraOff(){
		putValue("camera_off",false);
	}
	
	public final String getPhotoPath(){
		// Missing keys read as an empty string in all three string getters.
		return !this.values.containsKey("photo_path")?"":getValue("photo_path").toString();
	}

	public final void setPhotoPath(String path){
		putValue("photo_path",path);
	}
	
	public final boolean hasTmpGroupName(){
		return this.values.containsKey("tmp_group_name");
	}

	public final void setTmpGroupName(String name){
		putValue("tmp_group_name",name);
	}

	public final String getTmpGroupName(){
		return !this.values.containsKey("tmp_group_name")?"":getValue("tmp_group_name").toString();
	}

	public final boolean hasLastGroupName(){
		return this.values.containsKey("last_group_name");
	}

	public final void setLastGroupName(String name){
		putValue("last_group_name",name);
	}

	public final String getLastGroupName(){
		return !this.values.containsKey("last_group_name")?"":getValue("last_group_name").toString();
	}

	public final void clear(){
    	this.values.remove("camera_off");
    	this.values.remove("photo_path");
    	this.values.remove("last_group_name");
    	this.values.remove("tmp_group_name");
    	this.save();
	}
	
	
}
