package in.peltatia.oort;

/**
 * States of the map screen's address lookup.
 */
final class MapState {
	/**
	 * The values start at 1, so an int left at 0 is none of these states.
	 */
	static final int LOADING = 1;
	static final int LOADED = 2;
	static final int FAILED = 3;
}
