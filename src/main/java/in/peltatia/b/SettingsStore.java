/*
 * Process-wide string settings map, loaded once from the file Settings in the app's files
 * directory and rewritten in full on each put or reset. getInstance keeps the first context it
 * receives, and a missing or unreadable file leaves an empty map. Static fields are not
 * serialized, so only the map is saved.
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

public final class SettingsStore implements Serializable{
	private static SettingsStore instance = null;
	private static Context context;
	private HashMap values;
	
	public static synchronized SettingsStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new SettingsStore();
			SettingsStore.context = ctx;
			instance.values = new HashMap();
			try {
				String path = SettingsStore.context
				.getFilesDir().getPath() + "/Settings";
				FileInputStream fis = new FileInputStream(path);

				ObjectInputStream is = new ObjectInputStream(fis);
				SettingsStore stored = (SettingsStore) is.readObject();
				instance.values = stored.values;
				is.close();
			} catch (Exception e) {
				// no saved settings yet
			}
			if (instance.values == null){
				instance.values = new HashMap();
			}
		}
		return instance;
	}

	private void save() {
		try {
			File f = new File(SettingsStore.context.getFilesDir().getPath() + "/Settings");
			// Opens in overwrite mode; write errors are swallowed.
			FileOutputStream fos = new FileOutputStream(f, false);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(this);
			o.close();
		} catch (Exception e) {
		}
	}
	
	public final void put(String key, String value){
		this.values.put(key, value);
		this.save();
	}
	
	public final String get(String key){
		// Returns null for a key that was never stored or was removed by reset.
		return (String) this.values.get(key);
	}
	
	public final void reset(){
    	// Removes only the seven listed keys; other entries stay and are saved again.
    	this.values.remove("root_view");
    	this.values.remove("group_view");
    	this.values.remove("edit_group");
    	this.values.remove("add_device");
    	this.values.remove("edit_device");
    	this.values.remove("application_settings");
    	this.values.remove("beacns_radar");
    	this.save();
	}
}
