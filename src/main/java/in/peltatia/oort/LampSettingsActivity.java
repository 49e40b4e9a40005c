/*
 * Lets the user set a lamp's color and its brightness or white level with a ColorPicker, in one of
 * two view types read from the lamp_view_type extra. Type 0 sends picker changes straight to the
 * lamp and offers on/off, modes and alarms buttons plus a settings menu. Type 1, or a missing
 * lamp, writes the values into the LedState singleton instead and shows save and cancel buttons.
 * The picker reports through onTemperatureChanged and onTemperatureReleased. The lamp calls back
 * through listener3, which is set only between onResume and onPause. Connection events and
 * onPickerChanged all end in refreshControls, which resets the controls from the lamp's mode
 * flags.
 */
package in.peltatia.oort;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.ble.ConnectionListener;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.LampDevice;
import in.peltatia.b.AppPrefs;
import in.peltatia.b.LedState;
import in.peltatia.b.ThemeColors;
import in.peltatia.b.TouchDelegateGroup;
import in.peltatia.elements.ColorPicker;
import in.peltatia.elements.ColorPickerListener;
import in.peltatia.ui.custom.TypefaceButton;

public class LampSettingsActivity extends DeviceActivityBle implements ConnectionListener, ColorPickerListener {
	/**
	 * Target for the picker's color, brightness and intensity whenever the lamp is not being
	 * edited directly.
	 */
	public LedState lampStore;
	public TextView brightnessLabel;
	public ColorPicker colorPicker;
	TypefaceButton modesButton;
	public LampDevice lampDevice;
	TypefaceButton alarmsButton;
	TypefaceButton savePickColorButton;
	ImageView pickerImage;

	ToggleButton onOffSwitch;
	TypefaceButton cancelPickColorButton;
	CheckBox whiteLightSegment;
	CheckBox saturationSegment;
	CheckBox brightnessSegment;
	/**
	 * 0 edits the lamp and 1 only picks a color; read once in onCreate, with 0 as the default.
	 */
	int viewType;
	TouchDelegateGroup touchDelegateGroup;	

	@Override
	protected void onResume() {
		super.onResume();
		// Only the editing view type claims the connection.
		if (viewType==0) {
			ownsConnection = true;
		} else {
			ownsConnection = false;
		}
		AppPrefs prefs = AppPrefs.getInstance();
		// A positive level in AppPrefs is consumed by resetting it to 0, and this screen closes;
		// the listener below is still registered until onPause clears it.
		if (prefs.getLevel() > 0) {
			prefs.setLevel( 0 );
			finish();
		}			
		// Set here and cleared in onPause, so lamp callbacks reach this screen only while it is
		// resumed.
		if (lampDevice!=null)
			lampDevice.listener3 = this;
	}	
	
	@Override
	protected void onPause() {
		super.onPause();		

		if (lampDevice!=null)
			lampDevice.listener3 = null;	
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.viewType = getIntent().getIntExtra("lamp_view_type", 0);

		lampStore = LedState.getInstance();
		DeviceManager devices = DeviceManager.getInstance();
		// May yield null, and every later use of lampDevice checks for that; the cast assumes the
		// device is a lamp.
		lampDevice = (LampDevice) devices.getDeviceByName(beaconUuid);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		LinearLayout rootView = (LinearLayout) layoutInflater.inflate(R.layout.lamp_settings_activity, null);
							
		LinearLayout layoutPickers = (LinearLayout) rootView.findViewById(R.id.lampLayoutPickers);
		colorPicker = (ColorPicker) rootView.findViewById(R.id.colorPicker);
		brightnessLabel = (TextView) rootView.findViewById(R.id.brightnessLabel);
		pickerImage = (ImageView) layoutPickers.findViewById(R.id.imageView1);
		ViewGroup.LayoutParams params = layoutPickers.getLayoutParams();
		layoutPickers.setLayoutParams(params);
		// Registered before setContentView so the listener sees the picker image's first pre-draw
		// pass.
		ViewTreeObserver viewTreeObserver = pickerImage.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new LampSettingsLayoutListener(this));
		setContentView(rootView);

		colorPicker = (ColorPicker) findViewById(R.id.colorPicker);
		// Picker callbacks land in onTemperatureChanged and onTemperatureReleased below.
		colorPicker.listener = this;
		onOffSwitch = (ToggleButton) findViewById(R.id.on_off_button);
		onOffSwitch.setOnClickListener(new LampSettingsToggleClickListener(this));

