/*
 * Edits the user's profile settings (name, height, sex and scale unit), which are kept in
 * SettingsStore under string keys. onCreate connects each view to its listener class and loads the
 * stored values into the views. onPause writes the name and height text back, while the segment
 * changes are left to their listeners. onResume shows a help tip once, marked by the
 * "application_settings" key.
 */
package in.peltatia.oort;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import in.peltatia.elements.SegmentedControlButton;
import in.peltatia.b.SettingsStore;
import in.peltatia.b.ThemeColors;
import in.peltatia.b.Tooltip;
import in.peltatia.ui.custom.TypefaceButton;
import in.peltatia.ui.custom.TypefaceEditText;

public class SettingsActivity extends Activity {

	TypefaceButton guideButton;

	TypefaceEditText nameEdit;

	TypefaceEditText heightEdit;

	/**
	 * One of these is checked from the stored "sex_setting" value.
	 */
	SegmentedControlButton maleSegment;
	SegmentedControlButton femaleSegment;
	
	/**
	 * One of these is checked from the stored "scale_unit_setting" value.
	 */
	SegmentedControlButton kbSegment;
	SegmentedControlButton lbSegment;
	SegmentedControlButton stSegment;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.application_settings_activity);
		
		guideButton = (TypefaceButton) findViewById(R.id.guideButton);
		guideButton.setOnClickListener(new SettingsGuideClickListener(this));
		
		nameEdit = (TypefaceEditText) findViewById(R.id.userNameEdit);
		nameEdit.setOnFocusChangeListener(new SettingsNameFocusListener(this));
		
		heightEdit = (TypefaceEditText) findViewById(R.id.userHeightEdit);
		heightEdit.setOnFocusChangeListener(new SettingsHeightFocusListener(this));
		
		
		maleSegment = (SegmentedControlButton) findViewById(R.id.maleSegment);
		maleSegment.setOnCheckedChangeListener(new SettingsMaleListener(this));
		maleSegment.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);
		
		femaleSegment = (SegmentedControlButton) findViewById(R.id.femaleSegment);
		femaleSegment.setOnCheckedChangeListener(new SettingsFemaleListener(this));
		femaleSegment.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);

		kbSegment = (SegmentedControlButton) findViewById(R.id.kbSegment);
		kbSegment.setOnCheckedChangeListener(new SettingsKilogramUnitListener(this));
		kbSegment.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);
		
		lbSegment = (SegmentedControlButton) findViewById(R.id.lbSegment);
		lbSegment.setOnCheckedChangeListener(new SettingsPoundUnitListener(this));
		lbSegment.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);
		
		stSegment = (SegmentedControlButton) findViewById(R.id.stSegment);
		stSegment.setOnCheckedChangeListener(new SettingsStoneUnitListener(this));
		stSegment.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);
		
		SettingsStore ss = SettingsStore.getInstance(getBaseContext());
		
		String currentName = ss.get("name_setting");
		nameEdit.setText(currentName);
    	
		String currentHeight = ss.get("height_setting");
		heightEdit.setText(currentHeight);
		
		String currentSex = ss.get("sex_setting");
		// With no stored value neither segment is checked; "0" checks male and any other number
		// female. A non-numeric value makes parseInt throw NumberFormatException.
		if (currentSex != null) {
			Integer sexValue = Integer.parseInt(currentSex);
			
			if (sexValue == 0) {
				maleSegment.setChecked(true);
			} else {
				femaleSegment.setChecked(true);
			}
		}
		
		String currentUnits = ss.get("scale_unit_setting");
		if (currentUnits != null) {
			Integer currentUnitValue = Integer.parseInt(currentUnits);
			
			// 1 selects lb and 2 selects st; any other number selects kb.
			if (currentUnitValue == 1) {
				lbSegment.setChecked(true);
			} else if (currentUnitValue == 2) {
				stSegment.setChecked(true);
			} else {
				kbSegment.setChecked(true);
			}
		}		
	}
	
    protected void onResume() {
    	super.onResume();
    	
		SettingsStore ss = SettingsStore.getInstance(getBaseContext());
		String tipChecker = ss.get("application_settings");
		// A missing or empty marker shows the tip, then "YES" is stored so later resumes skip it.
		if (tipChecker == null || tipChecker.isEmpty()) {
			String help_tip_frmt = getString(R.string.help_txt_settings_activity);
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Tooltip.showTip(help_tip_frmt, getWindow().getDecorView().getRootView(), inflater);
	    	ss.put("application_settings", "YES");
		}
    	
    }
	
    protected void onPause() {
    	super.onPause();
		SettingsStore ss = SettingsStore.getInstance(getBaseContext());
		
		// Both fields are saved on every pause as raw text, including empty strings.
		String height = heightEdit.getText().toString();
		String name   = nameEdit.getText().toString();
		
		ss.put("height_setting", height);
		ss.put("name_setting", name);
    }
}
