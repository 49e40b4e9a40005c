/*
 * Shows a help tip the first time the side menu closes. A flag in SettingsStore records that it
 * was shown.
 */
package in.peltatia.oort;

import android.content.Context;
import android.view.LayoutInflater;

import in.peltatia.b.SettingsStore;
import in.peltatia.b.Tooltip;
import in.peltatia.specialmenu.ResideMenuCallback;

/**
 * Once the side menu has closed on a group, shows the group screen's help tip the first time.
 */
final class SideBarHelpTipListener implements ResideMenuCallback {

    final SideBarMenuActivity activity;

    SideBarHelpTipListener(SideBarMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMenuClosed() {
        SettingsStore appSettingsStore = SettingsStore.getInstance(activity.getBaseContext());
        String group_view_help = appSettingsStore.get("group_view");
        // A null or empty value means the tip was never shown. Storing "YES" afterwards means
        // later closes show nothing.
        if (group_view_help == null || group_view_help.isEmpty()) {
            LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Tooltip.showTip(activity.getString(R.string.help_txt_group_view), activity.getWindow().getDecorView().getRootView(), inflater);
            appSettingsStore.put("group_view", "YES");
        }
    }
}
