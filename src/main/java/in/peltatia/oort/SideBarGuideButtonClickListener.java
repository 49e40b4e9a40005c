package in.peltatia.oort;

import android.content.Intent;
import android.view.View;

/**
 * The side menu's guide button: opens the user's settings, where the help tips can be reset.
 */
final class SideBarGuideButtonClickListener implements View.OnClickListener {

    final SideBarMenuActivity activity;

    SideBarGuideButtonClickListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Same target as the guide row, so both controls lead to the settings screen with its
        // reset button.
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
