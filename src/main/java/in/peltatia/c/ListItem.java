/*
 * Marker interface with no methods, implemented by item types such as AddDeviceItem and
 * BeaconItem.
 */
package in.peltatia.c;

public interface ListItem {
}
