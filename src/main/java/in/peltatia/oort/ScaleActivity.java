/*
 * Shows live and past readings of one BLE scale, in the weight unit picked in the app settings.
 * onCreate looks up the ScaleDevice for beaconUuid and registers this activity as its weight
 * listener. It reads the unit setting before calling loadHistory, then builds a PowerMeterChart
 * from the converted history. onWeight later rewrites the big weight label with each new reading.
 * The label, the chart axis, the history and each live reading all choose their unit from the same
 * unitSetting string, so they show the same unit.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.peltatia.a.Chart;
import in.peltatia.a.PowerMeterChart;
import in.peltatia.b.SettingsStore;
import in.peltatia.b.ThemeColors;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.ScaleDevice;
import in.peltatia.ble.Weight;
import in.peltatia.ble.WeightListener;
import in.peltatia.ble.WeightRecord;
import in.peltatia.ui.custom.TypefaceTextView;

import java.util.Date;
import java.util.Vector;

import org.achartengine.GraphicalView;

public class ScaleActivity extends DeviceActivityBle  implements WeightListener {
	
	/**
	 * Parallel arrays filled by loadHistory: index i of weightValues and of weightDates come from
	 * the same history record, and each value is already converted to the chosen unit.
	 */
	private 	Double 		weightValues[];
	private 	Date 		weightDates[];	
	private 	Chart 		chartBuilders[];
	private 	GraphicalView		chartView;	
	protected 	ScaleDevice scaleDevice;
	/**
	 * Stored unit code: null or "0" means kilograms, "1" pounds and "2" stones.
	 */
	private 	String 		unitSetting;
	TypefaceTextView weightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The device is looked up by beaconUuid, so it can be null. The later null checks skip the
		// listener and the history when no device matches.
		scaleDevice = (ScaleDevice) DeviceManager.getInstance().getDeviceByName(beaconUuid);

		if (scaleDevice != null) {
			scaleDevice.weightListener = this;
		}  
		
		// Read here because the label, the axis text and loadHistory all branch on this value.
		unitSetting = SettingsStore.getInstance(getBaseContext()).get("scale_unit_setting");

		setContentView(R.layout.scale_activity);	
		
		weightView = (TypefaceTextView) findViewById(R.id.weightView);
		
		// The kilogram axis label is the default, and it stays in place for null, "0" or any
		// unknown code.
		String xAxisLabel = getString(R.string.scale_xlabel_kg);
		
		if (unitSetting == null || unitSetting.equals("0")) {
			weightView.setText(getString(R.string.scale_weight_value_kg));
		} else if (unitSetting.equals("1")) {
			weightView.setText(getString(R.string.scale_weight_value_lb));
			xAxisLabel = getString(R.string.scale_xlabel_lb);
		} else if (unitSetting.equals("2")) {
			weightView.setText(getString(R.string.scale_weight_value_st));
			xAxisLabel = getString(R.string.scale_xlabel_st);
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.scale_layout);

		RelativeLayout.LayoutParams chartLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		chartLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		chartLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);		

		// Has to run before the chart is built, because the chart constructor takes the two arrays
		// this call fills.
		loadHistory();

		chartBuilders = new Chart[] { new PowerMeterChart(weightValues, weightDates) };
		
		Chart chartBuilder = chartBuilders[0];
		
		getString(R.string.scale_ylabel_time);
		chartView = chartBuilder.getView(getBaseContext(), xAxisLabel, null);
		chartView.setBackgroundColor(ThemeColors.backgroundColor);	

		layout.setBackgroundColor(ThemeColors.backgroundColor);
		layout.addView(chartView, chartLayoutParams);

	}

	@Override	    
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent(this, DeviceSettingsActivity.class);
			intent.putExtra("beacon_uuid", beaconUuid);
			startActivity(intent);

			return true;
		case android.R.id.home:
			finish();
			return true;			
		default:
			return super.onOptionsItemSelected(item);
		}
	}	 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}	
	
	@Override
	public final void onWeight( Weight weight) {
			
		String weightString = "";
		
		 // A code other than null, "0", "1" or "2" matches no branch, so the label is set to the
		 // empty string.
		 if (unitSetting == null || unitSetting.equals("0")) {
			double convertedWeight = weight.getKilograms();
			weightString = String.format(getString(R.string.scale_current_val_format_kg), convertedWeight);
		 } else if (unitSetting.equals("1")) {
			double convertedWeight = weight.getPounds();
			weightString = String.format(getString(R.string.scale_current_val_format_lb), convertedWeight);
		 } else if (unitSetting.equals("2")) {
			double convertedWeight = weight.getStones();
			weightString = String.format(getString(R.string.scale_current_val_format_st), convertedWeight);
		 }		

		weightView.setText(weightString);
	}	
	
	private void loadHistory() {

		if (scaleDevice != null) {
			Vector weightHistory = scaleDevice.history;

			// Both arrays are sized to the history length, so an empty history gives zero-length
			// arrays, not null.
			weightValues = new Double[weightHistory.size()];
			weightDates = new Date[weightHistory.size()];

			for (int i = 0; i < weightHistory.size(); i++) {

				WeightRecord historyRecord = (WeightRecord) weightHistory.get(i);

				weightDates[i] = historyRecord.timestamp;

				Weight weight = historyRecord.weight;
				// Stays 0 when the unit code is unknown, so such records plot as zero.
				double historyValue = 0;
				
				if (unitSetting == null || unitSetting.equals("0")) {
					historyValue = weight.getKilograms();
				} else if (unitSetting.equals("1")) {
					historyValue = weight.getPounds();
				} else if (unitSetting.equals("2")) {
					historyValue = weight.getStones();
				}
				
				weightValues[i] = historyValue;
			}
		}
	}

}
