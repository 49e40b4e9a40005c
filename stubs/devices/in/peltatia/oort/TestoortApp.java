/*
 * Stand-in for the Android host's process and service binding under Robolectric: Robolectric picks
 * this class (Test + the manifest's application name) in place of oortApp. Each start is a fresh
 * process on a phone whose Bluetooth is on: the app's singletons start empty. It creates the real
 * BleService and hands its binder to the bind that oortApp.onCreate makes, as the system would on a
 * device. restart() kills the process and starts it again; the app's files stay. The process of
 * an earlier test (its service's worker thread) ends when the next one starts.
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

import in.peltatia.b.AppPrefs;
import in.peltatia.b.AppState;
import in.peltatia.b.GroupStore;
import in.peltatia.b.SettingsStore;
import in.peltatia.ble.BleService;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.LocalBinder;

public class TestoortApp extends oortApp {

    public static ServiceController<BleService> service;

    @Override
    public void onCreate() {
        end();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        resetStores();
        service = Robolectric.buildService(BleService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BleService.class), new LocalBinder(service.get()));
        super.onCreate();
        service.create();
    }

    /** Ends the process (the service and its worker thread) and starts the app again. */
    public static void restart() {
        service.destroy();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Empties the stores the app holds in memory (groups, preferences, state, settings); their files stay. */
    public static void resetStores() {
        for (Class<?> c : new Class<?>[] {GroupStore.class, AppPrefs.class, AppState.class, SettingsStore.class})
            ReflectionHelpers.setStaticField(c, "instance", null);
    }

    /** Stops the worker thread of the last service, as the end of its process would. */
    private static void end() {
        if (service == null) return;
        BleService old = service.get();
        Handler worker = ReflectionHelpers.getField(old, "workHandler");
        Thread thread = ReflectionHelpers.getField(old, "serviceThread");
        ReflectionHelpers.setStaticField(BleService.class, "running", false);
        if (worker != null) worker.getLooper().quit();
        try {
            if (thread != null) thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
