/*
 * Runnable whose only work is calling refreshControls on the lamp settings activity.
 */
package in.peltatia.oort;

final class LampSettingsUpdateRunnable implements Runnable {
    final LampSettingsActivity activity;

    LampSettingsUpdateRunnable(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshControls();
    }
}
