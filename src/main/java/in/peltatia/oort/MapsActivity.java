/*
 * Shows a device's last known location as a single marker on a Google map, with the marker title
 * tracking a reverse-geocode lookup. onCreate finds the device from the "beacon_uuid" extra and
 * asks for the map asynchronously. onMapReady draws the marker, zooms in, registers listeners and
 * starts reverseGeocode, whose worker thread passes its result to showAddress on the UI thread.
 * mapState moves from LOADING to LOADED or FAILED. A click on the marker or its info window while
 * FAILED sets LOADING and runs the lookup again. updateMarker rebuilds the marker from location,
 * address and mapState each time.
 */
package in.peltatia.oort;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;

import java.util.List;
import java.util.Locale;

public class MapsActivity extends CommonActivity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback
{
    private BleDevice beacon;
    private GoogleMap map;
    private String address;
    private LatLng location;
    Marker marker;
    /**
     * One of the MapState constants. It decides which title updateMarker shows and whether a click
     * starts a retry.
     */
    int mapState;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the device uuid from the intent
        Intent intent = getIntent();
        String uuid = intent.getStringExtra("beacon_uuid");
        beacon = DeviceManager.getInstance().getDeviceByName(uuid);
        // Starting in LOADING makes the first marker show the loading-address title.
        mapState = MapState.LOADING;

        setContentView(R.layout.maps_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(beacon.getLabel());
        // Without a fix, location stays null; then no marker is drawn, the camera is not moved and
        // no lookup runs.
        if(beacon.location != null)
            location = new LatLng(beacon.location.getLatitude(), beacon.location.getLongitude());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady on the main thread.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void updateMarker()
    {
        map.setInfoWindowAdapter(new MapsInfoWindowAdapter(this));
        if(beacon.location != null)
        {
            final long t = beacon.location.getTime();
            // Formats the fix time (milliseconds since the epoch) as the snippet, using the
            // default time zone.
            final java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final java.util.Date resultDate = new java.util.Date(t);
            String dateString = sdf.format(resultDate);

            // The previous marker is removed from the map, so there is only ever one.
            if(marker != null)
                marker.remove();
            // The title starts as the last resolved address. For LOADING or FAILED it is then
            // replaced by a status string, so only LOADED shows the address.
            marker = map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.element_map_marker_black)).title(address).snippet(dateString));
            if(mapState == MapState.LOADING)
                marker.setTitle(getString(R.string.loading_address));
            else
            if(mapState == MapState.FAILED)
                marker.setTitle(getString(R.string.cannot_reach_server));
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final String getTitleText()
    {
        return beacon != null ? beacon.getLabel() : "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        resetActionBar();
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        updateMarker();
        if(beacon.location != null)
        {
            // A wide view at zoom 6; clicks later zoom in to 15.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 6));
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            reverseGeocode();
        }

        map.setOnMapClickListener(new MapsClickListener(this));
    }

    private void reverseGeocode()
    {
        // Geocoder.getFromLocation blocks on network I/O, so it runs on its own thread and the
        // result is shown back on the UI thread; a lookup that throws leaves the list null.
        final Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        // Captures the location as it is when the lookup starts, for the worker thread to read.
        final LatLng at = location;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<Address> found = null;
                try
                {
                    // Asks for at most one result.
                    found = geocoder.getFromLocation(at.latitude, at.longitude, 1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // found is reassigned above, so the inner Runnable can only capture it through
                // this final copy.
                final List<Address> list = found;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showAddress(list);
                    }
                });
            }
        }).start();
    }

    private void showAddress(List<Address> list)
    {
        try
        {
            if(beacon.location != null)
            {
                boolean failed = true;
                if (list != null && !list.isEmpty())
                {
                    if (list.size() > 0)
                    {
                        failed = false;
                        // Street plus feature name; for example, "Main Street" and "12" give "Main
                        // Street 12".
                        address = (list.get(0)).getThoroughfare() + " " + (list.get(0)).getFeatureName();
                        marker.setTitle((list.get(0)).getThoroughfare() + " " + (list.get(0)).getFeatureName());
                        marker.showInfoWindow();

                        mapState = MapState.LOADED;
                        // Rebuilds the marker, now titled with the address; marker then refers to
                        // the new marker, which the showInfoWindow at the end opens.
                        updateMarker();
                    }
                }
                if(failed)
                {
                    mapState = MapState.FAILED;
                    updateMarker();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends in FAILED, as a lookup that found nothing or threw (for example
            // with no geocoder backend) does, and a marker click then retries.
            mapState = MapState.FAILED;
            updateMarker();

            e.printStackTrace();
        }
        // Runs on every path, including after the catch, so the info window reopens on the rebuilt
        // marker.
        marker.showInfoWindow();
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Retries only after a failure; a lookup that is LOADING or LOADED is left alone.
        if(mapState == MapState.FAILED)
        {
            mapState = MapState.LOADING;
            updateMarker();
            reverseGeocode();
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        this.marker.showInfoWindow();
        // Returning true consumes the click, so the map's default centering is skipped in favor of
        // the zoom-15 move above.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        this.marker.showInfoWindow();
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Same retry-then-zoom path as a marker click.
        if(mapState == MapState.FAILED)
        {
            mapState = MapState.LOADING;
            updateMarker();
            reverseGeocode();
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        this.marker.showInfoWindow();
    }
}
