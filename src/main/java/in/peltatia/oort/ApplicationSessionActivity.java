/*
 * Base activity that reports its lifecycle to the oortApp application object and asks it to update
 * its scan state after start, stop, resume and pause. onStart blocks the calling thread, polling
 * every 100 ms, until the app's bleService is non-null. hasSession reports whether the app is
 * scanning.
 */
package in.peltatia.oort;

import android.os.Bundle;

import in.peltatia.ui.custom.CustomActionBarActivity;

public abstract class ApplicationSessionActivity extends CustomActionBarActivity {

    /**
     * Set in onCreate, which runs before the other lifecycle callbacks that use it.
     */
    private oortApp app;

    @Override
    protected void onStart() {
        super.onStart();
        app.activityStarted();
        while (app.bleService == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        app.updateScanState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.activityStopped();
        app.updateScanState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (oortApp) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.onResume();
        app.updateScanState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.onPause();
        app.updateScanState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected final boolean hasSession() {
        return app.isScanning();
    }
}
