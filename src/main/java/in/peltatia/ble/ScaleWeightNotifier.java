/*
 * Main-looper task from ScaleDevice that passes one Weight to the scale's weightListener; stable
 * is stored but not handed on.
 */
package in.peltatia.ble;

final class ScaleWeightNotifier implements Runnable {

    final ScaleDevice scale;
    final Weight weight;
    final boolean stable;

    ScaleWeightNotifier(ScaleDevice scale, Weight weight, boolean stable) {
        super();
        this.scale = scale;
        this.weight = weight;
        this.stable = stable;
    }
    @Override
    public final void run() {
        // Checked again because the listener may be cleared between posting and running.
        if (scale.weightListener != null) {
            scale.weightListener.onWeight(weight);
        }
    }

}
