/*
 * Holds one shared preference set for the whole process, created on the first getInstance call;
 * callers change name and level through accessors and set enabled directly.
 */
package in.peltatia.b;

/**
 * Singleton for storing application preferences.
 */
public final class AppPrefs {
	// singleton pattern
	private static AppPrefs instance = null;
	
	public Boolean enabled;
	
	// package-private fields with get/set accessors
	String name;
	int level;
	
	/**
	 * Synchronized so concurrent first calls build only one instance; name stays null until
	 * setName is called.
	 */
	public static synchronized AppPrefs getInstance() {
		if (instance == null) {
			instance = new AppPrefs();
			instance.level = 0;
			instance.enabled = true;
		}
		return instance;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final int getLevel() {
		return level;
	}
	
	public final void setLevel(int level) {
		this.level = level;
	}
}
