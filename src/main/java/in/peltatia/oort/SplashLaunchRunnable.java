/*
 * When run, starts SideBarMenuActivity from the splash and then finishes the splash.
 */
package in.peltatia.oort;

import android.content.Intent;

/**
 * Opens the main screen and closes the splash.
 */
final class SplashLaunchRunnable implements Runnable {
    final SplashActivity activity;

    SplashLaunchRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startActivity(new Intent(activity, SideBarMenuActivity.class));
        // Finishing removes the splash from the back stack, so Back from the main screen leaves
        // the app instead.
        activity.finish();
    }
}
