/*
 * Click handler that finishes the ResetPasswordInfo activity it was given, so tapping the view
 * closes that screen.
 */
package in.peltatia.oort.thermostat;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    final ResetPasswordInfo activity;

    BackClickListener(ResetPasswordInfo resetPasswordDone) {
        activity = resetPasswordDone;
    }
    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
