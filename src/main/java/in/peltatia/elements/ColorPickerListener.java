/*
 * Callbacks for temperature changes; TempraturePicker calls onTemperatureChanged during and after
 * drags.
 */
package in.peltatia.elements;

public interface ColorPickerListener {

    void onTemperatureChanged();
    void onTemperatureReleased();
}
