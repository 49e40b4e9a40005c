/*
 * Shows how near a single beacon is. onCreate sizes the arc area to the display width at a 4:3
 * ratio, adds a BeaconRange view to it, and hands the speaker and map buttons to separate listener
 * classes. onRangeChanged passes each level to the view, skipping repeats, and shows the raw RSSI
 * when the debug id matches. RSSI polling starts on resume for a connected beacon or when
 * visibility changes, and stops on pause. The settings item opens DeviceSettingsActivity with the
 * same beacon_uuid extra.
 */
package in.peltatia.oort;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.peltatia.ble.PresenceState;
import in.peltatia.elements.BeaconRange;
import in.peltatia.ui.custom.TypefaceButton;

public class BeaconRangeActivity extends DeviceActivityBle {

    private BeaconRange rangeView;
    private int lastLevel;
    TextView debugText = null;

    @Override
    protected final String getTitleText() {
        // The title is empty when beacon is null.
        if (beacon != null) return beacon.getLabel();

        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 differs from the 0 that onResume sends, so that first call always reaches the view.
        lastLevel = -1;

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout canvasView = (LinearLayout) layoutInflater.inflate(R.layout.beacon_range_fragment, null);
        FrameLayout frameLayout = (FrameLayout) canvasView.findViewById(R.id.lay_arc);

        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();

        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();

        wm.getDefaultDisplay().getSize(size);
        params.width = size.x;
        // Example: a display 1080 px wide gives an arc area of 1080 by 810 px.
        params.height = (params.width) * 3/4;
        frameLayout.setLayoutParams(params);

        ImageButton speakerButton = (ImageButton) canvasView.findViewById(R.id.speakerButton);

        speakerButton.setOnClickListener(new BeaconRangeClickListener(this));
        speakerButton.setClickable(true);
        speakerButton.setFocusable(true);
        speakerButton.setEnabled(true);
        rangeView = new BeaconRange(this);
        frameLayout.addView(rangeView);
        setContentView(canvasView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TypefaceButton mapButton = (TypefaceButton) canvasView.findViewById(R.id.last_position_button);
        mapButton.setOnTouchListener(new BeaconRangeMapTouchListener(this));

        // The debug text exists only when this resource string equals the debug id; onRangeChanged
        // checks the same condition before using it.
        if(getString(R.string.HOCKEYAPP_ID).equals("in.peltatia.oort.debug")){
            debugText = new TextView(this);
            frameLayout.addView(debugText);
        }

    }

    private void setRangeLevel(int rangeLevel) {
        // Skips setLevel when the level is unchanged.
        if (rangeLevel != lastLevel) {
            lastLevel = rangeLevel;
            rangeView.setLevel(lastLevel);
        }
    }

    @Override
    public final void onRangeChanged(int rssi, int level) {
        setRangeLevel(level);
        if(getString(R.string.HOCKEYAPP_ID).equals("in.peltatia.oort.debug")) {
            debugText.setText(String.format("RSSI: %d", rssi));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        hasSettingsItem = true;
        // Each resume starts the range display at level 0 until a new reading arrives.
        setRangeLevel(0);

        // Polling starts here only for a connected beacon, and it stops in onPause.
        if (beacon != null && beacon.presence == PresenceState.CONNECTED) {
            beacon.startRssiPolling();
        }
    }

    @Override
    protected void onPause() {
        if (beacon != null) {
            beacon.stopRssiPolling();
        }

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean processed = false;
        switch(id){
            case R.id.action_settings:
                // Cleared while the settings screen is opened; onResume sets it again on return.
                hasSettingsItem=false;
                Intent intent=new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("beacon_uuid", beaconUuid);
                startActivity(intent);
                // The superclass handler still runs for this item after the settings screen is
                // started.
                processed = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                finish();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        if (beacon != null) {
            setActionBarTitle(beacon.getLabel());
            // Unlike onResume, this starts polling without checking that the beacon is connected.
            beacon.startRssiPolling();
        }
    }

}
