/*
 * Shows a socket device's electrical readings as a list, a power chart and an on/off switch.
 * onCreate fills placeholder rows, wires the controls and checks the live segment. The activity
 * registers as the device's listener2 in onCreate and onResume and clears it in onPause, so
 * readings arrive only while it is in front. Each onReady rebuilds the rows from the device's
 * reading fields, syncs the switch subject to pendingUpdates, and in live mode adds powerReading
 * to the chart. showEmptyGraph and showHistoryGraph swap the chart view for an empty chart or one
 * built from history2.
 */
package in.peltatia.oort;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import in.peltatia.a.Chart;
import in.peltatia.a.PowerMeterChart;
import in.peltatia.b.ThemeColors;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.SocketDevice;
import in.peltatia.ble.SocketListener;
import in.peltatia.ble.TimedReading;
import in.peltatia.c.PowerMeterAdapter;
import in.peltatia.c.PowerMeterItem;
import in.peltatia.elements.SegmentedControlButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.achartengine.GraphicalView;

public class PowerMeterActivity extends DeviceActivityBle implements SocketListener
{
    public ListView listView;
    public ArrayList items;
    public PowerMeterAdapter adapter;
    protected SocketDevice powerDevice;
    private Button actionsButton;
    private ImageView meterImage;
    private GraphicalView graphView;
    private Chart[] graphs;
    SegmentedControlButton liveSegment;
    SegmentedControlButton historySegment;
    ToggleButton onOffSwitch;

    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    boolean resumed;
    /**
     * Checked in onReady: while positive and the switch already matches the device, each reading
     * only counts it down instead of syncing.
     */
    int pendingUpdates;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Matches only the exact class, not subclasses; the lookup at the end of onCreate
        // overwrites this field anyway.
        if(beacon != null && beacon.getClass().equals(SocketDevice.class))
            powerDevice = (SocketDevice)beacon;

