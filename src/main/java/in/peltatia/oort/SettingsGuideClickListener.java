package in.peltatia.oort;

import android.view.View;

import in.peltatia.b.SettingsStore;

/**
 * The guide button: resets the help-tip flags, so every tip shows again, and then closes the
 * screen.
 */
final class SettingsGuideClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsGuideClickListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Settings are reset before finish(), so the screen that comes back reads the reset
        // values.
        SettingsStore.getInstance(activity.getBaseContext()).reset();
        activity.finish();
    }
}
