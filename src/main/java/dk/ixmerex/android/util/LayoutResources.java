/*
 * Fixed integer layout resource IDs, such as the three DateTimePicker inflates; inflating works
 * only while they match the packaged layouts.
 */
package dk.ixmerex.android.util;

public final class LayoutResources {
	public static final int date_time_dialog = 2130903041;
	public static final int datepicker = 2130903042;
	public static final int datetimepicker = 2130903043;
	public static final int dialog_custom_height = 2130903044;
	public static final int dialog_webview = 2130903045;
	public static final int list_item_generic = 2130903046;
	public static final int timepicker = 2130903047;
}
