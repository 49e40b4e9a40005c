/*
 * Value holder for one power meter row: title, value text, and whether to show the edit icon.
 */
package in.peltatia.c;

public final class PowerMeterItem {

	String value;
	boolean showEditIcon;
	String title;

	public PowerMeterItem(String title, String value, boolean isVisible) {
		this.value = value;
		this.title = title;
		this.showEditIcon = isVisible;

	}
}
