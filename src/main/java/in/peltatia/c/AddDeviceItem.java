/*
 * Marker list item that carries no data and only implements ListItem.
 */
package in.peltatia.c;

public final class AddDeviceItem implements ListItem {
}
