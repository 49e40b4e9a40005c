/*
 * Stores the service on the application object when the bind completes and clears it when the link
 * drops.
 */
package in.peltatia.oort;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import in.peltatia.ble.LocalBinder;

/**
 * Hands the bound BleService to the application; ApplicationSessionActivity waits for it.
 */
final class OortAppServiceConnection implements ServiceConnection
{
    final oortApp app;

    OortAppServiceConnection(oortApp app)
    {
        this.app = app;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be a LocalBinder, which holds only for an in-process bind.
        app.bleService = ((LocalBinder) service).getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Reset to null so code that reads the field sees that the service is gone.
        app.bleService = null;
    }
}
