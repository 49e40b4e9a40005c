package in.peltatia.ble;

/**
 * Receives scale readings on the main thread.
 */
public interface WeightListener {

    /**
     * Called when new weight data has been produced by the scale.
     *
     * @param weight the measured weight
     */
    void onWeight(Weight weight);

}
