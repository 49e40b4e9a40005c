package in.peltatia.ble;

/**
 * Presence declaration
 */
public enum PresenceState {
	/** Device is absent */
	ABSENT,
	/** Device is present */
	PRESENT,
	/** Device is being connected */
	CONNECTING,
	/** Device is connected */
	CONNECTED
}