		alarmsButton = (TypefaceButton) findViewById(R.id.alarmsButton);
		alarmsButton.setTextColor( ThemeColors.textColor );
		// The alarms and modes buttons and their touch delegate are wired only for the editing
		// view, since view type 1 hides them.
		if (this.viewType == 0)
			alarmsButton.setOnTouchListener(new LampSettingsSchedulesOpenListener(this));
		
		modesButton = (TypefaceButton) findViewById(R.id.modesButton);
		modesButton.setTextColor(ThemeColors.textColor);
		if (this.viewType == 0)
			modesButton.setOnTouchListener(new LampSettingsModesOpenListener(this));

		if (this.viewType == 0) {
			View parent = (View) modesButton.getParent();
			parent.post(new LampSettingsTouchDelegateRunnable(this, parent));
		}


		cancelPickColorButton = (TypefaceButton) findViewById(R.id.cancel_pick_color_button);
		// Save and cancel are wired only in pick mode, the only mode that shows them.
		if (viewType == 1)
			cancelPickColorButton.setOnTouchListener(new LampSettingsExitListener(this));

		savePickColorButton = (TypefaceButton) findViewById(R.id.save_pick_color_button);
		if (viewType == 1)
			savePickColorButton.setOnTouchListener(new LampSettingsCloseListener(this));

									
		if (viewType == 1) {		
			View parent =  (View)savePickColorButton.getParent().getParent();
			parent.post( new LampSettingsSecondTouchDelegateRunnable(this, parent) );
		}				

		brightnessSegment = (CheckBox) findViewById(R.id.brightnessSegment);
		// Starts on the brightness segment, so the picker's brightness maps to the lamp's
		// brightness; when unchecked it maps to the white level.
		brightnessSegment.setChecked(true);
		brightnessSegment.setOnCheckedChangeListener(new LampSettingsModeSwitchListener(this));
		saturationSegment = (CheckBox) findViewById(R.id.satrurationSegment);
		saturationSegment.setOnCheckedChangeListener(new LampSettingsModeCheckListener(this));
		whiteLightSegment = (CheckBox) findViewById(R.id.whiteLightSegment);
		whiteLightSegment.setOnCheckedChangeListener(new LampSettingsLowToggleListener(this));

		// view type 1 picks a color only, view type 0 edits the lamp itself
		if (viewType==1) {
			onOffSwitch.setVisibility(View.GONE);
			modesButton.setVisibility(View.GONE);
			alarmsButton.setVisibility(View.GONE);
                	savePickColorButton.setVisibility(View.VISIBLE);
			cancelPickColorButton.setVisibility(View.VISIBLE);
			getSupportActionBar().hide();
		} else {
			savePickColorButton.setVisibility(View.GONE);
			cancelPickColorButton.setVisibility(View.GONE);
			getSupportActionBar().show();
		}
		// Enabled for both view types; android.R.id.home finishes the activity in
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Both runnables are posted to the picker so they run after onCreate has returned.
		if (lampDevice!=null && lampDevice.isOffMode()) {
			colorPicker.post(new LampSettingsRefreshRunnable(this));
		}

