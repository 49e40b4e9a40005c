/*
 * Application object that starts and binds the BLE service at launch and switches device scanning
 * as activities come and go. onCreate logs the version, takes the DeviceManager singleton, applies
 * theme colors, then starts BleService and binds to it through OortAppServiceConnection.
 * Activities report starts and stops through the counters, and updateScanState decides from them
 * whether scanning runs.
 */
package in.peltatia.oort;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.util.Log;

import in.peltatia.ble.BeaconStorage;
import in.peltatia.ble.BleService;
import in.peltatia.ble.DeviceManager;

public class oortApp extends Application {


    private int pauseCount = 0;
    private int resumeCount = 0;
    private int startedCount = 0;
    private int stoppedCount = 0;
    /**
     * Starts true, so the first updateScanState while visible does not call startScanning.
     */
    private boolean scanning = true;

    public BleService bleService = null;

    private final ServiceConnection serviceConnection = new OortAppServiceConnection(this);
    private BeaconStorage controller;

    // Called when the application is starting, before any other application objects have been created.
    // Overriding this method is totally optional!
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.i("Visibility", "Starting oort application v. " + pInfo.versionName + " (" + pInfo.versionCode + ")");
        } catch (Exception ex) {
            Log.i("Visibility", "Starting oort application v. (unknown)");
        }

        bleService = null;
        controller = DeviceManager.getInstance();
        in.peltatia.b.ThemeColors.applyColors(getApplicationContext());

        // Starting the service as well as binding keeps it running when the binding goes away;
        // BIND_AUTO_CREATE creates it on bind if needed.
        ComponentName service = getApplicationContext().startService(new Intent(this,
                BleService.class));
        Log.d("Visibility", "Start Service returned " + service);
        final Intent serviceBleIntent = new Intent(this, BleService.class);
        final int flags = BIND_AUTO_CREATE | BIND_DEBUG_UNBIND | BIND_ABOVE_CLIENT;
        boolean result = bindService(serviceBleIntent, serviceConnection, flags);
        Log.d("Visibility", "bind returned: " + result);
        Log.d("Visibility", "onCreate ending");

    }


    public final void activityStarted() {
        startedCount++;
    }

    public final void activityStopped() {
        stoppedCount++;
    }

    public final void onPause() {
        pauseCount++;
    }

    public final void onResume() {
        resumeCount++;
    }

    public final void updateScanState() {
        final DeviceManager manager = DeviceManager.getInstance();
        // Visible means more starts than stops: 3 started and 2 stopped scans, while 3 and 3 takes
        // the else branch. Callers must count the lifecycle event before calling this.
        boolean shouldScan = startedCount > stoppedCount;
        if (shouldScan) {
            if (!scanning) {
                manager.startScanning();
                scanning = true;
                Log.d("Visibility", "Back To app: Scan Resume");
            }
        } else {
            // Unlike the resume branch, this runs on every call while starts do not exceed stops,
            // not only on the change.
            scanning = false;
            manager.startAll();
            Log.d("Visibility", "Stop Scan, app not focused");
        }

    }

    public final boolean isScanning() {
        return scanning;
    }

}
