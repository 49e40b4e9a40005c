/*
 * Shows live temperature readings from one device as a one-decimal number and a running chart.
 * onCreate adds a single PowerMeterChart view to the temperature layout and registers the activity
 * as the device's temperatureListener. Each onTemperature call then updates the text and feeds the
 * value to that chart.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.peltatia.a.Chart;
import in.peltatia.a.PowerMeterChart;
import in.peltatia.b.ThemeColors;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.TemperatureDevice;
import in.peltatia.ble.TemperatureListener;
import in.peltatia.ui.custom.TypefaceTextView;

import org.achartengine.GraphicalView;

public class OortTemperatureActivity extends DeviceActivityBle implements TemperatureListener
{
    TypefaceTextView temperatureText;
    private GraphicalView chartView;
    protected TemperatureDevice temperatureDevice;
    private Chart[] charts;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oort_temperature_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        temperatureText = (TypefaceTextView)findViewById(R.id.temperatureView);
        // Placeholder until the first reading arrives.
        temperatureText.setText("0.0");

        LinearLayout layout = (LinearLayout) findViewById(R.id.temperature_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        charts = new Chart[]{ new PowerMeterChart() };

        chartView = charts[0].getView(getBaseContext(), "Temperature [C]", null);
        chartView.setBackgroundColor(ThemeColors.backgroundColor);
        layout.setBackgroundColor(ThemeColors.backgroundColor);
        layout.addView(chartView, params);

        temperatureDevice = (TemperatureDevice)DeviceManager.getInstance().getDeviceByName(beaconUuid);
        // Only a device found under beaconUuid gets the listener; assigning the field replaces any
        // earlier listener.
        if(temperatureDevice != null)
            temperatureDevice.temperatureListener = this;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Set again on every resume, since opening settings clears it before leaving this screen.
        ownsConnection = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            ownsConnection = false;
            Intent settingsIntent = new Intent(this, DeviceSettingsActivity.class);
            settingsIntent.putExtra("beacon_uuid", beaconUuid);
            startActivity(settingsIntent);

            return true;
        }
        else if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        else
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onTemperature(Double value)
    {
        // Rounds half up in the default locale; for example, 21.46 shows as "21.5", and some
        // locales use a decimal comma.
        String temperatureString = String.format("%.1f", value);
        temperatureText.setText(temperatureString);

        charts[0].update(value);
    }
}