        setContentView(R.layout.power_meter_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Needs the content view set first, because it looks up the chart's container.
        showEmptyGraph();

        items = new ArrayList();
        listView = (ListView)findViewById(R.id.pm_list_view);

        // Seven placeholder rows, with no frequency row. The first onReady replaces them with
        // eight rows, including frequency.
        items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_label_voltage_low), "", false));
        items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_label_power_factor_low), "", false));
        items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_current_low), "", false));

        final String wattageLabel = getString(R.string.power_meter_menu_item_wattage_low);
        items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_wattage_low), wattageLabel, false));
        items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_total_enegry_used_low), "", false));
        items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_total_cost_low), "", false));
        items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_cost_per_kwh_low), "", false));

        adapter = new PowerMeterAdapter(this, items);

        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new PowerMeterCostItemListener(this));

        onOffSwitch = (ToggleButton) findViewById(R.id.pm_on_off);
        onOffSwitch.setOnClickListener(new PowerMeterToggleClickListener(this));
        if(powerDevice != null)
            onOffSwitch.setChecked(powerDevice.isPresent());

        meterImage = (ImageView) findViewById(R.id.pm_image);

        actionsButton = (Button)findViewById(R.id.pm_actions_button);
        actionsButton.setOnClickListener(new PowerMeterSchedulesOpenListener(this));

        liveSegment = (SegmentedControlButton)findViewById(R.id.pm_live_segment);
        liveSegment.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);
        liveSegment.setOnCheckedChangeListener(new PowerMeterLiveSegmentListener(this));
        historySegment = (SegmentedControlButton)findViewById(R.id.pm_history_segment);
        historySegment.setColors(ThemeColors.segmentCheckedColor, ThemeColors.segmentUncheckedColor);
        historySegment.setOnCheckedChangeListener(new PowerMeterHistorySegmentListener(this));

        // Live mode is on from the start, so onReady feeds readings to the chart.
        liveSegment.setChecked(true);

        powerDevice = (SocketDevice)DeviceManager.getInstance().getDeviceByName(beaconUuid);
        if(powerDevice != null) powerDevice.listener2 = this;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ownsConnection = true;
        // With pendingUpdates at 0, the next onReady copies the device state into the switch.
        pendingUpdates = 0;
        resumed = true;
        if(powerDevice != null) powerDevice.listener2 = this;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops readings from reaching this activity while it is paused.
        if(powerDevice != null) powerDevice.listener2 = null;
    }

    public final void showEmptyGraph()
    {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        // Removes the previous chart so that only one chart view sits in the layout.
        if(graphView != null)
        layout.removeView(graphView);
        // Fills the width and is 300 pixels tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        graphs = new Chart[]{ new PowerMeterChart() };
        getString(R.string.power_meter_graph_x_name);
        graphView = graphs[0].getView(getBaseContext(), getString(R.string.power_meter_graph_y_name_w), null);
        graphView.setBackgroundColor(ThemeColors.backgroundColor);
        layout.setBackgroundColor(ThemeColors.backgroundColor);
        layout.addView(graphView, params);
    }

    public final void showHistoryGraph()
    {
        // Plots history2, divided by 1000 (for example 2500 becomes 2.5). A missing device plots
        // an empty history.
        SocketDevice historyDevice = (SocketDevice) DeviceManager.getInstance().getDeviceByName(beaconUuid);
        Vector<TimedReading> values = historyDevice != null ? historyDevice.history2 : new Vector<TimedReading>();
        Double[] doubles = new Double[values.size()];
        Date[] dates = new Date[values.size()];

        for(int i = 0; i < values.size(); i++)
        {
            TimedReading reading = values.get(i);
            dates[i] = reading.time;
            doubles[i] = reading.value / 1000.0;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        if(graphView != null)
            layout.removeView(graphView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // dates[i] and doubles[i] describe the same reading, in history2's order.
        graphs = new Chart[]{ new PowerMeterChart(doubles, dates) };
        getString(R.string.power_meter_graph_x_name);
        graphView = graphs[0].getView(getBaseContext(), getString(R.string.power_meter_graph_y_name_w), new int[]{20, 80, 10, 30});
        graphView.setBackgroundColor(ThemeColors.backgroundColor);
        layout.setBackgroundColor(ThemeColors.backgroundColor);
        layout.addView(graphView, params);
    }

    @Override
    public final void onVisibilityChanged(boolean success)
    {
        if (powerDevice == null)
        {
            // Retries the lookup only while no device is held; a device that is already held is
            // kept.
            powerDevice = (SocketDevice)DeviceManager.getInstance().getDeviceByName(beaconUuid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            Intent settingsIntent = new Intent(this, DeviceSettingsActivity.class);
            settingsIntent.putExtra("beacon_uuid", beaconUuid);
            // Cleared before leaving for settings; onResume sets it again on return.
            ownsConnection = false;
            startActivity(settingsIntent);

            return true;
        }
        else
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onTimerSeconds(Integer value)
    {

    }

    @Override
    public final void onReady()
    {
        // Falls back to a fresh lookup when powerDevice was not found earlier.
        SocketDevice activeDevice = powerDevice != null ? powerDevice : (SocketDevice)DeviceManager.getInstance().getDeviceByName(beaconUuid);
        if(activeDevice != null)
        {
            // Reads as (mismatch && resumed) || pendingUpdates <= 0. With pendingUpdates 2 and a
            // switch that already matches, two readings count down to 0 and the third syncs. While
            // resumed is true, a mismatch syncs at once without counting down.
            if(onOffSwitch.isChecked() != activeDevice.isPresent() && resumed || pendingUpdates <= 0) onOffSwitch.setChecked(powerDevice.isPresent());
            else
            if(pendingUpdates > 0)
            pendingUpdates--;

            // All rows are rebuilt on each reading, in the order voltage, power factor, frequency,
            // current, wattage, energy, cost and cost per kWh.
            items.clear();

            items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_label_voltage_low), String.format(getString(R.string.power_meter_menu_item_value_voltage_low), activeDevice.reading1), false));
            items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_label_power_factor_low), String.format(getString(R.string.power_meter_menu_item_value_power_factor_low), activeDevice.reading4), false));
            items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_label_frequency_low), String.format(getString(R.string.power_meter_menu_item_value_frequency_low), activeDevice.reading5), false));
            items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_current_low), String.format(getString(R.string.power_meter_menu_value_current_low), activeDevice.reading2), false));
            items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_wattage_low), String.format(getString(R.string.power_meter_menu_value_wattage_low), activeDevice.powerReading), false));
            items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_total_enegry_used_low), String.format(getString(R.string.power_meter_menu_value_total_enegry_used_low), activeDevice.energyKwh), false));
            if (activeDevice.baseline != null)
            {
                // Cost is the per-kWh rate times energy used; for example, 0.2 and 12.5 kWh give
                // 2.5 before formatting.
                items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_total_cost_low), String.format(getString(R.string.power_meter_menu_value_total_cost_low), activeDevice.baseline * activeDevice.energyKwh), false));
                items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_cost_per_kwh_low), String.format(getString(R.string.power_meter_menu_value_cost_per_kwh_low), activeDevice.baseline), true));
            }
            else
            {
                // With no rate set, both cost rows show "0".
                items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_total_cost_low), "0", false));
                items.add(new PowerMeterItem(getString(R.string.power_meter_menu_item_cost_per_kwh_low), "0", true));
            }

            // Makes the list view redraw its rows from the adapter.
            adapter.notifyDataSetChanged();

            // Only live mode adds readings to the chart; a history chart is left unchanged.
            if(liveSegment.isChecked())
            if(graphs != null && graphs.length > 0)
            graphs[0].update(activeDevice.powerReading);
        }
    }
}
