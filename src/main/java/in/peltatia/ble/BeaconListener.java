package in.peltatia.ble;

/** Interface to handle beacon events. */
public interface BeaconListener {
	/**
	 * None of these callbacks carries the beacon or any state as an argument.
	 */
	public void onBeaconFound();
	public void onBeaconLost();
	public void onScanStopped();
	public void onScanStarted();
	public void onBeaconUpdated();
}