		if (this.lampDevice!=null && this.viewType==1) {
			this.colorPicker.post(new LampSettingsUpdateRunnable(this));
		}
	}

	public final void refreshControls() {
		// Brightness is reselected on every refresh, before the value it controls is loaded below.
		brightnessSegment.setChecked(true);
		// Every control is dimmed and disabled when isOffMode is true. Otherwise the
		// white-light segment is enabled only if isOnMode is true.
		if (lampDevice!=null) {
			if (lampDevice.isOffMode()) {
				modesButton.setAlpha(0.5f);
				modesButton.setEnabled(false);
				alarmsButton.setAlpha(0.5f);
				alarmsButton.setEnabled(false);
				saturationSegment.setAlpha(0.5f);
				saturationSegment.setEnabled(false);
				brightnessSegment.setAlpha(0.5f);
				brightnessSegment.setEnabled(false);
				whiteLightSegment.setAlpha(0.5f);
				whiteLightSegment.setEnabled(false);
				colorPicker.setDimmed();
			} else {
				colorPicker.setNormal();
				modesButton.setAlpha(1.0f);
				modesButton.setEnabled(true);
				alarmsButton.setAlpha(1.0f);
				alarmsButton.setEnabled(true);
				saturationSegment.setAlpha(1.0f);
				saturationSegment.setEnabled(true);
				brightnessSegment.setAlpha(1.0f);
				brightnessSegment.setEnabled(true);
				if (lampDevice.isOnMode()) {
					whiteLightSegment.setAlpha(1.0f);
					whiteLightSegment.setEnabled(true);
				} else {
					whiteLightSegment.setAlpha(0.5f);
					whiteLightSegment.setEnabled(false);
				}
			}			
			// The effect-mode and flag checks below run after the on/off branch and can disable
			// saturation and brightness again. Example: a lamp that is not off, is in effect mode
			// and is not active ends with both disabled.
			colorPicker.setColor(lampDevice.getColor());
			if (brightnessSegment.isChecked()) {
				colorPicker.setBrightness(lampDevice.getBrightness());
			} else {
				colorPicker.setBrightness(lampDevice.getWhiteLevel());
			}

			if (lampDevice.isEffectMode()) {
				whiteLightSegment.setChecked(true);
				colorPicker.setWideRing();
				if (!lampDevice.isActiveMode() ) {
					saturationSegment.setEnabled(false);
					brightnessSegment.setEnabled(false);
					saturationSegment.setAlpha(0.5f);
				}
			} else {
				whiteLightSegment.setChecked(false);

				if (lampDevice.isOffMode()==false)
					colorPicker.setNormal();

				// Outside effect mode, a lamp whose isModeOneFlag is false gets saturation and
				// brightness disabled.
				if (lampDevice.isModeOneFlag()== false) {
					saturationSegment.setEnabled(false);
					saturationSegment.setAlpha(0.5f);
					brightnessSegment.setEnabled(false);
				}
			}
			onOffSwitch.setChecked(this.lampDevice.isPresent());		
			// Nothing here makes the modes button visible again once it is hidden.
			if ( lampDevice.isActiveMode()== false)
				modesButton.setVisibility(View.INVISIBLE);
		} else {
			// Without a lamp, the picker shows blue and the white-light segment is cleared.
			whiteLightSegment.setChecked(false);
			colorPicker.setColor(Color.BLUE);
		}
	}	

	public final void onPickerChanged(boolean colorful) {
		// Only a colorful change on a present isBulbAlt lamp resends its current color, brightness
		// and white level, each set to what its getter returns; every call then refreshes the
		// controls.
		if (lampDevice!=null && colorful) {
			if (lampDevice.isBulbAlt() && lampDevice.isPresent()) {
				lampDevice.setColor(lampDevice.getColor());
				lampDevice.setBrightness(lampDevice.getBrightness());
				lampDevice.setWhiteLevel(lampDevice.getWhiteLevel());
			}
		}
		refreshControls();
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
                switch (item.getItemId()) {
			case R.id.action_settings:
				// Opens device settings for the same lamp uuid, first marking that this screen
				// does not own the connection.
				ownsConnection = false;
				Intent intent = new Intent( this, DeviceSettingsActivity.class);
				intent.putExtra("beacon_uuid", beaconUuid);
				startActivity(intent);
				result = super.onOptionsItemSelected(item);
				break;
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
                }
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The settings item exists only for the editing view; returning true shows the menu even
		// when it is empty.
		if (viewType==0)
			getMenuInflater().inflate(R.menu.settings_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public final void onTemperatureChanged() {
		// Each change sends the color to the lamp, and the switch is touched only when it
		// disagrees with the lamp's presence.
		int color = colorPicker.getColor();

		// In pick mode, or when there is no lamp, the color is only stored.
		if (lampDevice!=null && viewType==0) {
			lampDevice.setColor(color);
			if (onOffSwitch.isChecked()!=lampDevice.isPresent())
				onOffSwitch.setChecked(lampDevice.isPresent());
		} else {
			lampStore.colorIndex = color;
		}	
	}
	
	@Override
	public final void onTemperatureReleased() {
		int storedLevel;
		int level;
		
		if (this.lampDevice!=null && this.viewType==0) {
			// the lamp never gets a level below 10
			if (this.brightnessSegment.isChecked()) {
				level = this.colorPicker.getBrightness();
				if (level <= 10) level = 10;
				this.lampDevice.setBrightness(level);
			} else {
				level = this.colorPicker.getBrightness();
				if (level <= 10) level = 10;
				this.lampDevice.setWhiteLevel(level);
			}
			if (this.onOffSwitch.isChecked()!=this.lampDevice.isPresent())
				this.onOffSwitch.setChecked(this.lampDevice.isPresent());
		} else {
			// The brightness segment picks the target: brightness when checked, intensity
			// otherwise.
			if (this.brightnessSegment.isChecked()) {
				storedLevel = this.colorPicker.getBrightness();
				this.lampStore.brightness = storedLevel;
			} else {
				storedLevel = this.colorPicker.getBrightness();
				this.lampStore.intensity = storedLevel;
			}
		}		
	}

	@Override
	public final void onConnect() {
		// Passing false skips resending values, so a connection change only refreshes the
		// controls.
		onPickerChanged(false);
	}

	@Override
	public final void onDisconnect() {
		onPickerChanged(false);
	}
}
