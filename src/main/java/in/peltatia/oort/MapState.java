package in.peltatia.oort;

/**
 * States of the map screen's address lookup. MapsActivity and MapsInfoWindowAdapter name the same
 * states differently: READY is LOADED and ERROR is FAILED.
 */
final class MapState {
	static final int LOADING = 1;
	static final int LOADED = 2;
	static final int READY = LOADED;
	static final int FAILED = 3;
	static final int ERROR = FAILED;
}
