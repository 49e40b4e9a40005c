/*
 * A time listener that ignores every change; the picker falls back to it when no listener has been
 * set.
 */
package in.peltatia.ui.custom;

final class NoOpTimeChangeListener implements TimeChangeListener {
    @Override
    public final void onTimeChanged(MyTimePicker timePicker, int hour, int minute) {
        // do nothing
    }
}
