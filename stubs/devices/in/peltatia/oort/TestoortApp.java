/*
 * Stand-in for the Android host's service binding under Robolectric: Robolectric picks this class
 * (Test + the manifest's application name) in place of oortApp. It creates the real BleService and
 * hands its binder to the bind that oortApp.onCreate makes, as the system would on a device.
 */
package in.peltatia.oort;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import in.peltatia.ble.BleService;
import in.peltatia.ble.LocalBinder;

public class TestoortApp extends oortApp {

    public static ServiceController<BleService> service;

    @Override
    public void onCreate() {
        service = Robolectric.buildService(BleService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BleService.class), new LocalBinder(service.get()));
        super.onCreate();
        service.create();
    }
}
