package in.peltatia.ui.custom;

import android.widget.NumberPicker;

final class HourChangeListener implements NumberPicker.OnValueChangeListener {
    final MyTimePicker picker;

    HourChangeListener(MyTimePicker pickerv) {
        this.picker = pickerv;
    }

    @Override
    public final void onValueChange(NumberPicker picker1, int oldVal, int newValue) {


        // The hour is reported raw, without AM/PM adjustment.
        this.picker.notifyListener();
    }
}
