/*
 * Keeps one shared LED configuration in public fields that callers read and write directly; reset
 * puts the default values back.
 */
package in.peltatia.b;

/*
 * Represents the application-wide LED configuration
 */
public final class LedState {
	// singleton pattern
	private static LedState instance = null;
	
	public int colorIndex;
	public int brightness;
	public int intensity;
	public boolean active;
	
	public static synchronized LedState getInstance() {
		if (instance == null) {
			instance = new LedState();
			// reset only acts on a non-null instance, so it must run after the assignment above.
			reset();
		}
		return instance;
	}
	
	// restores the default values
	public static void reset() {
		// Before the first getInstance call this does nothing.
		if (LedState.instance != null) {
			LedState.instance.colorIndex = -1;
			LedState.instance.brightness = 255;
			LedState.instance.intensity = 255;
			LedState.instance.active = false;
		}
	}
}
