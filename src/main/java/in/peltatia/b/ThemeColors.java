/*
 * Caches resolved theme colors in static fields so views can read plain ints without resource
 * lookups. applyColors must run before the fields are read, and until then each field holds Java's
 * default of 0. That one call assigns every field from the given context. A later call overwrites
 * all of them in place, so any view that reads them afterwards gets the new values.
 */
package in.peltatia.b;

import android.content.Context;

import in.peltatia.oort.R;

// cached colors, centralized repository
public final class ThemeColors {
	/**
	 * Each field holds a packed ARGB color int read from resources, or 0 if applyColors was given
	 * a null context.
	 */
	public static int dividerColor;
	public static int addBeaconFontColor;
	public static int addBeaconCheckedColor;
	public static int navColor;
	public static int segmentUncheckedColor;
	public static int segmentCheckedColor;
	public static int gridGroupTitleColor;
	public static int defaultBackgroundColor;
	public static int settingsMenuBgColor;
	public static int settingsMenuTextColor;
	public static int textColor;
	public static int numberPickerTextColor;
	public static int deviceOnColor;
	public static int tileOffColor;
	public static int deviceOffColor;
	public static int backgroundColor;
	public static int defaultMenuBgColor;
	public static int defaultMenuTextColor;
	public static int absentFontColor;
	public static int genericFontColor;
	public static int graphBackgroundColor;
	public static int graphLineColor;
	public static int graphLegendColor;
	public static int lampInactiveSegmentColor;
	public static int lampActiveSegmentColor;
	public static int lampSettingNameColor;
	
	/**
	 * The single-argument Resources.getColor is deprecated in favour of an overload that takes a
	 * Theme, so the warning is suppressed here.
	 */
	@SuppressWarnings("deprecation")
	private static int colorOf(Context c, int id) {
		int color = 0;
		// A null context yields 0, which read as ARGB is fully transparent black, so no lookup is
		// attempted.
		if (c != null) {
			// Resources.getColor throws NotFoundException when the id names no color resource, and
			// nothing in this class catches it.
			color = c.getResources().getColor(id);
		}
		return color;
	}
	
	// loads all cached colors from the resources
	public static boolean applyColors(Context c) {
		// The order of these assignments does not matter, since each call resolves one resource on
		// its own.
		ThemeColors.textColor = ThemeColors.colorOf(c, R.color.default_text_color);
		ThemeColors.segmentCheckedColor = ThemeColors.colorOf(c, R.color.segment_button_checked_color);
		ThemeColors.segmentUncheckedColor = ThemeColors.colorOf(c, R.color.segment_button_unchecked_color);
		ThemeColors.dividerColor = ThemeColors.colorOf(c, R.color.divider_beacon_list_color);
		ThemeColors.addBeaconCheckedColor = ThemeColors.colorOf(c, R.color.add_beacon_checked_color);
		ThemeColors.addBeaconFontColor = ThemeColors.colorOf(c, R.color.add_beacon_list_font_color);
		ThemeColors.gridGroupTitleColor = ThemeColors.colorOf(c, R.color.grid_group_title_color_text);
		ThemeColors.settingsMenuBgColor = ThemeColors.colorOf(c, R.color.settings_left_menu_color_bg);
		ThemeColors.settingsMenuTextColor = ThemeColors.colorOf(c, R.color.settings_left_menu_color_text);
		ThemeColors.numberPickerTextColor = ThemeColors.colorOf(c, R.color.number_picker_text_color_item);
		ThemeColors.defaultBackgroundColor = ThemeColors.colorOf(c, R.color.default_background_color);
		// backgroundColor and defaultBackgroundColor read the same resource, so they start out
		// equal, but either can be reassigned on its own afterwards.
		ThemeColors.backgroundColor = ThemeColors.colorOf(c, R.color.default_background_color);
		ThemeColors.deviceOnColor = ThemeColors.colorOf(c, R.color.device_on_color);
		ThemeColors.deviceOffColor = ThemeColors.colorOf(c, R.color.device_off_color);
		ThemeColors.navColor = ThemeColors.colorOf(c, R.color.nav_color);
		ThemeColors.defaultMenuBgColor = ThemeColors.colorOf(c, R.color.default_left_menu_color_bg);
		ThemeColors.defaultMenuTextColor = ThemeColors.colorOf(c, R.color.default_left_menu_color_text);
		ThemeColors.absentFontColor = ThemeColors.colorOf(c, R.color.add_beacon_list_absent_font_color);
		ThemeColors.genericFontColor = ThemeColors.colorOf(c, R.color.add_beacon_list_generic_font_color);
		ThemeColors.tileOffColor = ThemeColors.colorOf(c, R.color.tile_beaconName_state_off);
		ThemeColors.graphBackgroundColor = ThemeColors.colorOf(c, R.color.graph_bkg_color);
		ThemeColors.graphLineColor = ThemeColors.colorOf(c, R.color.graph_color_line);
		ThemeColors.graphLegendColor = ThemeColors.colorOf(c, R.color.graph_legend_color);
		ThemeColors.lampActiveSegmentColor = ThemeColors.colorOf(c, R.color.lamp_active_segment);
		ThemeColors.lampInactiveSegmentColor = ThemeColors.colorOf(c, R.color.lamp_inactive_segment);
		ThemeColors.lampSettingNameColor = ThemeColors.colorOf(c, R.color.lamp_seting_name);
		// Returns true on every path, even when c is null and every field was set to 0.
		return true;
	}
}
