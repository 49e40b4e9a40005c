/*
 * Stand-in for the Android host's process and service binding under Robolectric: Robolectric picks
 * this class (Test + the manifest's application name) in place of oortApp. Each start is a fresh
 * process on a phone whose Bluetooth is on: the app's singletons start empty. It creates the real
 * BleService and hands its binder to the bind that oortApp.onCreate makes, as the system would on a
 * device. restart() kills the process and starts it again; the app's files stay.
 */
package in.peltatia.oort;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Handler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import in.peltatia.ble.BleService;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.LocalBinder;

public class TestoortApp extends oortApp {

    public static ServiceController<BleService> service;

    @Override
    public void onCreate() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        service = Robolectric.buildService(BleService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BleService.class), new LocalBinder(service.get()));
        super.onCreate();
        service.create();
    }

    /** Ends the process (the service and its worker thread) and starts the app again. */
    public static void restart() {
        BleService old = service.get();
        service.destroy();
        Handler worker = ReflectionHelpers.getField(old, "workHandler");
        worker.getLooper().quitSafely();
        RuntimeEnvironment.getApplication().onCreate();
    }
}
