/*
 * Callback that TempraturePicker calls, passing itself, on every down or move touch.
 */
package in.peltatia.elements;

public interface TempPickerListener {
    void onPickerTouched(TempraturePicker picker);
}
