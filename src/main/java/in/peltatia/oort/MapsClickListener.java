/*
 * On any map click, shows the info window of the activity's marker if there is one, whatever point
 * was clicked.
 */
package in.peltatia.oort;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapsClickListener implements GoogleMap.OnMapClickListener {
    final MapsActivity activity;

    MapsClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        if (this.activity.marker != null) {
            this.activity.marker.showInfoWindow();
        }
    }
}
