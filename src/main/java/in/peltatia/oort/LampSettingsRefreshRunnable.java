package in.peltatia.oort;

final class LampSettingsRefreshRunnable implements Runnable {
    final LampSettingsActivity activity;

    LampSettingsRefreshRunnable(LampSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Redraws the color picker dimmed; it is posted so the redraw happens after layout.
        this.activity.colorPicker.setDimmed();
    }
}
