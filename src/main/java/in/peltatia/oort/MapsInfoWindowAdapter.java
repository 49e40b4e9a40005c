/*
 * Supplies the contents of map marker info windows. The constructor inflates one layout chosen by
 * the activity's map state (loaded, loading or failed), and that single view is reused for every
 * marker. getInfoWindow returns null, so the map draws its default frame around the view from
 * getInfoContents. That view gets a beacon badge for the activity's own marker, the marker's title
 * and snippet, and a started progress bar while the map is loading.
 */
package in.peltatia.oort;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import in.peltatia.ui.custom.MyProgressBar;

final class MapsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    final MapsActivity activity;
    private View infoView;

    MapsInfoWindowAdapter(MapsActivity activity) {
        this.activity = activity;
        // The state is read only here, so a later state change does not swap the layout. With any
        // other state, infoView stays null.
        if (activity.mapState == MapState.LOADED) {
            this.infoView = activity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        } else if (activity.mapState == MapState.LOADING) {
            this.infoView = activity.getLayoutInflater().inflate(R.layout.custom_info_contents_loading, null);
        } else if (activity.mapState == MapState.FAILED) {
            this.infoView = activity.getLayoutInflater().inflate(R.layout.custom_info_contents_error, null);
        }
    }

    @Override
    public final View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public final View getInfoContents(Marker marker) {
        View view = this.infoView;
        int badge = 0;
        // Only the activity's marker gets the badge. Other markers pass resource 0, which clears
        // the image.
        if (marker.equals(this.activity.marker)) {
            badge = R.drawable.element_beacon_black;
        }
        ((ImageView) view.findViewById(R.id.badge)).setImageResource(badge);
        String title = marker.getTitle();
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            tvTitle.setText(new SpannableString(title));
        } else {
            tvTitle.setText("");
        }
        String snippet = marker.getSnippet();
        TextView tvSnippet = (TextView) view.findViewById(R.id.snippet);
        // A null snippet, or one of 12 characters or fewer, shows as empty. For example, a
        // 12-character snippet is blank and a 13-character one is shown.
        if (snippet == null || snippet.length() <= 12) {
            tvSnippet.setText("");
        } else {
            tvSnippet.setText(new SpannableString(snippet));
        }
        // The progress bar is started only in the loading state, on each call.
        if (this.activity.mapState == MapState.LOADING) {
            ((MyProgressBar) view.findViewById(R.id.map_progress)).start();
        }
        return this.infoView;
    }
}
