/*
 * Lets the user pick a lamp mode from the lamp's mode options and, for modes that use them, a
 * range and a color. onCreate finds the lamp from the beacon_uuid extra, fills a NumberPicker with
 * the option labels and selects the option whose id matches the lamp's current mode. showMode
 * writes the chosen option into the modeSettings object taken from the lamp, shows or hides the
 * color button and range slider from the option's flag bits, and sets the slider's span. The done,
 * cancel, picker and slider listeners all receive this activity. formatDuration turns millisecond
 * values into the range labels.
 */
package in.peltatia.oort;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.DeviceState;
import in.peltatia.ble.LampDevice;
import in.peltatia.ble.ScanResultInfo;
import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.ui.custom.MySeekBar;
import in.peltatia.ui.custom.TypefaceButton;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class LampModesActivity  extends DeviceActivityBle {	
	TypefaceButton doneButton;
	TypefaceButton cancelButton;
	TypefaceButton pickColorButton;
	NumberPicker modesPicker;
	MySeekBar modeRange;
	TextView maxValueLabel;
	TextView minValueLabel;

    DeviceState modeSettings;
	ScanResultInfo[] modeOptions;
	int minValue;
	int maxValue;
	int rangeValue;	

	public LampDevice lampDevice;
	
	TouchDelegateGroup touchDelegateGroup;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ownsConnection = false;
		beaconUuid = getIntent().getStringExtra("beacon_uuid");
		// The lamp is looked up by the uuid passed in the intent and is cast to LampDevice
		// without a check.
		getSupportActionBar().hide();
		DeviceManager devices = DeviceManager.getInstance();
		lampDevice =  (LampDevice) devices.getDeviceByName(beaconUuid);
		rangeValue = 0;
		minValue = 0;
		maxValue = 0;
		modeSettings = lampDevice.getModeSettings();		
		modeOptions = lampDevice.getModeOptions();
		setContentView(R.layout.lamp_modes_activity);
		
		doneButton = (TypefaceButton) findViewById(R.id.button2);
		doneButton.setOnTouchListener(new LampModesDoneListener(this));
		cancelButton = (TypefaceButton) findViewById(R.id.cancelButton);
		cancelButton.setOnTouchListener(new LampModesCloseListener(this));
		pickColorButton = (TypefaceButton) findViewById(R.id.pickColorButton);
		pickColorButton.setOnTouchListener(new LampModesOpenSettingsListener(this));
											
		View parent =  (View)cancelButton.getParent().getParent();
		parent.post( new LampModesTouchDelegateRunnable(this, parent) );
		View saveLayout = (View)pickColorButton.getParent();
		parent.post( new LampModesSingleAreaDelegateRunnable(this, saveLayout) );							
												
		modeRange = (MySeekBar) findViewById(R.id.modeRange);
		modeRange.setOnSeekBarChangeListener(new LampModesSeekBarListener(this));

		maxValueLabel = (TextView) findViewById(R.id.maxValue);
		minValueLabel = (TextView) findViewById(R.id.minValue);

		modesPicker = (NumberPicker) findViewById(R.id.modesPicker);
		modesPicker.setMinValue(0);
		// At least one option is needed: an empty array gives a negative maximum here, and
		// showMode(0) below reads element 0.
		modesPicker.setMaxValue(modeOptions.length - 1);

		// show localized mode names where a string resource exists
		String[] strValues = new String[modeOptions.length];

		for (int i = 0; i < modeOptions.length; i++) {
			// getIdentifier returns 0 when no string resource has that name, so the raw label is
			// shown instead.
			int resId = getResources().getIdentifier(modeOptions[i].label, "string", getPackageName());
			if (resId != 0)
				strValues[i] = getResources().getString(resId);
			else
				strValues[i] = modeOptions[i].label;
		}

		modesPicker.setDisplayedValues(strValues);
		// Blocks focus to the picker's inner text field so values can only be scrolled, not typed.
		modesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		modesPicker.setOnValueChangedListener(new LampModesValuePickerListener(this));
		// Starts on the first option, then the loop moves to the option matching the lamp's
		// current mode; if none matches, the first stays. showMode writes modeOrdinal, not mode,
		// so the comparison is not affected by the call just made.
		modesPicker.setValue(0);
		showMode(0);

		for (int i = 0; i < modeOptions.length; i++) {
			if (modeOptions[i].id == modeSettings.mode.getValue()) {
				modesPicker.setValue(i);
				showMode(i);
				break;
			}
		}
	}
	
	public final void showMode(int index) {
		ScanResultInfo option = modeOptions[index];

		// Bit 1 of minRssi shows the color button, and bit 2 shows the range slider with its
		// labels.
		if ((option.minRssi & 1) != 0) {
			pickColorButton.setVisibility(android.view.View.VISIBLE);
		} else {
			pickColorButton.setVisibility(android.view.View.INVISIBLE);
		}
		
		if ((option.minRssi & 2) != 0) {
			maxValueLabel.setVisibility(android.view.View.VISIBLE);
			minValueLabel.setVisibility(android.view.View.VISIBLE);				
			modeRange.setVisibility(android.view.View.VISIBLE);
			minValueLabel.setVisibility(android.view.View.VISIBLE);
			maxValueLabel.setVisibility(android.view.View.VISIBLE);
			
			// For a ranged mode, maxRssi is the low end and timeout the high end. A mode without
			// bit 2 keeps the minValue and maxValue of the last ranged mode shown (0 and 0 at
			// first) for the lines below.
			minValue = option.maxRssi;
			maxValue = option.timeout;
			minValueLabel.setText(formatDuration(option.maxRssi));
			maxValueLabel.setText(formatDuration(option.timeout));
		} else {
			maxValueLabel.setVisibility(android.view.View.INVISIBLE);
			minValueLabel.setVisibility(android.view.View.INVISIBLE);				
			modeRange.setVisibility(android.view.View.INVISIBLE);
			minValueLabel.setVisibility(android.view.View.INVISIBLE);
			maxValueLabel.setVisibility(android.view.View.INVISIBLE);
		}

		modeSettings.modeOrdinal = option.id;
		// Example: maxRssi 1000 and timeout 60000 give a slider maximum of 59000, progress 0 and a
		// stepCount of 1000.
		modeRange.setMax(maxValue - minValue);
		modeRange.setProgress(0);
		modeSettings.stepCount = minValue;	
	}
	
	/**
	 * Takes milliseconds. Examples: 500 gives "500 ms", 1500 gives "1.50 s", 90000 gives "01:30 m"
	 * and 7200000 gives "02:00 h". Zero and negative values count no units and print as
	 * milliseconds.
	 */
	public static String formatDuration(int duration) {	
		// count the units the duration spans: seconds, minutes, hours
		int units = 0;
		int rest = duration;
		for (int k = 0; k < 3; k++) {
			if (k == 0) {
				if (rest / 1000 <= 0)
					break;
				units++;
				rest /= 1000;
				continue;
			}
			if (k == 1) {
				if (rest / 60 <= 0)
					break;
				units++;
				rest /= 60;
				continue;
			}

			if (rest / 60 > 0)
				units++;
			else
				break;
		}
				
		// The value is read as milliseconds after the epoch; formatting in UTC makes the clock
		// fields equal the elapsed time rather than shifting them by the local zone offset.
		Date	date = new Date( duration );

		String result;
                switch (units) {
					case 2:
						SimpleDateFormat minutesFormat = new SimpleDateFormat("mm:ss");
						minutesFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						result = String.format("%s m", minutesFormat.format(date));
						break;
					case 3:
						SimpleDateFormat hoursFormat = new SimpleDateFormat("HH:mm");
						hoursFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						result = String.format("%s h", hoursFormat.format(date));
						break;
					case 1:
						// %.2f uses the default locale, so the decimal separator can differ
						// between devices.
						result = String.format("%.2f s", duration / 1000f);
						break;
					case 0:
						result = String.format("%d ms", duration);
						break;
					default:
						result = "";
						break;
                }
		return result;	
	}

}
